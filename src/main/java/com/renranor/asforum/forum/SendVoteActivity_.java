/*
 * Completes the vote-sponsoring activity by filling the base class's service fields and section
 * id, binding its views and click handlers once a layout is set, and moving the base request onto
 * a worker thread. onCreate installs a private notifier, registers this activity on it, runs the
 * base onCreate, restores the previous notifier and then sets the layout. Setting the layout fires
 * the notifier, which calls onViewChanged. IntentBuilder builds the launching intent and carries
 * the section id under the same key that injectExtras reads.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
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

public final class SendVoteActivity_
  extends SendVoteActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Per-activity notifier. While it is the current notifier, registerOnViewChangedListener
   * attaches this activity to it, and every setContentView overload fires it so the views get
   * bound.
   */
  private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();
  
  public static IntentBuilder intentBuilder(Context context)
  {
    return new IntentBuilder(context);
  }
  
  /**
   * Must run while lifecycleHelper is the current notifier and before super.onCreate. That way the
   * registration lands on it, and the base class sees its services and sectionId already set.
   */
  private void initServices(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    loadingDialog = RotatingLoadingDialog.create(this);
    school = SelectedSchoolEntity_.getInstance_(this);
    userInfo = SingletonUserInfoEntity.getInstance(this);
    serverDao = ServerDao_.getInstance_(this);
    injectExtras();
  }
  
  /**
   * Leaves sectionId unchanged when the intent has no extras or no section_id key. setIntent calls
   * this again, so a new intent can replace the value.
   */
  private void injectExtras()
  {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("section_id")) {
        sectionId = extras_.getString("section_id");
      }
    }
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
    // A missing id yields null, and the click wiring below skips it. An id bound to a different
    // widget type would throw ClassCastException on these casts.
    imageGrid = ((NoScrollGridView)hasViews.findViewById(R.id.nogridview));
    contentEdit = ((EditText)hasViews.findViewById(R.id.edt_content));
    maxParticipantsEdit = ((EditText)hasViews.findViewById(R.id.edt_num));
    summaryEdit = ((EditText)hasViews.findViewById(R.id.edt_intro));
    titleEdit = ((EditText)hasViews.findViewById(R.id.edt_title));
    endTimeView = ((TextView)hasViews.findViewById(R.id.tv_endtime));
    startTimeView = ((TextView)hasViews.findViewById(R.id.tv_starttime));
    container = ((LinearLayout)hasViews.findViewById(R.id.mainlayout));
    View view_left_btn = hasViews.findViewById(R.id.left_btn);
    View view_submit_btn = hasViews.findViewById(R.id.submit_btn);
    if (startTimeView != null) {
      startTimeView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          pickStartTime();
        }
      });
    }
    if (endTimeView != null) {
      endTimeView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          pickEndTime();
        }
      });
    }
    if (view_left_btn != null) {
      view_left_btn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          onBack();
        }
      });
    }
    if (view_submit_btn != null) {
      view_submit_btn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          submit();
        }
      });
    }
    // Runs last so setupImageGrid sees imageGrid and the other views already assigned.
    setupImageGrid();
  }
  
  @Override
  void requestSendVote()
  {
    // Runs the base request on a worker thread tagged "SponsorVote", with no delay and an empty
    // serial. Any view work in the base must be posted back to the main thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("SponsorVote", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          SendVoteActivity_.super.requestSendVote();
          return;
        }
        catch (Throwable e)
        {
          // Passes any failure from the base request to the default uncaught exception handler,
          // the same path an ordinary crash takes.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  /**
   * Request code 2 is the one whose result goes to onImagesSelected. The base class sees every
   * result first through the super call.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    case 2: 
      this.onImagesSelected(resultCode, data);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Order matters here. initServices needs lifecycleHelper installed, and the previous notifier is
   * restored before the layout is set. setContentView then notifies lifecycleHelper directly,
   * which still reaches onViewChanged because this activity registered on it.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
    initServices(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_sendvote);
  }
  
  /**
   * Each overload notifies after the new content is in place, so onViewChanged looks up views in
   * the current layout. Calling one again rebinds the fields and re-attaches the listeners.
   */
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.lifecycleHelper.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.lifecycleHelper.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.lifecycleHelper.notifyViewChanged(this);
  }
  
  @Override
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    injectExtras();
  }
  
  public static class IntentBuilder
    extends ActivityIntentBuilder<IntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;
    
    public IntentBuilder(Context context)
    {
      super(context, SendVoteActivity_.class);
    }
    
    /**
     * Stores the value under section_id, the key injectExtras reads back into sectionId.
     */
    public IntentBuilder sectionId(String sectionId)
    {
      return super.extra("section_id", sectionId);
    }
    
    /**
     * Chooses the launcher in priority order: support fragment, framework fragment, activity, then
     * a plain context. The options Bundle is passed only on API 16 and up, where the overloads
     * taking it exist. A plain context starts the activity without any result reaching a caller.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.fragment != null) {
        if (Build.VERSION.SDK_INT >= 16) {
          this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
        } else {
          this.fragment.startActivityForResult(this.intent, requestCode);
        }
      } else if (this.context instanceof Activity) {
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      } else if (Build.VERSION.SDK_INT >= 16) {
        this.context.startActivity(this.intent, this.lastOptions);
      } else {
        this.context.startActivity(this.intent);
      }
      return new PostActivityStarter(this.context);
    }
  }
}
