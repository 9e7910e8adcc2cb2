/*
 * Adds runtime wiring to the goods-posting screen. Before the base onCreate, onCreate fills the
 * user, server and loading-dialog fields and reads the intent extras. It then inflates the layout,
 * which triggers onViewChanged to bind widgets, attach click handlers and finally call initView.
 * The four network methods are overridden so that their inherited bodies run on BackgroundExecutor
 * instead of the caller's thread. Results from started screens come back through onActivityResult
 * and are routed by request code. SendGoodsIntentBuilder launches the screen from a support
 * fragment so the result returns to that fragment.
 */
package com.renranor.asforum.shoppingmall;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.renranor.asforum.widget.HorizontalListView;
import com.zhl.library.widget.NoScrollGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendGoodsActivity_ extends SendGoodsActivity implements HasViews, OnViewChangedListener {

	/**
	 * init_ adds this activity to this notifier as a listener, and every setContentView overload
	 * notifies it.
	 */
	private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// registerOnViewChangedListener in init_ adds to whichever notifier is current, so ours
		// must be installed first. The previous notifier is restored right after super.onCreate,
		// so later registrations go back to it.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
		init_(savedInstanceState);
		// Runs after init_, so the base onCreate already sees userInfo, serverDao, loadingHelper
		// and the extras. No views are bound yet, and every widget field is still null until the
		// next line.
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Inflating here fires notifyViewChanged, which binds the widgets and calls initView. View
		// setup therefore happens only after the base onCreate has returned.
		setContentView(R.layout.activity_sendgoods);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each setContentView overload re-runs onViewChanged, so replacing the content view
		// rebinds the widget fields and listeners against the new hierarchy.
		viewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewChangedNotifier_.notifyViewChanged(this);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		userInfo = SingletonUserInfoEntity.getInstance(this);
		serverDao = ServerDao_.getInstance_(this);
		loadingHelper = RotatingLoadingDialog.create(this);
		// Extras are read here, before super.onCreate, so goodsId and ergoodsFlag are already set.
		// A key absent from the extras leaves its field untouched.
		injectExtras();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// findViewById returns null for an id missing from the layout, and the field then stays
		// null. The click wiring below checks each view for null before attaching a listener.
		checkBox = ((CheckBox) hasViews.findViewById(R.id.checkbox));
		rootLayout = ((FrameLayout) hasViews.findViewById(R.id.mainfragment));
		titleText = ((TextView) hasViews.findViewById(R.id.titletext));
		titleEdit = ((EditText) hasViews.findViewById(R.id.title_edit));
		descEdit = ((EditText) hasViews.findViewById(R.id.desc_edit));
		cityText = ((TextView) hasViews.findViewById(R.id.city_text));
		areaText = ((TextView) hasViews.findViewById(R.id.area_text));
		imageList = ((HorizontalListView) hasViews.findViewById(R.id.hlistView));
		contentLayout = ((LinearLayout) hasViews.findViewById(R.id.secclassify_layout));
		schoolText = ((TextView) hasViews.findViewById(R.id.school));
		priceText = ((TextView) hasViews.findViewById(R.id.price));
		classOneText = ((TextView) hasViews.findViewById(R.id.classify_goods));
		classTwoText = ((TextView) hasViews.findViewById(R.id.secclassify_goods));
		descImageGrid = ((NoScrollGridView) hasViews.findViewById(R.id.nogridView));
		View view_schoolLayout = hasViews.findViewById(R.id.school_layout);
		View view_classifyLayout = hasViews.findViewById(R.id.classify_layout);
		View view_locationLayout = hasViews.findViewById(R.id.location_layout);
		View view_backbutton = hasViews.findViewById(R.id.left_btn);
		View view_priceLayout = hasViews.findViewById(R.id.price_layout);
		View view_sure = hasViews.findViewById(R.id.sure);
		if (view_schoolLayout != null) {
			view_schoolLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SendGoodsActivity_.this.openCampusSelect();
				}
			});
		}
		if (view_classifyLayout != null) {
			view_classifyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SendGoodsActivity_.this.showClassOne();
				}
			});
		}
		// contentLayout is both a stored field and a click target: tapping it opens the
		// second-level category picker.
		if (contentLayout != null) {
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SendGoodsActivity_.this.showClassTwo();
				}
			});
		}
		if (view_locationLayout != null) {
			view_locationLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SendGoodsActivity_.this.showArea();
				}
			});
		}
		if (view_backbutton != null) {
			view_backbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SendGoodsActivity_.this.exit();
				}
			});
		}
		if (view_priceLayout != null) {
			view_priceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SendGoodsActivity_.this.showPriceDialog();
				}
			});
		}
		if (view_sure != null) {
			view_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SendGoodsActivity_.this.submitGoods();
				}
			});
		}
		// Called last so that initView can rely on every widget field and click handler already
		// being in place.
		initView();
	}

	private void injectExtras() {
		Bundle intent = getIntent().getExtras();
		if (intent != null) {
			if (intent.containsKey("goodsflag")) {
				ergoodsFlag = intent.getString("goodsflag");
			}
			if (intent.containsKey("goodsid")) {
				goodsId = intent.getString("goodsid");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 routes a school selection, 2 the main images and 3 the description
		// images. Any other code is handled only by super.
		switch (requestCode) {
		case 1: {
			onSchoolResult(resultCode, data);
			break;
		}
		case 2: {
			onMainImagesResult(resultCode, data);
			break;
		}
		case 3: {
			onDescImagesResult(resultCode, data);
			break;
		}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reading the extras keeps goodsId and ergoodsFlag in step with the new intent. Keys
		// absent from it keep their previous values.
		injectExtras();
	}

	@Override
	void requestAreaData() {
		// Runs the inherited body as a BackgroundExecutor task with id "getLocation", no delay and
		// an empty serial. This method returns at once, so callers cannot assume the area data is
		// loaded when it returns.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("getLocation", 0L, "") {
			@Override
			public void execute() {
				try {
					SendGoodsActivity_.super.requestAreaData();
				} catch (Throwable e) {
					// Passing the Throwable to the default uncaught handler makes a failure
					// surface as an uncaught exception instead of being swallowed by the executor.
					// The three tasks below use the same pattern.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void requestClassOne() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("setClassifyone", 0L, "") {
			@Override
			public void execute() {
				try {
					SendGoodsActivity_.super.requestClassOne();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void requestClassTwo() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("setClassifytwo", 0L, "") {
			@Override
			public void execute() {
				try {
					SendGoodsActivity_.super.requestClassTwo();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void postGoods() {
		// Submitting the goods also runs off the main thread, under task id "sendGoods", so this
		// method returns before the post is made.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("sendGoods", 0L, "") {
			@Override
			public void execute() {
				try {
					SendGoodsActivity_.super.postGoods();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static SendGoodsIntentBuilder intentBuilder(Fragment supportFragment) {
		return new SendGoodsIntentBuilder(supportFragment);
	}

	public static class SendGoodsIntentBuilder extends ActivityIntentBuilder<SendGoodsIntentBuilder> {

		private Fragment supportFragment;
		private android.app.Fragment appFragment;

		public SendGoodsIntentBuilder(Fragment fragment) {
			// fragment.getActivity() supplies the context the intent is built with, so a null
			// fragment throws here before anything is built.
			super(fragment.getActivity(), SendGoodsActivity_.class);
			supportFragment = fragment;
		}

		public SendGoodsIntentBuilder setGoodsFlag(String goodsFlag) {
			// Stored under "goodsflag", the key that injectExtras reads into ergoodsFlag.
			return super.extra("goodsflag", goodsFlag);
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (supportFragment != null) {
				supportFragment.startActivityForResult(intent, requestCode);
			} else if (appFragment != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					appFragment.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					appFragment.startActivityForResult(intent, requestCode);
				}
			} else {
				// A non-Activity context cannot receive a result, so the request code is dropped
				// and the screen is just started.
				if (context instanceof Activity) {
					ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						context.startActivity(intent, lastOptions);
					} else {
						context.startActivity(intent);
					}
				}
			}
			return new PostActivityStarter(context);
		}
	}

}
