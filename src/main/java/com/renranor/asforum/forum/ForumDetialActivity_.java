/*
 * Connects ForumDetialActivity to its views, services and launch extras, and runs its network
 * calls on background threads. onCreate installs this instance's view notifier and injects the
 * server DAO, loading dialog, user info and extras before the superclass onCreate. It then
 * restores the previous notifier and sets the layout, which fires onViewChanged to bind views,
 * attach handlers and call initViews. Each request override hands the superclass body to
 * BackgroundExecutor. The static builders write the flag, forum id, type and ad id extras that
 * initBanner reads.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForumDetialActivity_ extends ForumDetialActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Receives the listener registered in injectDependencies; setContentView fires it so view
   * binding happens only after a layout is set.
   */
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  /**
   * Launches from any Context; the result, if any, goes to that context when it is an Activity.
   */
  public static ForumDetialIntentBuilder builder(Context context)
  {
    return new ForumDetialIntentBuilder(context);
  }

  /**
   * Routes startForResult through the support fragment, so the result goes back to that fragment
   * rather than to its host activity.
   */
  public static ForumDetialIntentBuilder builder(Fragment fragment)
  {
    return new ForumDetialIntentBuilder(fragment);
  }

  /**
   * Runs before the superclass onCreate, so serverDao, loadingHelper, userInfo and the extras are
   * ready when it runs; the registration on the first line reaches this instance's notifier only
   * because onCreate installed it beforehand.
   */
  private void injectDependencies(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.serverDao = ServerDao_.getInstance_(this);
    this.loadingHelper = RotatingLoadingDialog.create(this);
    this.userInfo = SingletonUserInfoEntity.getInstance(this);
    initBanner();
  }

  /**
   * Each extra is optional and fills its field only when present, so a missing key keeps the
   * current value. The id written under forumId is stored in noteId, and type fills viewMode;
   * getInt is used only after containsKey, so an absent type never overwrites viewMode with zero.
   */
  private void initBanner() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("flag"))
        this.flag = extras.getString("flag");
      if (extras.containsKey("forumId"))
        this.noteId = extras.getString("forumId");
      if (extras.containsKey("type"))
        this.viewMode = extras.getInt("type");
      if (extras.containsKey("section_id"))
        this.sectionId = extras.getString("section_id");
      if (extras.containsKey("adid"))
        this.adId = extras.getString("adid");
    }
  }

  // Runs the superclass request on a background thread
  @Override
  void sendComment(final String parentId, final String toMemberId, final String content)
  {
    // Queued with no delay; sendComment returns at once and the superclass request runs on an
    // executor thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("PublishComment", 0L, "") {
      @Override
      public void execute() {
        try {
          ForumDetialActivity_.super.sendComment(parentId, toMemberId, content);
        } catch (Throwable localThrowable) {
          // The throwable goes to the default uncaught-exception handler instead of stopping
          // silently inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // The left_btn view is held in loadingView; the handler attached below makes it close the
    // page.
    this.loadingView = hasViews.findViewById(R.id.left_btn);
    this.headerTitle = ((TextView)hasViews.findViewById(R.id.title_tv));
    this.bannerContainer = ((LinearLayout)hasViews.findViewById(R.id.layout_01));
    this.topReadCount = ((TextView)hasViews.findViewById(R.id.read_num));
    this.picContainer = ((LinearLayout)hasViews.findViewById(R.id.layout_02));
    this.rootLayout = ((FrameLayout)hasViews.findViewById(R.id.mainLayout));
    this.commentListView = ((NoScrollListView)hasViews.findViewById(R.id.noScrolllsitview));
    this.authorAvatar = ((ImageView)hasViews.findViewById(R.id.author_img));
    this.headerLayout = ((RelativeLayout)hasViews.findViewById(R.id.zan_layout));
    this.zanIcon = ((ImageView)hasViews.findViewById(R.id.zan_img));
    this.voiceIcon = ((ImageView)hasViews.findViewById(R.id.yuying_play));
    this.zanCountView = ((TextView)hasViews.findViewById(R.id.zan_tv));
    this.videoContainer = ((FrameLayout)hasViews.findViewById(R.id.video_layout));
    this.refreshScrollView = ((PullToRefreshScrollView)hasViews.findViewById(R.id.pullToRefreshScrollView));
    this.authorNameView = ((TextView)hasViews.findViewById(R.id.item_name));
    this.authorLevelView = ((TextView)hasViews.findViewById(R.id.item_level));
    this.readCountView = ((TextView)hasViews.findViewById(R.id.item_num));
    this.publishTimeView = ((TextView)hasViews.findViewById(R.id.item_time));
    this.contentView = ((TextView)hasViews.findViewById(R.id.item_content));
    this.noteTitle = ((TextView)hasViews.findViewById(R.id.item_title));
    this.voiceProgress = ((ProgressBar)hasViews.findViewById(R.id.progressbar));
    // Comment and share layouts are kept only as locals because they need click handlers and no
    // later access.
    View commentLayout = hasViews.findViewById(R.id.comment_layout);
    View shareLayout = hasViews.findViewById(R.id.share_layout);
    // Each listener is attached only when findViewById found the view, since a layout without that
    // id yields null.
    if (this.headerLayout != null) {
      this.headerLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ForumDetialActivity_.this.clickZan();
        }
      });
    }
    if (commentLayout != null) {
      commentLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ForumDetialActivity_.this.showCommentInput();
        }
      });
    }
    if (shareLayout != null) {
      shareLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ForumDetialActivity_.this.share();
        }
      });
    }
    if (this.loadingView != null) {
      this.loadingView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ForumDetialActivity_.this.closePage();
        }
      });
    }
    if (this.voiceIcon != null) {
      this.voiceIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ForumDetialActivity_.this.togglePlayVoice();
        }
      });
    }
    if (this.authorAvatar != null) {
      // The long press on the author image opens the contact menu; returning true consumes it so
      // no click is also delivered.
      this.authorAvatar.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          ForumDetialActivity_.this.showContactMenu();
          return true;
        }
      });
    }
    // Called last so the superclass setup sees every view field bound.
    initViews();
  }

  @Override
  void addFriend(final String userId)
  {
    // userId is final so the anonymous task can capture it; the superclass addFriend then runs on
    // an executor thread under the task id AddFriend.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("AddFriend", 0L, "") {
      @Override
      public void execute() {
        try {
          ForumDetialActivity_.super.addFriend(userId);
        } catch (Throwable localThrowable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  void requestBanner(final String id)
  {
    // Runs the superclass banner request for the given id off the main thread, under the task id
    // LunBo.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("LunBo", 0L, "") {
      @Override
      public void execute() {
        try {
          ForumDetialActivity_.super.requestBanner(id);
        } catch (Throwable localThrowable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  void requestScrollPics()
  {
    // Same background dispatch, with no arguments, under the task id getBannerList.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("getBannerList", 0L, "") {
      @Override
      public void execute() {
        try {
          ForumDetialActivity_.super.requestScrollPics();
        } catch (Throwable localThrowable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  void requestComments()
  {
    // Comments load in the background under the task id NoteComment.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("NoteComment", 0L, "") {
      @Override
      public void execute() {
        try {
          ForumDetialActivity_.super.requestComments();
        } catch (Throwable localThrowable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 2 is routed, to onPicturesPicked with its result code and data; all other
    // codes get just the superclass handling.
    switch (requestCode) {
    case 2:
      onPicturesPicked(resultCode, data);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Makes this activity's notifier current while injection runs and keeps the one it replaces
    // for restoring afterwards.
    OnViewChangedNotifier previousNotifer = OnViewChangedNotifier.replaceNotifier(this.notifier);
    injectDependencies(savedInstanceState);
    // Extras and services are already injected when the superclass onCreate runs.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifer);
    // Runs after the previous notifier is restored; through the override below it fires
    // onViewChanged, which binds views and calls initViews.
    setContentView(R.layout.activity_forumdetial);
  }

  @Override
  void requestNoteDetail()
  {
    // The note detail loads in the background under the task id NoteDetailInfomation.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("NoteDetailInfomation", 0L, "") {
      @Override
      public void execute() {
        try {
          ForumDetialActivity_.super.requestNoteDetail();
        } catch (Throwable localThrowable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  void requestZan()
  {
    // The zan request runs off the main thread under the task id DidOrCancelZan.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("DidOrCancelZan", 0L, "") {
      @Override
      public void execute() {
        try {
          ForumDetialActivity_.super.requestZan();
        } catch (Throwable localThrowable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void setContentView(int layoutResID)
  {
    // Every overload notifies, so any later layout change rebinds the fields and runs initViews
    // again.
    super.setContentView(layoutResID);
    this.notifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.notifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.notifier.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // Re-reads the extras from the replacement intent; keys it lacks keep their earlier values.
    initBanner();
  }

  /**
   * Writes the extras under the keys initBanner reads back.
   */
  public static class ForumDetialIntentBuilder extends ActivityIntentBuilder<ForumDetialIntentBuilder> {
    private android.app.Fragment fragment;
    private Fragment supportFragment;

    public ForumDetialIntentBuilder(Context context) {
      super(context, ForumDetialActivity_.class);
    }

    public ForumDetialIntentBuilder(Fragment fragment) {
      // The fragment's activity becomes the builder's context, and the fragment itself is kept so
      // startForResult can go through it.
      super(fragment.getActivity(), ForumDetialActivity_.class);
      this.supportFragment = fragment;
    }

    public ForumDetialIntentBuilder withFlag(String flag) {
      return super.extra("flag", flag);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Starts through the first route available: support fragment, then platform fragment, then
      // an Activity context; a plain Context can only startActivity, so no result returns. The
      // options bundle goes to the platform overloads only on API 16 and later, where they accept
      // it.
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.fragment != null) {
        if (Build.VERSION.SDK_INT >= 16)
          this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
        else
          this.fragment.startActivityForResult(this.intent, requestCode);
      }
      else if ((this.context instanceof Activity))
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      else if (Build.VERSION.SDK_INT >= 16)
        this.context.startActivity(this.intent, this.lastOptions);
      else {
        this.context.startActivity(this.intent);
      }

      // Returned so the caller can chain a transition on the same context.
      return new PostActivityStarter(this.context);
    }

    public ForumDetialIntentBuilder withType(int type) {
      // Stored as an int, so initBanner reads it back with getInt into viewMode.
      return super.extra("type", type);
    }

    public ForumDetialIntentBuilder withForumId(String forumId)
    {
      // Written under forumId; initBanner stores this value in noteId.
      return super.extra("forumId", forumId);
    }

    public ForumDetialIntentBuilder withAdId(String adid) {
      return super.extra("adid", adid);
    }
  }
}
