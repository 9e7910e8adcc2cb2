/*
 * Wires LoginActivity to its layout, its dependencies and its background threads. onCreate swaps
 * in this instance's view notifier while initInjection creates serverDao, the loading dialog, the
 * shared user object, the location helper and the push helper, and afterwards restores the
 * previous notifier and sets the layout. Setting any content view fires onViewChanged, which binds
 * the view fields, attaches the click handlers and finally calls showLoginForm, so the form is
 * ready only after setContentView. doLogin and doRegister are overridden to run the parent's
 * request code on BackgroundExecutor, and IntentBuilder starts this activity from a context or a
 * fragment.
 */
package com.renranor.asforum.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.ContextHelper;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.jpush.PushNotificationSetup;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during injection and notifies them each time a content
     * view is set.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public static LoginActivity_.IntentBuilder intent(Context context) {
        return new LoginActivity_.IntentBuilder(context);
    }

    public static LoginActivity_.IntentBuilder intent(android.support.v4.app.Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder(supportFragment);
    }

    private void initInjection(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, which onCreate has just set to
        // viewInjector.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        loadingDialog = RotatingLoadingDialog.create(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        locationHelper = ContextHelper.create(this);
        jPushHelper = PushNotificationSetup.newInstance(this);
        
    }

    @Override
    void doLogin(final String phoneNum, final String password) {
        // Runs the parent's doLogin off the calling thread in a task tagged "login", which
        // onDestroy cancels. The reply still reaches the UI through the parent's handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("login", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.doLogin(phoneNum, password);
                } catch (Throwable e) {
                    // Any exception is handed to the thread's default uncaught-exception handler
                    // instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 2 is the parent's registerRequestCode, so only a result from the registration screen
            // refills the form.
            case  2:
                fillSavedAccount(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only for injection and the parent's onCreate, then restored, so
        // later registrations on this thread go to the previous notifier.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // Must come after injection, because onViewChanged calls showLoginForm, which uses
        // loadingDialog, locationHelper and userInfo.
        setContentView(R.layout.activity_login);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant re-runs onViewChanged, so the view fields always match the
        // current layout.
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup may return null; each click handler is attached only when its view exists.
        leftBtn = ((View) hasViews.findViewById(R.id.left_btn));
        titleTv = ((TextView) hasViews.findViewById(R.id.title_tv));
        passwordEdt = ((EditText) hasViews.findViewById(R.id.password_edt));
        phoneEdt = ((EditText) hasViews.findViewById(R.id.phoneNum_edt));
        View view_login_btn = hasViews.findViewById(R.id.login_btn);
        View view_register_btn = hasViews.findViewById(R.id.register_btn);
        View view_forgetpassword = hasViews.findViewById(R.id.forgetpassword);
        View view_qq_btn = hasViews.findViewById(R.id.qq_btn);
        View view_wechat_btn = hasViews.findViewById(R.id.wechat_btn);
        View view_weibo = hasViews.findViewById(R.id.weibo_btn);
        if (leftBtn!= null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    closeActivity();
                }

            }
            );
        }
        if (view_login_btn!= null) {
            view_login_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    submitLogin();
                }

            }
            );
        }
        if (view_register_btn!= null) {
            view_register_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openRegister();
                }

            }
            );
        }
        if (view_forgetpassword!= null) {
            view_forgetpassword.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openForgotPassword();
                }

            }
            );
        }
        if (view_qq_btn!= null) {
            view_qq_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    loginWithQQ();
                }

            }
            );
        }
        if (view_wechat_btn!= null) {
            view_wechat_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    loginWithWechat();
                }

            }
            );
        }
        if (view_weibo!= null) {
            view_weibo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    loginWithWeibo();
                }

            }
            );
        }
        // Called after every view is bound, since showLoginForm writes to leftBtn, titleTv and
        // phoneEdt.
        showLoginForm();
    }

    @Override
    void doRegister(final String phoneNum) {
        // Runs the parent's doRegister on the background executor in a task tagged "register", in
        // the same way as doLogin.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("register", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginActivity_.super.doRegister(phoneNum);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder>
    {

        /**
         * Set by the fragment constructor; startForResult prefers it so that the result returns to
         * that fragment.
         */
        private Fragment supportFragment;
        private android.app.Fragment nativeFragment;

        public IntentBuilder(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            // The Intent is built against the fragment's host activity.
            super(fragment.getActivity(), LoginActivity_.class);
            supportFragment = fragment;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in this order: support fragment, then platform fragment, then
            // the context. With a platform fragment, the options are passed only on Jelly Bean or
            // later.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (nativeFragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        nativeFragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // Only an Activity context can receive a result. Any other context starts the
                    // activity plainly, so requestCode is dropped.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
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

}
