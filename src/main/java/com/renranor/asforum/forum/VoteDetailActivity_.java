/*
 * Wires a vote-detail screen onto VoteDetailActivity. On creation it injects the shared school,
 * user, server and loading-dialog objects and reads the applicant and vote area from the launching
 * intent. It then sets the layout, which fires onViewChanged to bind views, attach click handlers
 * and call setupView, so the extras are in place before any view code runs. submitVote is rerouted
 * onto a background task tagged "Votepost", and IntentBuilder_ stores the two beans as
 * Serializable extras under the keys showApplicantInfo reads back.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ApplicantBean;
import com.renranor.asforum.bean.VoteareaBean;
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

public final class VoteDetailActivity_ extends VoteDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the view-change listeners registered while this activity is created; every
     * setContentView overload notifies it, so view fields follow the current content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Launch entry point; callers chain voteArea and applicant before start, as VoteSearchActivity
     * does.
     */
    public static VoteDetailActivity_.IntentBuilder_ intent(Context context) {
        return new VoteDetailActivity_.IntentBuilder_(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one so that init_ and the parent's
        // onCreate register here, then restored so other screens are unaffected. The layout is set
        // last, so onViewChanged and setupView run only after the injected fields and extras are
        // filled.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_votedetail);
    }

    private void init_(Bundle savedInstanceState) {
        // Registering before setContentView is required; otherwise its notification would reach no
        // listener and no view or click handler would be bound.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        selectedSchool = SelectedSchoolEntity_.getInstance_(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        serverDao = ServerDao_.getInstance_(this);
        loadingDialog = RotatingLoadingDialog.create(this);
        // Reading extras here, before any view exists, lets setupView rely on applicant and
        // voteArea being set already.
        showApplicantInfo();
    }

    @Override
    public void setContentView(int layoutResID) {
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

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads applicant and voteArea, but setupView is not called again from
        // here.
        super.setIntent(newIntent);
        showApplicantInfo();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups give null for ids missing from the layout, and the field then stays null. Some
        // ids differ from the field names: votenum_tv comes from vote_num and schoolid_tv from
        // userno_tv.
        intro_img = ((ImageView) hasViews.findViewById(R.id.intro_img));
        intro_tv = ((TextView) hasViews.findViewById(R.id.intro_tv));
        gridView = ((NoScrollGridView) hasViews.findViewById(R.id.gridView));
        votenum_tv = ((TextView) hasViews.findViewById(R.id.vote_num));
        ranking_tv = ((TextView) hasViews.findViewById(R.id.ranking_tv));
        name_tv = ((TextView) hasViews.findViewById(R.id.name_tv));
        schoolid_tv = ((TextView) hasViews.findViewById(R.id.userno_tv));
        {
            View view = hasViews.findViewById(R.id.left_btn);
            View view_vote = hasViews.findViewById(R.id.vote_btn);
            View view_share = hasViews.findViewById(R.id.share);
            View view_home_layout_click = hasViews.findViewById(R.id.home_layout);
            View view_top_layout_click = hasViews.findViewById(R.id.top_layout);
            View view_other_detail = hasViews.findViewById(R.id.other_btn);
            // Each handler is attached only if its view exists, so a layout without, for example,
            // a share view simply has no share action. The other_btn view is routed to close().
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VoteDetailActivity_.this.left_btn();
                    }

                }
                );
            }
            if (view_vote!= null) {
                view_vote.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VoteDetailActivity_.this.vote();
                    }

                }
                );
            }
            if (view_share!= null) {
                view_share.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VoteDetailActivity_.this.share();
                    }

                }
                );
            }
            if (view_home_layout_click!= null) {
                view_home_layout_click.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VoteDetailActivity_.this.home_layout();
                    }

                }
                );
            }
            if (view_top_layout_click!= null) {
                view_top_layout_click.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VoteDetailActivity_.this.top_layout();
                    }

                }
                );
            }
            if (view_other_detail!= null) {
                view_other_detail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        VoteDetailActivity_.this.close();
                    }

                }
                );
            }
        }
        // Runs after every field above is bound, so setupView can use all of these views.
        setupView();
    }

    /**
     * Absent keys leave the fields as they were, so a new intent without applicantBean keeps the
     * previous applicant; a null extras bundle skips both.
     */
    private void showApplicantInfo() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("applicantBean")) {
                applicant = ((ApplicantBean)(extras_.getSerializable("applicantBean")));
            }
            if (extras_.containsKey("voteareaBean")) {
                voteArea = ((VoteareaBean)(extras_.getSerializable("voteareaBean")));
            }
        }
    }

    @Override
    void submitVote() {
        // Runs the parent's vote request off the UI thread; the "Votepost" id lets
        // BackgroundExecutor.cancelAll stop it by name. Any Throwable is passed to the default
        // uncaught-exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("Votepost", 0L, "") {

            @Override
            public void execute() {
                try {
                    VoteDetailActivity_.super.submitVote();
                } catch (
                    Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<VoteDetailActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VoteDetailActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launcher precedence is support fragment, then framework fragment, then Activity
            // context; only these three can receive a result. Any other Context falls back to
            // startActivity and the requestCode is dropped. Launch options are passed only on API
            // 16 (Jelly Bean) and above, and never through the support fragment.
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

        /**
         * The key must match the one showApplicantInfo reads; with a different key, applicant
         * would stay unset on the opened screen.
         */
        public VoteDetailActivity_.IntentBuilder_ applicant(ApplicantBean applicant) {
            return super.extra("applicantBean", applicant);
        }

        public VoteDetailActivity_.IntentBuilder_ voteArea(VoteareaBean voteArea) {
            return super.extra("voteareaBean", voteArea);
        }

    }

}
