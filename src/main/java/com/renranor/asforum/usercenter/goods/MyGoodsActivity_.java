/*
 * Supplies MyGoodsActivity with its server client, user record and list view, and moves its page
 * loads onto BackgroundExecutor. onCreate registers this activity for view changes and sets
 * serverDao and user before the parent's onCreate, then sets the layout. That call fires
 * onViewChanged, which binds listView, wires the back button and calls initViews. The first
 * loadGoods from initViews therefore runs as a background task.
 */
package com.renranor.asforum.usercenter.goods;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyGoodsActivity_ 
  extends MyGoodsActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Making this notifier current during init_ and super.onCreate attaches the listeners
    // registered then to this activity; the previous notifier is restored right after.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_mygoods);
  }

  /**
   * serverDao and user are set here, before initViews or loadGoods can read them.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    serverDao = ServerDao_.getInstance_(this);
    user = SingletonUserInfoEntity.getInstance(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A missing listView id leaves the field null, and initViews calls methods on it.
    listView = ((PullToRefreshListView) hasViews.findViewById(R.id.listView));
    View view_back = hasViews.findViewById(R.id.left_btn);
    if (view_back!= null) {
      view_back.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          MyGoodsActivity_.this.exit();
        }
      }
      );
    }
    // initViews comes after binding, so listView is already set when it configures the list.
    initViews();
  }

  /**
   * Task id setGoodsList is the one onDestroy cancels; the parent's request runs with no delay.
   */
  @Override
  void loadGoods() {
    // Runs the request off the UI thread
    BackgroundExecutor.execute(new BackgroundExecutor.Task("setGoodsList", 0, "") {


      @Override
      public void execute() {
        try {
          MyGoodsActivity_.super.loadGoods();
        } catch (Throwable e) {
          // A Throwable from the request is passed to the default uncaught-exception handler
          // instead of staying inside the executor's task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  /**
   * Takes a support fragment, which must be attached, since its activity becomes the builder's
   * context.
   */
  public static MyGoodsActivity_.IntentBuilder intentBuilder(Fragment fragment) {
    return new MyGoodsActivity_.IntentBuilder(fragment);
  }

  public static class IntentBuilder
      extends ActivityIntentBuilder<MyGoodsActivity_.IntentBuilder>
  {

    private android.app.Fragment fragment;
    private Fragment supportFragment;

    public IntentBuilder(Fragment fragment) {
      super(fragment.getActivity(), MyGoodsActivity_.class);
      supportFragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The only constructor always sets supportFragment, so launches go through the fragment, and
      // the result is delivered to that fragment's onActivityResult.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          if (Build.VERSION.SDK_INT >= 16) {
            fragment.startActivityForResult(intent, requestCode, lastOptions);
          } else {
            fragment.startActivityForResult(intent, requestCode);
          }
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            if (Build.VERSION.SDK_INT >= 16) {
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
