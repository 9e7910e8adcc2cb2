/*
 * Extends VoteActivityActivity to supply its collaborators, look up its views, attach click
 * handlers and move its three server requests onto background tasks, and adds a builder that
 * starts it with a vote area. onCreate fills the school entity, the server access object, the user
 * info, a rotating loading dialog and the vote area before the base onCreate, then sets the
 * layout. Setting the layout fires onViewChanged, which assigns every view field, hooks the
 * search, back, share, home and ranking buttons and finally calls setupView. submitVote,
 * loadVoteCount and loadVoteList each run the base method in a BackgroundExecutor task whose id
 * matches a name that the base onDestroy cancels.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public final class VoteActivityActivity_
    extends VoteActivityActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier that holds this activity's view-changed listeners; each setContentView variant
     * calls it, so onViewChanged runs after every new content view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static VoteActivityActivity_.VoteActivityIntentBuilder_ newIntentBuilder_(Context context) {
        return new VoteActivityActivity_.VoteActivityIntentBuilder_(context);
    }

    /**
     * Registration must happen while onViewChangedNotifier_ is current, and every field set here
     * must be in place before setupView or onResume issue requests.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        selectedSchool = SelectedSchoolEntity_.getInstance_(this);
        serverDao = ServerDao_.getInstance_(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        // The loading dialog is created here, before any request can complete and ask
        // messageHandler to dismiss it.
        loadingDialog = RotatingLoadingDialog.create(this);
        bindVoteArea();
    }

    private void bindVoteArea() {
        // Leaves voteArea unchanged when the intent has no extras or lacks the key, so a later
        // setIntent without the extra keeps the earlier area.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("voteareaBean")) {
                voteArea = ((VoteareaBean) extras_.getSerializable("voteareaBean"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // findViewById returns null for an id missing from the layout, and casting null succeeds,
        // so such a field stays null instead of failing here.
        gridView = ((NoScrollGridView) finder.findViewById(R.id.gridView));
        mainLayout = ((FrameLayout) finder.findViewById(R.id.mainLayout));
        intro_img = ((ImageView) finder.findViewById(R.id.intro_img));
        intro_tv = ((TextView) finder.findViewById(R.id.intro_tv));
        edt_search = ((EditText) finder.findViewById(R.id.edt_search));
        follownum_tv = ((TextView) finder.findViewById(R.id.follownum_tv));
        votenum_tv = ((TextView) finder.findViewById(R.id.votenum_tv));
        signupnum_tv = ((TextView) finder.findViewById(R.id.signupnum_tv));
        View view_search_btn = finder.findViewById(R.id.search_btn);
        View view_left_btn = finder.findViewById(R.id.left_btn);
        View view_share = finder.findViewById(R.id.share);
        View view_home_layout = finder.findViewById(R.id.home_layout);
        View view_top_layout = finder.findViewById(R.id.top_layout);
        // Each click handler is attached only if the layout contains that id, so a layout without
        // one of these buttons simply skips it.
        if (view_search_btn!= null) {
            view_search_btn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    search_btn();
                }

            }
            );
        }
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    left_btn();
                }

            }
            );
        }
        if (view_share!= null) {
            view_share.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    share();
                }

            }
            );
        }
        if (view_home_layout!= null) {
            view_home_layout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    home_layout();
                }

            }
            );
        }
        if (view_top_layout!= null) {
            view_top_layout.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    top_layout();
                }

            }
            );
        }
        // setupView runs last because it reads the view fields and voteArea, and it starts the
        // list request.
        setupView();
    }

    @Override
    void submitVote(final ApplicantBean applicant) {
        // Runs the vote request on a background task, off the main thread; the id "Votepost"
        // matches the one the base onDestroy cancels, which interrupts an unfinished vote.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("Votepost", 0L, "") {


            @Override
            public void execute() {
                try {
                    VoteActivityActivity_.super.submitVote(applicant);
                } catch (Throwable e) {
                    // Errors from the request go to the default uncaught exception handler instead
                    // of being swallowed on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadVoteCount() {
        // Also called from onResume and after a successful vote, so each call queues another task
        // under the same id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("VoteDetail_num", 0L, "") {


            @Override
            public void execute() {
                try {
                    VoteActivityActivity_.super.loadVoteCount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadVoteList() {
        // The task id "VoteList" pairs with the cancelAll call in the base onDestroy.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("VoteList", 0L, "") {


            @Override
            public void execute() {
                try {
                    VoteActivityActivity_.super.loadVoteList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier around init_ and super.onCreate routes listener
        // registration here; restoring the previous notifier afterwards leaves other objects
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate so the base activity is initialised before onViewChanged and
        // setupView run.
        setContentView(R.layout.activity_voteactivity);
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
        super.setIntent(newIntent);
        // Re-reads the vote area so the activity reflects the extra carried by the new intent.
        bindVoteArea();
    }

    public static class VoteActivityIntentBuilder_
        extends ActivityIntentBuilder<VoteActivityActivity_.VoteActivityIntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public VoteActivityIntentBuilder_(Context context) {
            super(context, VoteActivityActivity_.class);
        }

        public VoteActivityActivity_.VoteActivityIntentBuilder_ withVoteArea(VoteareaBean voteArea) {
            // The key must match the one bindVoteArea reads, or the started activity receives no
            // vote area.
            return super.extra("voteareaBean", voteArea);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the launcher in this order: support fragment, platform fragment, activity,
            // then any other context; the first match receives the result, and the options Bundle
            // is passed only from API 16 (Jelly Bean).
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_!= null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment_.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // A plain context cannot receive a result, so requestCode has no effect on this
                // branch.
                context.startActivity(intent, lastOptions);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }

    }

}
