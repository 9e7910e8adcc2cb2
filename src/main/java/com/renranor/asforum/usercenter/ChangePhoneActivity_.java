/*
 * Subclass of ChangePhoneActivity that wires the screen together. On creation it injects
 * serverDao, a rotating loadingDialog and user, then sets the activity_changephone layout. Setting
 * the layout triggers onViewChanged, which binds both edit boxes and the get-code button. It also
 * attaches clicks for back, get-code and confirm, then builds the countdown timer. requestCode and
 * submitChange are moved onto BackgroundExecutor tasks with ids getCode and changephone, and an
 * IntentBuilder starts this screen.
 */
package com.renranor.asforum.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

public final class ChangePhoneActivity_ extends ChangePhoneActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Builds an Intent aimed at ChangePhoneActivity_. The intent and the last start options are
     * held by ActivityIntentBuilder.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder(Context context) {
            super(context, ChangePhoneActivity_ .class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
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

    /**
     * Listeners register with whichever notifier is current, so onCreate makes this one current
     * while registering.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // injectFields runs while this notifier is current, so the registration reaches it.
        // Injecting before super.onCreate has serverDao, loadingDialog and user ready for the
        // parent. The old notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, so the buttons only respond after this point.
        setContentView(R.layout.activity_changephone);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        serverDao = ServerDao_.getInstance_(this);
        // The dialog is created here; confirmChange and the handler rely on it being non-null.
        loadingDialog = RotatingLoadingDialog.create(this);
        user = SingletonUserInfoEntity.getInstance(this);
    }

    /**
     * Non-generic, so that the AndroidAnnotations HasViews is satisfied.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        phoneEdit = ((EditText) hasViews.findViewById(R.id.newphone_edt));
        codeEdit = ((EditText) hasViews.findViewById(R.id.newcode_edt));
        getCodeButton = ((TextView) hasViews.findViewById(R.id.getcode));
        // Missing views are tolerated: a null back or confirm view just gets no click listener.
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        View view_sure = hasViews.findViewById(R.id.sure);
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChangePhoneActivity_.this.goBack();
                }

            });
        }
        if (getCodeButton!= null) {
            // Tapping get-code runs the validation in sendVerificationCode, which starts the timer
            // and the background request.
            getCodeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChangePhoneActivity_.this.sendVerificationCode();
                }

            });
        }
        if (view_sure!= null) {
            view_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChangePhoneActivity_.this.confirmChange();
                }

            });
        }
        // The timer is built after the views are bound. sendVerificationCode calls timer.start,
        // and the timer's callbacks update getCodeButton.
        initTimer();
    }

    @Override
    void requestCode() {
        // Queued under id getCode, the id onDestroy cancels. A throwable from the request goes to
        // the default uncaught exception handler for the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getCode", 0, "") {


            @Override
            public void execute() {
                try {
                    ChangePhoneActivity_.super.requestCode();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void submitChange() {
        // Runs the EditInfo_2 submit on a worker under id changephone. Failures are routed to the
        // default uncaught exception handler the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("changephone", 0, "") {


            @Override
            public void execute() {
                try {
                    ChangePhoneActivity_.super.submitChange();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
