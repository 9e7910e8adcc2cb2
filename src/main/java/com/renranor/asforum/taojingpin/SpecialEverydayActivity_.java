/*
 * Adds runtime wiring to the zone page. Before the base onCreate it fills serverDao,
 * selectedSchool and user and reads the position, position_id, title and zone_id extras. Inflating
 * activity_specialeveryday then triggers onViewChanged, which binds widgets, attaches the back,
 * search and hot-goods handlers and calls setupViews. requestZoneIndex and reportBannerClick are
 * overridden so their inherited bodies run on BackgroundExecutor under the ids "getDate" and
 * "LunBo". SpecialEverydayIntentBuilder writes the same extra keys that injectExtras reads.
 */
package com.renranor.asforum.taojingpin;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.bean.TaojingpinSecondBean;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollGridView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpecialEverydayActivity_ extends SpecialEverydayActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before init_, because registerOnViewChangedListener adds this activity to
		// whichever notifier is current. Restoring the previous notifier afterwards sends later
		// registrations back to it.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
		init_(savedInstanceState);
		// The base onCreate runs with the entities and extras set but with no views bound yet.
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout fires notifyViewChanged, so onViewChanged, setupViews and the first
		// ZoneIndex request all run here, after the base onCreate.
		setContentView(R.layout.activity_specialeveryday);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every overload notifies, so a replaced content view rebinds all widget fields and
		// listeners.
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
		serverDao = ServerDao_.getInstance_(this);
		selectedSchool = SelectedSchoolEntity_.getInstance_(this);
		user = SingletonUserInfoEntity.getInstance(this);
		injectExtras();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		mainLayout = ((FrameLayout) hasViews.findViewById(R.id.mainLayout));
		titleView = ((TextView) hasViews.findViewById(R.id.titlename));
		pullToRefresh = (PullToRefreshScrollView) hasViews.findViewById(R.id.pullToRefreshScrollView);
		bannerContainer = ((LinearLayout) hasViews.findViewById(R.id.layout_01));
		firstGrid = ((NoScrollGridView) hasViews.findViewById(R.id.gridViewfirst));
		secondGrid = ((NoScrollGridView) hasViews.findViewById(R.id.gridviewsecond));
		View view_left_btn = hasViews.findViewById(R.id.left_btn);
		View view_search_layout = hasViews.findViewById(R.id.search_layout);
		if (view_left_btn != null) {
			view_left_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SpecialEverydayActivity_.this.close();
				}
			});
		}
		if (view_search_layout != null) {
			view_search_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SpecialEverydayActivity_.this.openSearch();
				}
			});
		}
		// Attached before setupViews gives secondGrid its adapter. The item is read from the
		// adapter at tap time, and it must be a TaojingpinSecondBean for the cast to succeed.
		if (secondGrid != null) {
			secondGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SpecialEverydayActivity_.this.openGoodsDetail((TaojingpinSecondBean) parent.getAdapter().getItem(position));
				}
			});
		}
		// Called last, so setupViews sees every bound widget, including the mainLayout it passes
		// to setMainView.
		setupViews();
	}

	private void injectExtras() {
		// A key absent from the extras leaves its field unchanged. For example, an intent carrying
		// only title and zone_id leaves position and positionId null, and openSearch passes those
		// nulls on.
		Bundle intent = getIntent().getExtras();
		if (intent != null) {
			if (intent.containsKey("position")) {
				position = intent.getString("position");
			}
			if (intent.containsKey("position_id")) {
				positionId = intent.getString("position_id");
			}
			if (intent.containsKey("title")) {
				title = intent.getString("title");
			}
			if (intent.containsKey("zone_id")) {
				zoneId = intent.getString("zone_id");
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reading the extras aligns the fields with the replaced intent, but it does not send a
		// new ZoneIndex request.
		injectExtras();
	}

	@Override
	void reportBannerClick(final String lunboId) {
		// The final parameter lets the task capture lunboId. The call returns at once, and any
		// Throwable goes to the default uncaught handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("LunBo", 0L, "") {
			@Override
			public void execute() {
				try {
					SpecialEverydayActivity_.super.reportBannerClick(lunboId);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void requestZoneIndex() {
		// "getDate" is the id that the base class's onDestroy cancels, which ties this fetch to
		// the screen's lifetime.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("getDate", 0L, "") {
			@Override
			public void execute() {
				try {
					SpecialEverydayActivity_.super.requestZoneIndex();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static SpecialEverydayIntentBuilder intentBuilder(Context context) {
		return new SpecialEverydayIntentBuilder(context);
	}

	public static class SpecialEverydayIntentBuilder extends ActivityIntentBuilder<SpecialEverydayIntentBuilder> {

		private android.support.v4.app.Fragment supportFragment;
		private Fragment appFragment;

		/**
		 * Only a context is supplied, so startForResult launches through it. An Activity context
		 * gets the result back, while any other context just starts the screen.
		 */
		public SpecialEverydayIntentBuilder(Context context) {
			super(context, SpecialEverydayActivity_.class);
		}

		/**
		 * Stored under "title"; setupViews shows it in titleView when it is not empty.
		 */
		public SpecialEverydayIntentBuilder setTitle(String title) {
			return super.extra("title", title);
		}

		/**
		 * Stored under "zone_id", which injectExtras reads into zoneId for the ZoneIndex request.
		 */
		public SpecialEverydayIntentBuilder setZoneId(String zoneId) {
			return super.extra("zone_id", zoneId);
		}

		/**
		 * Stored under "position_id", which is passed on to the search screen together with
		 * "position".
		 */
		public SpecialEverydayIntentBuilder setPositionId(String positionId) {
			return super.extra("position_id", positionId);
		}

		public SpecialEverydayIntentBuilder setPosition(String position) {
			return super.extra("position", position);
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
