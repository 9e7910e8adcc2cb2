/*
 * Wires the personal-information screen onto PersonalInfoActivity. It injects the user entity, the
 * server access object, the loading dialog and a push-notification helper, binds the profile text
 * and image views, attaches a click handler to each editable row, and moves the four network
 * methods onto background threads. onCreate installs this instance's notifier while services are
 * injected, restores the previous one after the parent's onCreate, and then setContentView fires
 * onViewChanged, which ends with initViews. Activity results are dispatched by request code to the
 * image-pick and school handlers. PersonalInfoIntentBuilder starts the screen from a support
 * fragment, so results go back to that fragment.
 */
package com.renranor.asforum.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.jpush.PushNotificationSetup;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalInfoActivity_
        extends PersonalInfoActivity
        implements org.androidannotations.api.view.HasViews , OnViewChangedListener
{

    /**
     * Notifier owned by this activity; the setContentView overrides fire it so that onViewChanged
     * binds the views.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    /**
     * The only entry point takes a support fragment, and the builder uses that fragment's host
     * activity as its context.
     */
    public static PersonalInfoIntentBuilder intentBuilder(Fragment fragment) {
        return new PersonalInfoIntentBuilder(fragment);
    }

    /**
     * Runs while viewNotifier is installed, so the listener joins this activity's notifier. The
     * four assignments give the parent its collaborators before the parent's onCreate runs.
     */
    private void injectServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        userInfo = SingletonUserInfoEntity.getInstance(this);
        serverDao = ServerDao_.getInstance_(this);
        loadingHelper = RotatingLoadingDialog.create(this);
        pushHelper = PushNotificationSetup.newInstance(this);
    }

    @Override
    void saveInfo(final String key, final String value) {
        // Queues the parent's saveInfo on BackgroundExecutor under id "changeinfoone" and returns
        // before the save finishes. A throwable from the parent goes to the default
        // uncaught-exception handler.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("changeinfoone", 0, "") {

            @Override
            public void execute() {
                try {
                    PersonalInfoActivity_.super.saveInfo(key, value);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    @Override
    void saveInfoWithCode(final String key, final String value, final String code) {
        // Same hand-off as saveInfo, under id "changeinfotwo"; the code value is passed to the
        // parent together with the key and value.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("changeinfotwo", 0, "") {

            @Override
            public void execute() {
                try {
                    PersonalInfoActivity_.super.saveInfoWithCode(key, value, code);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Fields the parent uses are assigned from the layout, while rows needed only for clicks
        // stay local. Any lookup may yield null, and each listener below is attached only when its
        // view exists.
        contentView = ((FrameLayout) hasViews.findViewById(R.id.mainfram));
        nickNameView = ((TextView) hasViews.findViewById(R.id.head_name));
        levelView = ((TextView) hasViews.findViewById(R.id.level_tv));
        signView = ((TextView) hasViews.findViewById(R.id.sign_tv));
        nameView = ((TextView) hasViews.findViewById(R.id.username_tv));
        nickNameTextView = ((TextView) hasViews.findViewById(R.id.nickName_tv));
        birthdayView = ((TextView) hasViews.findViewById(R.id.birthday_tv));
        sexView = ((TextView) hasViews.findViewById(R.id.sex_tv));
        wechatView = ((TextView) hasViews.findViewById(R.id.weChatid_tv));
        phoneView = ((TextView) hasViews.findViewById(R.id.phone_tv));
        schoolView = ((TextView) hasViews.findViewById(R.id.university_tv));
        collegeView = ((TextView) hasViews.findViewById(R.id.department_tv));
        majorView = ((TextView) hasViews.findViewById(R.id.specialty_tv));
        authStatusView = ((TextView) hasViews.findViewById(R.id.check_tv));
        avatarView = ((ImageView) hasViews.findViewById(R.id.headimg));
        accountLayout = ((LinearLayout) hasViews.findViewById(R.id.changpwd_layout));
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        View changeSignLayout = hasViews.findViewById(R.id.changesign_layout);
        View nickNameLayout = hasViews.findViewById(R.id.nickName_layout);
        View view_birthday_layout = hasViews.findViewById(R.id.birthday_layout);
        View view_sex_layout = hasViews.findViewById(R.id.sex_layout);
        View view_phone_layout = hasViews.findViewById(R.id.phone_layout);
        View wechatLayout = hasViews.findViewById(R.id.weChatid_layout);
        View view_university_layout = hasViews.findViewById(R.id.university_layout);
        View collegeLayout = hasViews.findViewById(R.id.department_layout);
        View view_specialty_layout = hasViews.findViewById(R.id.specialty_layout);
        View view_realname_layout = hasViews.findViewById(R.id.realname_layout);
        // Each listener forwards to a parent method. Here avatarView() is a method call, separate
        // from the avatarView field; signView, sexView, wechatView, schoolView and majorView are
        // likewise methods sharing field names.
        if (avatarView!= null) {
            avatarView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.avatarView();
                }

            });
        }
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.backBtnView();
                }

            });
        }
        if (changeSignLayout!= null) {
            changeSignLayout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.signView();
                }

            });
        }
        if (nickNameLayout!= null) {
            nickNameLayout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.nickename();
                }

            });
        }
        if (view_birthday_layout!= null) {
            view_birthday_layout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.birthdayView();
                }

            });
        }
        if (view_sex_layout!= null) {
            view_sex_layout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.sexView();
                }

            });
        }
        if (view_phone_layout!= null) {
            view_phone_layout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.phoneNumView();
                }

            });
        }
        if (wechatLayout!= null) {
            wechatLayout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.wechatView();
                }

            });
        }
        if (view_university_layout!= null) {
            view_university_layout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.schoolView();
                }

            });
        }
        if (collegeLayout!= null) {
            collegeLayout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.collageView();
                }

            });
        }
        if (view_specialty_layout!= null) {
            view_specialty_layout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.majorView();
                }

            });
        }
        // accountLayout is both kept as a field and given the modifyPwdLayout handler.
        if (accountLayout!= null) {
            accountLayout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.modifyPwdLayout();
                }

            });
        }
        if (view_realname_layout!= null) {
            view_realname_layout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    PersonalInfoActivity_.this.authStatusView();
                }

            });
        }
        // Runs last, so initViews sees every field and listener bound above.
        initViews();
    }

    @Override
    void uploadHeadpic(final String path) {
        // Queued under id "uploadpic"; the path is passed unchanged to the parent on the worker
        // thread.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("uploadpic", 0, "")  {

            @Override
            public void execute() {
                try {
                    PersonalInfoActivity_.super.uploadHeadpic(path);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    @Override
    void fetchInfo() {
        // Queued under id "listuserinfo". The call returns before fetching completes, so fetched
        // data is not available right after fetchInfo returns.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("listuserinfo", 0, "") {

            @Override
            public void execute() {
                try {
                    PersonalInfoActivity_.super.fetchInfo();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first, then dispatches by request code: 2 goes to onPickImageResult and 1 to
        // onSchoolResult, and other codes are ignored. Both handlers receive the raw result code,
        // so checking for RESULT_OK is left to them.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  2 :
                onPickImageResult(resultCode, data);
                break;
            case  1 :
                onSchoolResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap brackets injection and the parent's onCreate, so that only this
        // activity's listener joins viewNotifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        injectServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the override below.
        setContentView(R.layout.activity_personalinfo);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the content is set, so the lookups in onViewChanged find the new
        // views.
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

    /**
     * Launches this screen; with the constructor shown, the launch always goes through the support
     * fragment.
     */
    public static class PersonalInfoIntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<PersonalInfoIntentBuilder> {

        private android.app.Fragment fragment;
        private Fragment supportFragment;

        /**
         * Dereferences the fragment, so a null argument throws NullPointerException; after
         * construction supportFragment is always set.
         */
        public PersonalInfoIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), PersonalInfoActivity_.class);
            supportFragment = fragment;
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
    }
}
