/*
 * Adds view binding and delayed navigation to MainActivity. onCreate installs this instance's
 * OnViewChangedNotifier while super.onCreate runs. Each setContentView then calls
 * notifyViewChanged, which reaches onViewChanged; that wires skip_tv's click to onSkipClick and
 * calls init. init's routeOnStart calls goToHome or goToHomeDirect, and here those queue
 * BackgroundExecutor tasks that run the MainActivity versions, which start HomeFragmentActivity_
 * and finish.
 */
package com.renranor.asforum;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the skip view and runs init once a layout is set. Both home navigations are delayed here
 * (by 3 s; after a skip, not at all) under the task id "splash".
 */
public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener
{
	private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

	private void initAnnotations(Bundle savedInstanceState)
	{
		// Registers with whatever notifier is current, which is annotationHelper only because
		// onCreate swapped it in just before this call.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	/**
	 * Non-generic, so that the AndroidAnnotations HasViews is satisfied.
	 */
	@Override
	public View findViewById(int id)
	{
		return super.findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews)
	{
		this.skipView = ((View) hasViews.findViewById(R.id.skip_tv));
		if (this.skipView != null)
		{
			this.skipView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					MainActivity_.this.onSkipClick(view);
				}
			});
		}
		// Every setContentView call lands here, so init and its routing run again each time, even
		// when skip_tv is absent.
		MainActivity_.this.init();
	}

	@Override
	void goToHome()
	{
		BackgroundExecutor.execute(new BackgroundExecutor.Task("splash", 3000L, "")
		{
			@Override
			public void execute()
			{
				try
				{
					// The qualified super call runs MainActivity's navigation instead of recursing
					// into this override.
					MainActivity_.super.goToHome();
				}
				catch (Throwable e)
				{
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void goToHomeDirect()
	{
		// The delay is 0 ms after onSkipClick, which sets skipClicked before calling this, and
		// 3000 ms when routeOnStart calls it, because routeOnStart only calls it while skipClicked
		// is false.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("splash", skipClicked ? 0L : 3000L, "")
		{
			@Override
			public void execute()
			{
				try
				{
					MainActivity_.super.goToHomeDirect();
				}
				catch (Throwable e)
				{
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
		initAnnotations(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Restores the prior notifier; setContentView still reaches annotationHelper because it
		// uses the field directly.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_main);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		this.annotationHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		this.annotationHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(view, params);
		this.annotationHelper.notifyViewChanged(this);
	}
}
