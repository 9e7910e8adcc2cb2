/*
 * Wires the password-change screen onto ChangePwdActivity. It supplies the user entity, the server
 * access object and the loading dialog, copies the "sessionId" extra into the activity, binds the
 * layout's views and click handlers, and moves requestEditInfo onto a background thread. onCreate
 * installs this instance's notifier while services are injected, so the listener registration
 * lands on it, and restores the prior notifier after the parent's onCreate. The later
 * setContentView call fires that notifier, which calls onViewChanged. ChangePwdIntentBuilder lets
 * callers start the screen with a session id attached.
 */
package com.renranor.asforum.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePwdActivity_
        extends ChangePwdActivity
        implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    /**
     * Notifier private to this activity; onViewChanged runs only when one of the setContentView
     * overrides below fires it.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public static ChangePwdIntentBuilder intentBuilder(Context context) {
        return new ChangePwdIntentBuilder(context);
    }

    /**
     * Must run while viewNotifier is the installed static notifier, because
     * registerOnViewChangedListener adds this activity to whichever notifier is current at that
     * moment.
     */
    private void injectServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        user = SingletonUserInfoEntity.getInstance(this);
        serverDao = ServerDao_.getInstance_(this);
        loadingDialog = RotatingLoadingDialog.create(this);
        readSessionId();
    }

    /**
     * Leaves sessionId unchanged when the intent has no extras or lacks the "sessionId" key, so an
     * intent without it keeps any earlier value. A key present with a null value sets the field to
     * null.
     */
    private void readSessionId() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("sessionId")) {
                this.sessionId = extras_.getString("sessionId");
            }
        }
    }

    @Override
    void requestEditInfo(final String oldPwd, final String newPwd, final String confirmPwd) {
        // Queues the parent's request on BackgroundExecutor under task id "changeinfotwo" and
        // returns at once. Any throwable from the parent is handed to the default
        // uncaught-exception handler instead of staying inside the executor.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("changeinfotwo", 0, "")  {

            @Override
            public void execute() {
                try {
                    ChangePwdActivity_.super.requestEditInfo(oldPwd, newPwd, confirmPwd);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Any lookup can return null when the layout lacks the id, so listeners are attached only
        // to views that were found.
        panel = ((View) hasViews.findViewById(R.id.left_btn));
        title = ((TextView) hasViews.findViewById(R.id.title_tv));
        oldPwdEdit = ((EditText) hasViews.findViewById(R.id.oldpassword_edt));
        newPwdEdit = ((EditText) hasViews.findViewById(R.id.newpassword_edt));
        confirmPwdEdit = ((EditText) hasViews.findViewById(R.id.newoldpassword_edt2));
        View view_sure_btn = hasViews.findViewById(R.id.sure_btn);
        if (view_sure_btn != null) {
            view_sure_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ChangePwdActivity_.this.submitPassword();
                }

            });
        }
        if (panel!= null) {
            panel.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ChangePwdActivity_.this.goBack();
                }

            });
        }
        // Runs after every view and listener is bound, so showPasswordView can rely on the fields
        // set above.
        showPasswordView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is installed before injectServices registers the listener and restored
        // after super.onCreate, so listeners registered by other code are not attached to this
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        injectServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating through the override below triggers onViewChanged; the view fields are null
        // until this call.
        setContentView(R.layout.activity_changpwd);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(((org.androidannotations.api.view.HasViews) this));
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extra so that a replacement intent carrying a session id overrides the
        // stored one.
        super.setIntent(newIntent);
        readSessionId();
    }

    public static class ChangePwdIntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<ChangePwdIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ChangePwdIntentBuilder(Context context) {
            super(context, ChangePwdActivity_.class);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        android.support.v4.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        /**
         * Stores the value under the same "sessionId" key that readSessionId looks up.
         */
        public ChangePwdIntentBuilder withSessionId(String sessionId) {
            return super.extra("sessionId", sessionId);
        }
    }
}
