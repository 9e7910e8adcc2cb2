/*
 * Wires ForgetPasswordActivity at runtime. onCreate injects the loading dialog, the user singleton
 * and the server dao. Setting the layout then fires onViewChanged, which binds the form views,
 * attaches the three click listeners and creates the countdown timer. The two network methods are
 * rerun inside BackgroundExecutor tasks whose ids match those that the parent's onDestroy cancels.
 * IntentBuilder builds intents aimed at this class and starts it from a support fragment, a
 * fragment, an activity or a plain context.
 */
package com.renranor.asforum.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForgetPasswordActivity_ extends ForgetPasswordActivity
    implements HasViews, OnViewChangedListener
{
  /**
   * Becomes the current notifier only while injectDependencies runs, so this activity registers
   * its view listener on it alone.
   */
  private final OnViewChangedNotifier bindingHelper = new OnViewChangedNotifier();

  public static IntentBuilder createIntentBuilder(Context context)
  {
    return new IntentBuilder(context);
  }

  // 在后台线程中发送验证码请求
  @Override
  void requestVerifyCode(final String phonenumber)
  {
    // The id "SendYanCode" lets onDestroy cancel the task. The parent request runs off the main
    // thread, and its reply still reaches handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("SendYanCode", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ForgetPasswordActivity_.super.requestVerifyCode(phonenumber);
        }
        catch (Throwable throwable)
        {
          // Hands any throwable from the worker thread to the default handler, so the failure is
          // reported rather than lost.
          Thread.getDefaultUncaughtExceptionHandler()
              .uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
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
    // Views missing from the layout come back null; the null checks below skip attaching listeners
    // to them.
    this.phoneEdit = ((EditText) hasViews.findViewById(R.id.phone_edt));
    this.codeEdit = ((EditText) hasViews.findViewById(R.id.code_edt));
    this.passwordEdit = ((EditText) hasViews.findViewById(R.id.password_edt));
    this.confirmPasswordEdit = ((EditText) hasViews.findViewById(R.id.surepassword_edt));
    this.verifyButton = ((Button) hasViews.findViewById(R.id.verification_btn));
    View backButton = hasViews.findViewById(R.id.left_btn);
    View sureButton = hasViews.findViewById(R.id.sure_btn);
    if (this.verifyButton != null)
      this.verifyButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ForgetPasswordActivity_.this.onSendCodeClick();
        }
      });
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ForgetPasswordActivity_.this.onBackClick();
        }
      });
    }
    if (sureButton != null)
      sureButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          ForgetPasswordActivity_.this.onSubmitClick();
        }
      });
    // Created after verifyButton is bound, because its callbacks write to it; clicks are delivered
    // only after this method returns.
    initCountDownTimer();
  }

  // 在后台线程中提交重置密码请求
  @Override
  void submitPasswordReset()
  {
    // The id "forgetpassword" matches the cancelAll call in onDestroy.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("forgetpassword", 0, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ForgetPasswordActivity_.super.submitPasswordReset();
        }
        catch (Throwable throwable)
        {
          Thread.getDefaultUncaughtExceptionHandler()
              .uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Order matters. Swap in bindingHelper so injectDependencies registers on it, inject before
    // super.onCreate, and restore the previous notifier. Then setContentView fires
    // notifyViewChanged, which reaches onViewChanged.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.bindingHelper);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_forgetpassword);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies again, so the views rebind whenever the content is
    // replaced.
    this.bindingHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.bindingHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view,
                             ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.bindingHelper.notifyViewChanged(this);
  }

  /**
   * Fills loadingDialog, account and serverDao before the layout is set, so no click handler sees
   * them null.
   */
  private void injectDependencies(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.loadingDialog = RotatingLoadingDialog.create(this);
    this.account = SingletonUserInfoEntity.getInstance(this);
    this.serverDao = ServerDao_.getInstance_(this);
  }

  public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder>
  {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder(Context context)
    {
      // The target class is fixed here, so every intent built opens this subclass rather than the
      // parent.
      super(context, ForgetPasswordActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode)
    {
      // Priority: support fragment, then framework fragment (passing options only on API 16 and
      // above), then an Activity context via ActivityCompat. Otherwise it falls back to plain
      // startActivity, which returns no result to the caller.
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.fragment != null)
        if (Build.VERSION.SDK_INT >= 16)
          this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
        else
          this.fragment.startActivityForResult(this.intent, requestCode);
      else if ((this.context instanceof Activity))
        ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
      else if (Build.VERSION.SDK_INT >= 16)
        this.context.startActivity(this.intent, this.lastOptions);
      else
        this.context.startActivity(this.intent);
      // Built from the same context that launched the activity.
      return new PostActivityStarter(this.context);
    }
  }
}
