/*
 * Extends the registration screen to bind its dependencies and views and to move its two network
 * calls off the calling thread. onCreate fills the user singleton, the server access object and
 * the loading dialog before the parent's onCreate runs, then sets the layout. Every setContentView
 * overload notifies viewInjector, which calls onViewChanged to look up the widgets, attach the
 * click handlers and show the form. registerUser and requestSmsCode each hand the parent's version
 * to BackgroundExecutor as a named task, and IntentBuilder starts this screen from a context.
 */
package com.renranor.asforum.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_
    extends RegisterActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Holds this activity as a listener once onCreate registers it, and calls onViewChanged each
     * time a content view is set.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before initDependencies so the listener registration there
        // lands on viewInjector; it is restored after super.onCreate so later registrations go to
        // the previous notifier again.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, so the dependencies from initDependencies
        // already exist when showRegisterForm runs.
        setContentView(R.layout.activity_register);
    }

    private void initDependencies(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // viewInjector.
        OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        serverDao = ServerDao_.getInstance_(this);
        loadingDialog = RotatingLoadingDialog.create(this);
    }

    /**
     * Each overload notifies only after the view tree exists, so findViewById in onViewChanged can
     * reach the widgets; a widget missing from the layout leaves its field null.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    /**
     * Binds the fields by id and wires three clicks: back finishes, the code button calls
     * sendCode, and the register button calls submitRegister. The register button lives only in a
     * local, since no field holds it, and each listener is attached only when its view was found.
     */
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        View view_register;
        leftBtn = ((View) finder.findViewById(R.id.left_btn));
        titleTv = ((TextView) finder.findViewById(R.id.title_tv));
        phoneEdt = ((EditText) finder.findViewById(R.id.phone_edt));
        codeEdt = ((EditText) finder.findViewById(R.id.code_edt));
        passwordEdt = ((EditText) finder.findViewById(R.id.password_edt));
        confirmPasswordEdt = ((EditText) finder.findViewById(R.id.password_edt2));
        sendCodeBtn = ((Button) finder.findViewById(R.id.verification_btn));
        view_register = (View) finder.findViewById(R.id.register_btn);
        if (leftBtn!= null) {
            leftBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    finish();
                }

            }
                    );
        }
        if (sendCodeBtn!= null) {
            sendCodeBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    sendCode();
                }

            }
                    );
        }
        if (view_register!= null) {
            view_register.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    submitRegister();
                }

            }
                    );
        }
        // Runs after every field above is bound, so the form logic can rely on them.
        showRegisterForm();
    }

    public static RegisterActivity_.IntentBuilder intent(Context context) {
        return new RegisterActivity_.IntentBuilder(context);
    }

    /**
     * Returns at once; the parent's registration logic runs later on a background thread under
     * task id "register", so it must not touch views directly.
     */
    @Override
    void registerUser(final String phone, final String password) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("register", 0, "") {


            @Override
            public void execute() {
                try {
                    RegisterActivity_.super.registerUser(phone, password);
                } catch (Throwable e) {
                    // Any exception or error from the parent call goes to the default uncaught
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Same pattern for the SMS code request, under task id "SendYanCode", which a cancelAll call
     * with that id can stop.
     */
    @Override
    void requestSmsCode(final String phone) {
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("SendYanCode", 0, "") {


            @Override
            public void execute() {
                try {
                    RegisterActivity_.super.requestSmsCode(phone);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<RegisterActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, RegisterActivity_.class);
        }

        /**
         * Tries targets in a fixed order: support fragment, platform fragment, an Activity context
         * through ActivityCompat, and otherwise a plain startActivity, which delivers no result
         * back. The Jelly Bean checks pick the overloads that accept lastOptions, which exist only
         * from that API level on.
         */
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
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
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

    }

}
