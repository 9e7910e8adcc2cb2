/*
 * Extends TopRankingActivity to supply its collaborators, bind its views and run its ranking
 * request off the main thread, and adds a builder that starts it with a vote area attached.
 * onCreate fills the school entity, the server access object and the vote area before the base
 * onCreate runs, then sets the layout. Setting the layout fires onViewChanged, which looks up
 * every view field, hooks the back button and only then calls initPage. The vote area travels as a
 * serializable extra under "voteareaBean": withVoteArea writes it and bindVoteArea reads it back,
 * also whenever setIntent replaces the intent.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.bean.VoteareaBean;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TopRankingActivity_
    extends TopRankingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier that holds this activity's view-changed listeners; each setContentView variant
     * calls it, so onViewChanged runs after every new content view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static TopRankingActivity_.TopRankingIntentBuilder_ newIntentBuilder_(Context context) {
        return new TopRankingActivity_.TopRankingIntentBuilder_(context);
    }

    /**
     * Must run while onViewChangedNotifier_ is the current notifier, because
     * registerOnViewChangedListener adds this activity to whichever notifier is current at that
     * moment.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        selectedSchool = SelectedSchoolEntity_.getInstance_(this);
        serverDao = ServerDao_.getInstance_(this);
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
        frameContainer = ((FrameLayout) finder.findViewById(R.id.mainLayout));
        rootLayout = ((LinearLayout) finder.findViewById(R.id.layout_01));
        rankingList = ((NoScrollListView) finder.findViewById(R.id.listView));
        coverImage = ((ImageView) finder.findViewById(R.id.intro_img));
        subtitleText = ((TextView) finder.findViewById(R.id.intro_tv));
        followNumText = ((TextView) finder.findViewById(R.id.follownum_tv));
        voteNumText = ((TextView) finder.findViewById(R.id.votenum_tv));
        signupNumText = ((TextView) finder.findViewById(R.id.signupnum_tv));
        titleText = ((TextView) finder.findViewById(R.id.titleTv));
        timeText = ((TextView) finder.findViewById(R.id.timeTv));
        refreshView = ((PullToRefreshScrollView) finder.findViewById(R.id.pullToRefreshScrollView));
        View view_leftBtn = finder.findViewById(R.id.left_btn);
        if (view_leftBtn!= null) {
            view_leftBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    goBack();
                }

            }
            );
        }
        // initPage comes last so that it sees every view field already assigned.
        initPage();
    }

    @Override
    void requestRanking() {
        // The task id "RankingList" lets the task be cancelled by id through
        // BackgroundExecutor.cancelAll, and the 0L means no delay is applied.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("RankingList", 0L, "") {


            @Override
            public void execute() {
                try {
                    TopRankingActivity_.super.requestRanking();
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
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier around init_ and super.onCreate routes listener
        // registration here; restoring the previous notifier afterwards leaves other objects
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate so the base activity is initialised before onViewChanged and
        // initPage run.
        setContentView(R.layout.activity_topranking);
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

    public static class TopRankingIntentBuilder_
        extends ActivityIntentBuilder<TopRankingActivity_.TopRankingIntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public TopRankingIntentBuilder_(Context context) {
            super(context, TopRankingActivity_.class);
        }

        public TopRankingActivity_.TopRankingIntentBuilder_ withVoteArea(VoteareaBean voteArea) {
            // The key must match the one bindVoteArea reads, or the started activity receives no
            // vote area.
            return super.extra("voteareaBean", voteArea);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the launcher in this order: support fragment, platform fragment, activity,
            // then any other context; the first match receives the result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_!= null) {
                // The overloads that take an options Bundle exist only from API 16 (Jelly Bean),
                // so older devices drop lastOptions.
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
