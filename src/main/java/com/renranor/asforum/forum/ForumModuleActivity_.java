/*
 * Subclass of ForumModuleActivity that supplies its dependencies, binds its views and moves chosen
 * methods onto other threads. onCreate injects the server, user, school and loading-dialog objects
 * and the entity extra. setContentView then triggers onViewChanged, which looks up views, attaches
 * click handlers and finally calls initView. The three request methods run the parent's version on
 * BackgroundExecutor, and showTopSimpy runs it on the UI thread. Builder creates the Intent that
 * starts this screen with its entity.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.bean.ForumBean;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollListView;

import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Declared final, and this is the class that has to be started: the parent alone has no views or
 * injected fields.
 */
public final class ForumModuleActivity_
  extends ForumModuleActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Collects the listeners registered during onCreate and notifies them each time a content view
   * is set.
   */
  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
  
  /**
   * Entry points for starting this screen; add withEntity before starting, because initView needs
   * moduleEntity.
   */
  public static Builder intentBuilder(Context context)
  {
    return new Builder(context);
  }
  
  public static Builder intentBuilder(Fragment fragment)
  {
    return new Builder(fragment);
  }
  
  /**
   * Fills the non-view fields in one pass; it must run before the layout is set, since
   * onViewChanged calls initView, which uses serverDao and moduleEntity.
   */
  private void injectFields(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.serverDao = ServerDao_.getInstance_(this);
    this.userInfo = SingletonUserInfoEntity.getInstance(this);
    this.selectedSchool = SelectedSchoolEntity_.getInstance_(this);
    this.progressController = RotatingLoadingDialog.create(this);
    injectExtras();
  }
  
  /**
   * Without an "entity" extra moduleEntity stays as it was, null on a new screen, and initView
   * then fails on moduleEntity.title.
   */
  private void injectExtras()
  {
    Bundle extras_ = getIntent().getExtras();
    if ((extras_ != null) && (extras_.containsKey("entity"))) {
      this.moduleEntity = ((HomeModuleEntity)extras_.getSerializable("entity"));
    }
  }
  
  /**
   * Runs after each setContentView. It binds the views by id, connects clicks to the parent's
   * handlers and calls initView last, so initView sees every view set.
   */
  @Override
  public void onViewChanged(HasViews finder)
  {
    this.leftButton = finder.findViewById(R.id.left_btn);
    this.titleTv = ((TextView)finder.findViewById(R.id.title_tv));
    this.readNumTv = ((TextView)finder.findViewById(R.id.read_num));
    this.forumTitleTv = ((TextView)finder.findViewById(R.id.forumTitle_tv));
    this.topicCountTv = ((TextView)finder.findViewById(R.id.topic_count_tv));
    this.todayCountTv = ((TextView)finder.findViewById(R.id.today_count_tv));
    this.introTv = ((TextView)finder.findViewById(R.id.intro_tv));
    this.bannerLayout = ((LinearLayout)finder.findViewById(R.id.layout_01));
    this.mainLayout = ((FrameLayout)finder.findViewById(R.id.mainLayout));
    this.iconImage = ((ImageView)finder.findViewById(R.id.item_img));
    this.forumListView = ((NoScrollListView)finder.findViewById(R.id.noScrolllsitview));
    this.refreshScrollView = ((PullToRefreshScrollView)finder.findViewById(R.id.pullToRefreshScrollView));
    this.rightRadio = ((RadioButton)finder.findViewById(R.id.rb_right));
    this.leftRadio = ((RadioButton)finder.findViewById(R.id.rb_left));
    this.middleRadio = ((RadioButton)finder.findViewById(R.id.rb_middle));
    // The write and search views are only needed for their click handlers, so they are not kept in
    // fields.
    View view_write = finder.findViewById(R.id.write);
    View view_search = finder.findViewById(R.id.search);
    if (this.leftButton != null) {
      this.leftButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ForumModuleActivity_.this.closeActivity();
        }
      });
    }
    if (view_write != null) {
      view_write.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ForumModuleActivity_.this.onWriteClick();
        }
      });
    }
    if (view_search != null) {
      view_search.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ForumModuleActivity_.this.onSearchClick();
        }
      });
    }
    // Clicks, not check changes, call the tab handlers, and each handler checks isChecked itself.
    if (this.leftRadio != null) {
      this.leftRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ForumModuleActivity_.this.onLeftChecked();
        }
      });
    }
    if (this.middleRadio != null) {
      this.middleRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ForumModuleActivity_.this.onMiddleChecked();
        }
      });
    }
    if (this.rightRadio != null) {
      this.rightRadio.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ForumModuleActivity_.this.onRightChecked();
        }
      });
    }
    // The adapter's item at the clicked position is cast to ForumBean and opened in the detail
    // screen.
    if (this.forumListView != null) {
      this.forumListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          ForumModuleActivity_.this.openForumDetail((ForumBean)parent.getAdapter().getItem(position));
        }
      });
    }
    initView();
  }
  
  /**
   * Runs the parent's request on a background task with the id "NoteList", the id onDestroy
   * cancels, so the network call stays off the main thread.
   */
  @Override
  void requestNoteList(final String Flag)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("NoteList", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ForumModuleActivity_.super.requestNoteList(Flag);
        }
        catch (Throwable e)
        {
          // Errors are passed to the default uncaught exception handler instead of being swallowed
          // inside the task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  /**
   * Called from serverDaoRequestListener, which may run off the main thread. Posting to the UI
   * thread under "settopSimpy" lets the header views and the dialog be changed.
   */
  @Override
  void showTopSimpy(final Map<String, Object> result)
  {
    UiThreadExecutor.runTask("settopSimpy", new Runnable()
    {
      @Override
      public void run()
      {
        ForumModuleActivity_.super.showTopSimpy(result);
      }
    }, 0L);
  }
  
  /**
   * Background task "LunBo"; onDestroy does not cancel this id.
   */
  @Override
  void requestLunBo(final String lunboID)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("LunBo", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ForumModuleActivity_.super.requestLunBo(lunboID);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  /**
   * Background task "getBannerPic"; onDestroy does not cancel this id either.
   */
  @Override
  void requestBanners()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("getBannerPic", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ForumModuleActivity_.super.requestBanners();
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
    // The helper is swapped in so that registerOnViewChangedListener in injectFields attaches to
    // this screen's notifier. The previous one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
    injectFields(savedInstanceState);
    // Fields are injected before the parent's onCreate, so they are already set when it runs.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here triggers onViewChanged and therefore initView, after all injection
    // is done.
    setContentView(R.layout.activity_forummodule);
  }
  
  /**
   * Each setContentView variant notifies the helper, so the views are bound again whatever way the
   * layout is set.
   */
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.injectionHelper.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.injectionHelper.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.injectionHelper.notifyViewChanged(this);
  }
  
  /**
   * A new Intent re-reads the extras, but the views are not bound again, so the title set by
   * initView stays as it was.
   */
  @Override
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    injectExtras();
  }
  
  /**
   * Builds the Intent for this screen from a Context or from a support Fragment; with a Fragment
   * its activity is used as the context.
   */
  public static class Builder
    extends ActivityIntentBuilder<Builder>
  {
    private Fragment supportFragment;
    private android.app.Fragment nativeFragment;
    
    public Builder(Context context)
    {
      super(context, ForumModuleActivity_.class);
    }
    
    public Builder(Fragment fragment)
    {
      super(fragment.getActivity(), ForumModuleActivity_.class);
      this.supportFragment = fragment;
    }
    
    /**
     * Stores the entity under the key "entity", the key injectExtras reads back.
     */
    public Builder withEntity(HomeModuleEntity entity)
    {
      return super.extra("entity", entity);
    }
    
    /**
     * Starts from the support fragment if one was given, else from the native fragment, else from
     * an Activity context with the request code. Any other context just starts the screen, with
     * options on API 16 and above and without a result.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.nativeFragment != null) {
        if (Build.VERSION.SDK_INT >= 16) {
          this.nativeFragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
        } else {
          this.nativeFragment.startActivityForResult(this.intent, requestCode);
        }
      } else if ((this.context instanceof Activity)) {
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      } else if (Build.VERSION.SDK_INT >= 16) {
        this.context.startActivity(this.intent, this.lastOptions);
      } else {
        this.context.startActivity(this.intent);
      }
      // The returned starter wraps the same context used to start the screen.
      return new PostActivityStarter(this.context);
    }
  }
}
