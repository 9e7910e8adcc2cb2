/*
 * Wires the ID-upload screen onto RealnameCheckActivity. It injects the server access object, the
 * loading dialog and the user entity, binds the name and ID fields and both photo views, attaches
 * the back, photo and submit click handlers, and runs uploadIdCard on a background thread.
 * onCreate installs this instance's notifier during injection so the listener registration lands
 * on it, restores the previous notifier after the parent's onCreate, and then inflates the layout.
 * Inflating fires onViewChanged and, at its end, afterViews. Photo-picker results come back
 * through onActivityResult by request code.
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
import android.widget.ImageView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RealnameCheckActivity_
        extends RealnameCheckActivity
        implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    /**
     * Fired only by the setContentView overrides, which in turn trigger onViewChanged.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public static RealnameCheckIntentBuilder intentBuilder(Context context) {
        return new RealnameCheckIntentBuilder(context);
    }

    /**
     * Must run while viewNotifier is the installed notifier; it also fills serverDao,
     * loadingDialog and userInfo, which submit and uploadIdCard use later.
     */
    private void injectServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        serverDao = ServerDao_.getInstance_(this);
        loadingDialog = RotatingLoadingDialog.create(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
    }

    /**
     * Non-generic, so that the AndroidAnnotations HasViews is satisfied.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Any lookup may return null, and each listener below is attached only when its view was
        // found.
        nameEdit = ((EditText) hasViews.findViewById(R.id.realname));
        idNumberEdit = ((EditText) hasViews.findViewById(R.id.realid));
        frontImageView = ((ImageView) hasViews.findViewById(R.id.frontImg));
        backImageView = ((ImageView) hasViews.findViewById(R.id.fanImg));
        View mImageBack = hasViews.findViewById(R.id.left_btn);
        View mSubmit = hasViews.findViewById(R.id.submit);
        if (mImageBack!= null) {
            mImageBack.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    RealnameCheckActivity_.this.goBack();
                }

            });
        }
        // The two image views double as buttons: tapping one hides the keyboard and picks a photo
        // for that side.
        if (frontImageView!= null) {
            frontImageView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    RealnameCheckActivity_.this.selectFrontPhoto();
                }

            });
        }
        if (backImageView!= null) {
            backImageView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    RealnameCheckActivity_.this.selectBackPhoto();
                }

            });
        }
        if (mSubmit!= null) {
            mSubmit.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    RealnameCheckActivity_.this.submit();
                }

            });
        }
        // Runs after every field and listener is bound.
        afterViews();
    }

    @Override
    void uploadIdCard() {
        // Queues the parent's upload under id "uploadIdcard", the same id onDestroy cancels. The
        // call returns immediately, and a throwable goes to the default uncaught-exception
        // handler.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("uploadIdcard", 0, "") {

            @Override
            public void execute() {
                try {
                    RealnameCheckActivity_.super.uploadIdCard();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2, the code pickPhotos starts the picker with, is handled; other codes
        // are ignored.
        switch (requestCode) {
            case  2 :
                onPhotoPicked(resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs viewNotifier before injectServices registers the listener and restores the
        // prior notifier after super.onCreate, so other listeners do not join this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        injectServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged; before this call every view field is null.
        setContentView(R.layout.activity_uploadid);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the content is set, so the findViewById calls in onViewChanged see the
        // new layout.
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

    public static class RealnameCheckIntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<RealnameCheckIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public RealnameCheckIntentBuilder(Context context) {
            super(context, RealnameCheckActivity_.class);
        }

        @Override
        public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
            // Neither fragment field is assigned in this class, so with the Context constructor
            // the launch goes through an Activity context with ActivityCompat, or through plain
            // startActivity for any other context, where no result returns.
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
    }
}
