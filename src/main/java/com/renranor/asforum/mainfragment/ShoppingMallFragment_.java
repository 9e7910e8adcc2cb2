/*
 * Subclass of ShoppingMallFragment that injects its services, finds its views and routes their
 * click events back to the parent class's methods. During onCreate it connects this fragment to
 * its own view-changed notifier. After onViewCreated it finds the views by ID and binds them to
 * the parent's fields, then calls initViews. Its two request methods run the parent's version on
 * BackgroundExecutor instead of the calling thread. The view fields are set only between
 * onViewChanged and onDestroyView.
 */
package com.renranor.asforum.mainfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.bean.ShoppingMallGridviewBean;
import com.renranor.asforum.bean.ShoppingMallListviewBean;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollGridView;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShoppingMallFragment_ extends ShoppingMallFragment implements HasViews, OnViewChangedListener {

  /**
   * View returned from onCreateView; findViewById searches it, so lookups return null before
   * creation and after onDestroyView.
   */
  private View rootView;

  /**
   * Holds the listeners registered during onCreate and later tells them the views exist.
   */
  private final OnViewChangedNotifier contextHelper = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped first so that registerOnViewChangedListener inside initServices
    // registers this fragment with contextHelper rather than with whatever notifier was active.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(contextHelper);
    initServices(savedInstanceState);
    super.onCreate(savedInstanceState);
    // The previous notifier is restored so that later registrations elsewhere do not attach to
    // this fragment's helper.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The parent gets the first chance to build the view; the fragment_shoppingmall layout is
    // inflated only when the parent returns null.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_shoppingmall, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing every view reference lets the destroyed views be released and makes findViewById
    // return null until a new view is created.
    rootView = null;
    refreshView = null;
    bannerContainer = null;
    schoolNameText = null;
    classGrid = null;
    goodsListView = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Calls onViewChanged with this fragment as the view source, so lookups go through
    // findViewById on rootView.
    contextHelper.notifyViewChanged(this);
  }

  private void initServices(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // These singletons are bound before super.onCreate runs, so the parent's onCreate can already
    // use them.
    serverDao = ServerDao_.getInstance_(getActivity());
    school = SelectedSchoolEntity_.getInstance_(getActivity());
    userInfo = SingletonUserInfoEntity.getInstance(getActivity());
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    refreshView = (PullToRefreshScrollView) hasViews.findViewById(R.id.pullToRefreshScrollView);
    bannerContainer = (LinearLayout) hasViews.findViewById(R.id.layout_01);
    schoolNameText = (TextView) hasViews.findViewById(R.id.title_tv);
    classGrid = (NoScrollGridView) hasViews.findViewById(R.id.gridView);
    goodsListView = (NoScrollListView) hasViews.findViewById(R.id.listView);
    View campus_layoutView = hasViews.findViewById(R.id.campus_layout);
    View search_layoutView = hasViews.findViewById(R.id.search_layout);
    View bottomImageView = hasViews.findViewById(R.id.bottomImage);
    // Each listener is attached only if the layout contains that ID; a missing view is skipped
    // instead of failing.
    if (campus_layoutView != null) {
      campus_layoutView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ShoppingMallFragment_.this.postRefreshEvent();
        }
      });
    }
    if (search_layoutView != null) {
      search_layoutView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ShoppingMallFragment_.this.openSearch();
        }
      });
    }
    if (bottomImageView != null) {
      bottomImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ShoppingMallFragment_.this.openSendGoods();
        }
      });
    }
    if (classGrid != null) {
      classGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
          // The tapped row's adapter item is cast to the bean type, so the grid's adapter must
          // hold ShoppingMallGridviewBean items.
          ShoppingMallFragment_.this.onClassClick((ShoppingMallGridviewBean) parent.getAdapter().getItem(position));
        }
      });
    }
    if (goodsListView != null) {
      goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
          ShoppingMallFragment_.this.onGoodsClick((ShoppingMallListviewBean) parent.getAdapter().getItem(position));
        }
      });
    }
    // Called only after every view field and listener is set, so initViews can rely on them.
    initViews();
  }

  @Override
  public View findViewById(int id) {
    return (rootView == null ? null : rootView.findViewById(id));
  }

  @Override
  void requestBanner(final String lunboId) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("LunBo", 0, "") {
      @Override
      public void execute() {
        try {
          // Runs the parent's request under the task ID "LunBo" with no delay; that ID is what
          // BackgroundExecutor.cancelAll uses to cancel it.
          ShoppingMallFragment_.super.requestBanner(lunboId);
        } catch (Throwable e) {
          // Any failure on the worker thread is passed to the default uncaught-exception handler
          // instead of being lost on the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void requestGoodsPage() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("getAlldate", 0, "") {
      @Override
      public void execute() {
        try {
          ShoppingMallFragment_.super.requestGoodsPage();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
