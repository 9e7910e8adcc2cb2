/*
 * Wires SelectCampusActivity to its layout, shared singletons and background work. onCreate
 * injects the location helper, selected-school entity, server access and user-info entity and
 * reads the type extra before the parent's onCreate runs, then sets the layout. Every
 * setContentView call notifies onViewChanged, which looks up views, attaches click handlers and
 * starts setupViews. The two server requests run on BackgroundExecutor under the ids onDestroy
 * cancels, search results return through onActivityResult, and IntentBuilder lets callers start
 * the screen with a type.
 */
package com.renranor.asforum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.ContextHelper;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectCampusActivity_ extends SelectCampusActivity
		implements org.androidannotations.api.view.HasViews,
		org.androidannotations.api.view.OnViewChangedListener {

	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This activity's own notifier is installed during injection so the listener registered in
		// initInjections binds to viewHelper. The previous notifier is restored afterwards.
		OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
		initInjections(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousViewHelper);
		setContentView(R.layout.activity_selectcampus);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Notifying here means views are bound and setupViews runs each time a layout is set, not
		// just once.
		viewHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewHelper.notifyViewChanged(this);
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Reading the extras again keeps type in step with a replacing intent.
		super.setIntent(newIntent);
		readIntentExtras();
	}

	private void initInjections(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		locationService = ContextHelper.create(this);
		selectedSchool = SelectedSchoolEntity_.getInstance_(this);
		serverDao = ServerDao_.getInstance_(this);
		locationInfo = SingletonUserInfoEntity.getInstance(this);
		readIntentExtras();
	}

	private void readIntentExtras() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			// type is overwritten only when the extra is present; otherwise it keeps its previous
			// value, which is null on first creation.
			if (extras_.containsKey("type")) {
				type = extras_.getString("type");
			}
		}
	}

	@Override
	public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
		contentLayout = (FrameLayout) hasViews
				.findViewById(R.id.mainLayout);
		leftButton = hasViews.findViewById(R.id.left_btn);
		titleView = (TextView) hasViews.findViewById(R.id.title_tv);
		addressView = (TextView) hasViews.findViewById(R.id.address_tv);
		listLayout = (LinearLayout) hasViews
				.findViewById(R.id.layout01);
		{
			View view = hasViews.findViewById(R.id.search_layout);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SelectCampusActivity_.this.openSearch();
					}
				});
			}
		}
		// Tapping the address line confirms the nearest school held in schoolInfo. Each listener
		// is attached only when its view exists in the layout.
		if (addressView != null) {
			addressView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SelectCampusActivity_.this.confirmSelection();
				}
			});
		}
		if (leftButton != null) {
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SelectCampusActivity_.this.closeActivity();
				}
			});
		}
		// setupViews runs last, after every view field is assigned, because it uses contentLayout,
		// leftButton, titleView and addressView.
		setupViews();
	}

	@Override
	void requestNearbySchools() {
		// Runs the parent's request off the main thread with zero delay, under the id onDestroy
		// cancels. Any throwable is passed to the default uncaught-exception handler so it is not
		// lost inside the executor.
		org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("AutoChoiceSchool", 0L, "") {
			@Override
			public void execute() {
				try {
					SelectCampusActivity_.super.requestNearbySchools();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void loadProvinces() {
		org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("ProCityArea", 0L, "") {
			@Override
			public void execute() {
				try {
					SelectCampusActivity_.super.loadProvinces();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode 1, the code openSearch uses, is handled here; other codes reach only
		// the parent.
		switch (requestCode) {
		case 1:
			onCampusPicked(resultCode, data);
			break;
		default:
			break;
		}
	}

	public static SelectCampusActivity_.IntentBuilder createIntentBuilder(
			Context context) {
		return new SelectCampusActivity_.IntentBuilder(context);
	}

	public static SelectCampusActivity_.IntentBuilder createFragmentIntentBuilder(
			Fragment fragment) {
		return new SelectCampusActivity_.IntentBuilder(fragment);
	}

	public static class IntentBuilder
			extends
			org.androidannotations.api.builder.ActivityIntentBuilder<SelectCampusActivity_.IntentBuilder> {

		private android.app.Fragment activityFragment;
		private Fragment supportFragment;

		public IntentBuilder(Context context) {
			super(context, SelectCampusActivity_.class);
		}

		public IntentBuilder(Fragment fragment) {
			super(fragment.getActivity(), SelectCampusActivity_.class);
			supportFragment = fragment;
		}

		public SelectCampusActivity_.IntentBuilder withType(String type) {
			return super.extra("type", type);
		}

		@Override
		public org.androidannotations.api.builder.PostActivityStarter startForResult(
				int requestCode) {
			// The starter is chosen in this order: support fragment, framework fragment, an
			// Activity context through ActivityCompat, and lastly a plain context, which starts
			// the screen with no result coming back. Options are passed only on API 16 and later,
			// where those overloads exist.
			if (supportFragment != null) {
				supportFragment.startActivityForResult(intent, requestCode);
			} else if (activityFragment != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					activityFragment.startActivityForResult(intent,
							requestCode, lastOptions);
				} else {
					activityFragment.startActivityForResult(intent,
							requestCode);
				}
			} else if (context instanceof Activity) {
				android.support.v4.app.ActivityCompat.startActivityForResult((Activity) context,
						intent, requestCode, lastOptions);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					context.startActivity(intent, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}

			return new org.androidannotations.api.builder.PostActivityStarter(context);
		}

	}

}
