/*
 * Concrete SettingActivity: it supplies the dependencies, finds the views, binds their listeners
 * and runs logout as a background task. It also offers an IntentBuilder for starting the screen
 * from a support Fragment. onCreate injects the fields, then setContentView triggers
 * onViewChanged, which binds the views and calls loadSettings. Every setContentView overload
 * notifies the listeners, so any later layout change repeats the binding and reloads the settings.
 */
package com.renranor.asforum.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.HintDialogHelper;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.renranor.asforum.update.SingletonAppUpdater;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingActivity_
    extends SettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the registration done in init_ and is notified after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The fragment must not be null, because the builder takes its activity as the context. A
     * result from the started screen is delivered to that fragment.
     */
    public static SettingActivity_.IntentBuilder intent(Fragment supportFragment) {
        return new SettingActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping this notifier in first makes the registration in init_ land on it. The previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged, and with it loadSettings, runs only after
        // init_ has set every non-view field.
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after the layout is set, so onViewChanged can find the new views.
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

    /**
     * The clear and quit confirmations use two separate HintDialog instances, so each keeps its
     * own listener.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        quitDialog = HintDialogHelper.create(this);
        clearDialog = HintDialogHelper.create(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        loadingDialog = RotatingLoadingDialog.create(this);
        serverDao = ServerDao_.getInstance_(this);
        updateChecker = SingletonAppUpdater.getInstance(this);
    }

    /**
     * Non-generic, so that the AndroidAnnotations HasViews is satisfied.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * Any view missing from the layout is skipped, and its click then goes unhandled. All seven
     * clickable views share handleClick, which tells them apart by id.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        cacheText = ((TextView) hasViews.findViewById(R.id.cache_tv));
        locationCheckBox = ((CheckBox) hasViews.findViewById(R.id.location_cb));
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        View view_voice = hasViews.findViewById(R.id.voice);
        View view_clear = hasViews.findViewById(R.id.clear);
        View view_update = hasViews.findViewById(R.id.update);
        View view_tui = hasViews.findViewById(R.id.tui);
        View view_about = hasViews.findViewById(R.id.about);
        View view_quitbtn = hasViews.findViewById(R.id.quitbtn);
        {
            if (view_left_btn!= null) {
                view_left_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.handleClick(view);
                    }
                });
            }
        }
        {
            if (view_voice!= null) {
                view_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.handleClick(view);
                    }
                });
            }
        }
        {
            if (view_clear!= null) {
                view_clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.handleClick(view);
                    }
                });
            }
        }
        {
            if (view_update!= null) {
                view_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.handleClick(view);
                    }
                });
            }
        }
        {
            if (view_tui!= null) {
                view_tui.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.handleClick(view);
                    }
                });
            }
        }
        {
            if (view_about!= null) {
                view_about.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.handleClick(view);
                    }
                });
            }
        }
        {
            if (view_quitbtn!= null) {
                view_quitbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.handleClick(view);
                    }
                });
            }
        }
        {
            // The listener is installed before loadSettings. So restoring a stored value that
            // differs from the box's current state calls onLocationChanged, which writes the same
            // value back.
            if (locationCheckBox!= null) {
                locationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        SettingActivity_.this.onLocationChanged(compoundButton, b);
                    }
                });
            }
        }
        loadSettings();
    }


    /**
     * Runs the request off the main thread as a task with id "UserOut", no delay and an empty
     * serial, and onDestroy cancels by that id. Any throwable is passed to the thread's default
     * uncaught handler.
     */
    @Override
    void logout() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("UserOut", 0, "") {
            @Override
            public void execute() {
                try {
                    SettingActivity_.super.logout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the Intent for SettingActivity_ and starts it from whichever caller is available.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private android.app.Fragment appFragment;
        private Fragment supportFragment;

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), SettingActivity_.class);
            supportFragment = fragment;
        }

        /**
         * Tries the support fragment first, then the platform fragment, then an Activity context.
         * A plain Context cannot receive results, so it falls back to startActivity and
         * requestCode is dropped. The options bundle is passed only on Jelly Bean (API 16) and
         * later, where the Bundle overloads exist.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (appFragment!= null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        appFragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        appFragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned so the caller can chain a transition animation.
            return new PostActivityStarter(context);
        }

    }

}
