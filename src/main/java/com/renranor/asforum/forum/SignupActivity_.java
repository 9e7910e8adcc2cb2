/*
 * Completes the sign-up activity by filling the base class's school, server, user and dialog
 * fields and the vote id. It binds the form fields and buttons when a layout is set, and runs
 * sendRegistration on a worker thread tagged Registrate. onCreate opens a window where this
 * activity's own notifier is current, so the registration in initServices attaches to it.
 * setContentView after that window fires the notifier, and onViewChanged ends with initPhotoGrid.
 * IntentBuilder carries the vote id under the key injectExtras reads.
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

public final class SignupActivity_
  extends SignupActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();
  
  public static IntentBuilder intentBuilder(Context context)
  {
    return new IntentBuilder(context);
  }
  
  /**
   * Runs before super.onCreate, so the base class already has its services and voteId when its own
   * onCreate runs.
   */
  private void initServices(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    selectedSchool = SelectedSchoolEntity_.getInstance_(this);
    serverDao = ServerDao_.getInstance_(this);
    userEntity = SingletonUserInfoEntity.getInstance(this);
    loadingDialog = RotatingLoadingDialog.create(this);
    injectExtras();
  }
  
  /**
   * Reads voteid only when present, so a missing extra leaves voteId as it was. setIntent also
   * calls this.
   */
  private void injectExtras()
  {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("voteid")) {
        voteId = extras_.getString("voteid");
      }
    }
  }
  
  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // The casts assume the layout ids hold these widget types. A missing id leaves the field null,
    // and a missing button simply gets no listener.
    nameEdit = ((EditText)hasViews.findViewById(R.id.name_edt));
    phoneEdit = ((EditText)hasViews.findViewById(R.id.phone_edt));
    idNoEdit = ((EditText)hasViews.findViewById(R.id.idno_edt));
    addressEdit = ((EditText)hasViews.findViewById(R.id.address_edt));
    introEdit = ((EditText)hasViews.findViewById(R.id.intro_edt));
    photoGrid = ((NoScrollGridView)hasViews.findViewById(R.id.nogridview));
    View view_left_btn = hasViews.findViewById(R.id.left_btn);
    View view_submit_btn = hasViews.findViewById(R.id.submit_btn);
    if (view_left_btn != null) {
      view_left_btn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          goBack();
        }
      });
    }
    if (view_submit_btn != null) {
      view_submit_btn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          submitRegistration();
        }
      });
    }
    // Runs last because initPhotoGrid sets the adapter and item listener on photoGrid, which must
    // already be bound.
    initPhotoGrid();
  }
  
  @Override
  void sendRegistration()
  {
    // SignupActivity's onDestroy cancels tasks with the Registrate id. With zero delay and an
    // empty serial, the task is queued right away without waiting on any serial chain.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("Registrate", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          SignupActivity_.super.sendRegistration();
          return;
        }
        catch (Throwable e)
        {
          // Forwards any failure to the default uncaught exception handler, the path an ordinary
          // crash takes.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  /**
   * Code 2 matches REQUEST_IMAGES in SignupActivity, so selector results reach handleImageResult
   * after the base class has seen them.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    case 2: 
      this.handleImageResult(resultCode, data);
      break;
    default: 
      break;
    }
  }
  
  /**
   * The notifier swap must wrap initServices and super.onCreate. setContentView comes after the
   * previous notifier is restored and still reaches onViewChanged, because it notifies
   * lifecycleHelper directly.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
    initServices(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_signup);
  }
  
  /**
   * Every overload notifies after the content is replaced, so views are looked up in the new
   * layout and listeners are attached again.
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
      super(context, SignupActivity_.class);
    }
    
    /**
     * Uses voteid, the exact key injectExtras looks for.
     */
    public IntentBuilder voteId(String voteId)
    {
      return super.extra("voteid", voteId);
    }
    
    /**
     * Tries the support fragment, the framework fragment, an activity context, then a plain
     * context, in that order. The plain-context branch starts the activity without a result. The
     * options Bundle goes only to API 16 and up, where those overloads exist.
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
