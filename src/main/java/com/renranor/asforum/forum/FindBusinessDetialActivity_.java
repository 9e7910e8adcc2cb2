/*
 * Subclass that does the wiring the base activity relies on. Before the base onCreate it injects
 * the ServerDao, user info, loading dialog and the businessBean extra; once a content view is set
 * it binds views and click handlers, then calls initView. It also moves requestServices onto a
 * background executor under the task id CompanyService, which the base onDestroy cancels.
 * IntentBuilder_ builds the Intent that starts this activity with a businessBean extra.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.FindBusinessBean;
import com.renranor.asforum.bean.FindBusinessDetailBean;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindBusinessDetialActivity_ extends FindBusinessDetialActivity
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This helper is installed only while injection and the base onCreate run, so
		// registerOnViewChangedListener attaches this activity to its own helper; the previous
		// helper is restored afterwards.
		OnViewChangedNotifier previousHelper = OnViewChangedNotifier
				.replaceNotifier(this.annotationHelper);
		this.initInjection(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousHelper);
		// Setting the layout fires notifyViewChanged, which leads to onViewChanged and from there
		// to initView.
		setContentView(R.layout.activity_findbusinessdetail);
	}

	private void initInjection(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		this.serverDao = ServerDao_.getInstance_(this);
		this.userInfo = SingletonUserInfoEntity.getInstance(this);
		this.loadingDialog = RotatingLoadingDialog.create(this);
		this.injectExtras();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		annotationHelper.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		annotationHelper.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		annotationHelper.notifyViewChanged((HasViews) this);
	}

	private void injectExtras() {
		Bundle extras = getIntent().getExtras();
		// The field is set only when the businessBean key is present; otherwise it keeps its
		// earlier value, which is null on first creation.
		if (extras != null && extras.containsKey("businessBean")) {
			businessBean = (FindBusinessBean) extras.getSerializable("businessBean");
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Keeps businessBean in step with a replacement intent.
		injectExtras();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Views are bound before the listeners and initView, since initView and fillDetails read
		// these fields; handlers are attached only to views the layout contains.
		serviceList = ((NoScrollListView) hasViews
				.findViewById(R.id.noScrollListView));
		companyNameText = ((TextView) hasViews
				.findViewById(R.id.companyname_tv));
		contentText = ((TextView) hasViews.findViewById(R.id.content_tv));
		forwarderTelText = ((TextView) hasViews
				.findViewById(R.id.forwardersTel_tv));
		mainLayout = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
		{
			View view = hasViews.findViewById(R.id.left_btn);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FindBusinessDetialActivity_.this.closeActivity();
					}
				});
			}
		}
		{
			View view = hasViews.findViewById(R.id.dial_layout);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FindBusinessDetialActivity_.this.dialForwarder();
					}
				});
			}
		}
		{
			if (serviceList != null) {
				serviceList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The adapter's items are FindBusinessDetailBean objects, so the
								// tapped one is handed straight to startChat.
								FindBusinessDetialActivity_.this
										.startChat((FindBusinessDetailBean) parent
												.getAdapter().getItem(position));
							}
						});
			}
		}
		initView();
	}

	@Override
	void requestServices() {
		// Task id CompanyService with no delay and an empty serial; the id matches the cancelAll
		// call in the base onDestroy.
		org.androidannotations.api.BackgroundExecutor.Task task0 = new org.androidannotations.api.BackgroundExecutor.Task(
				"CompanyService", 0L, "") {
			@Override
			public void execute() {
				try {
					FindBusinessDetialActivity_.super.requestServices();
				} catch (Throwable e) {
					// Anything thrown in the background goes to the default uncaught-exception
					// handler.
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		};
		org.androidannotations.api.BackgroundExecutor.execute(task0);
	}

	public static class IntentBuilder_
			extends
				ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragment;
		private android.support.v4.app.Fragment supportFragment;

		public IntentBuilder_(Context context) {
			super(context, FindBusinessDetialActivity_.class);
		}

		public IntentBuilder_ businessBean(FindBusinessBean businessBean) {
			// Stored under the businessBean key that injectExtras reads back with getSerializable.
			return super.extra("businessBean", businessBean);
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (supportFragment != null) {
				supportFragment.startActivityForResult(intent, requestCode);
			} else {
				if (fragment != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						fragment.startActivityForResult(intent, requestCode, lastOptions);
					} else {
						fragment.startActivityForResult(intent, requestCode);
					}
				} else {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult(
								(Activity) context, intent,
								requestCode, lastOptions);
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							context.startActivity(intent, lastOptions);
						} else {
							context.startActivity(intent);
						}
					}
				}
			}
			return new PostActivityStarter(context);
		}
	}

}
