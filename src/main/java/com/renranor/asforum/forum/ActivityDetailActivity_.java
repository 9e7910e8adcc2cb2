/*
 * Wires ActivityDetailActivity to its services, its intent extra and its layout, and adds a
 * builder that starts it. onCreate injects serverDao, selectedSchool and the voteArea extra before
 * super.onCreate. setContentView then triggers onViewChanged, which binds the views, attaches the
 * four button handlers and calls applyContentMode, so voteArea has to be set before the layout
 * goes in. requestVoteDetail is moved onto a background task with the id VoteDetail_num, the id
 * the parent's onDestroy cancels. The builder stores voteArea under the same key that injectExtras
 * reads.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.VoteareaBean;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityDetailActivity_
    extends ActivityDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each activity has its own notifier, and every setContentView variant below fires it, so
     * onViewChanged runs after each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current while services are injected, so the
        // registerOnViewChangedListener call inside injectServices lands on it. The previous
        // notifier is restored right after, before any content is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what first calls onViewChanged; by this point injectExtras
        // has already filled voteArea, which applyContentMode reads.
        setContentView(R.layout.activity_activitydetail);
    }

    /**
     * Typical use is newBuilder(context).withVoteArea(bean) followed by a start call from
     * ActivityIntentBuilder.
     */
    public static ActivityDetailActivity_.ActivityDetailBuilder newBuilder(Context context) {
        return new ActivityDetailActivity_.ActivityDetailBuilder(context);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each variant runs onViewChanged again, so setting content a second time rebinds the
        // fields and refills the views.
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

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent only refreshes voteArea; the views are refilled only if onViewChanged runs
        // again.
        injectExtras();
    }

    /**
     * Registers this activity for view-change callbacks, then fills the two services and the
     * extra, all before the parent's onCreate runs.
     */
    private void injectServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        // Both services come from their getInstance_ factories, with this activity as the context.
        serverDao = ServerDao_.getInstance_(this);
        selectedSchool = SelectedSchoolEntity_.getInstance_(this);
        injectExtras();
    }

    @SuppressWarnings({
        "UnusedDeclaration"
    })
    private void injectExtras() {
        // "voteareaBean" is the key withVoteArea writes; a missing bundle or key leaves voteArea
        // as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (((extras_ 
            		!= null) 
            		&& extras_.containsKey("voteareaBean"))) {
                voteArea = ((VoteareaBean) extras_.getSerializable("voteareaBean"));
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the layout just set, and an id absent from it yields
        // null.
        imageLayout = ((LinearLayout) hasViews.findViewById(R.id.layout_01));
        imageContainer = ((LinearLayout) hasViews.findViewById(R.id.layout_02));
        subtitleView = ((TextView) hasViews.findViewById(R.id.item_content));
        contentView = ((TextView) hasViews.findViewById(R.id.item_content2));
        titleView = ((TextView) hasViews.findViewById(R.id.titleTv));
        timeView = ((TextView) hasViews.findViewById(R.id.timeTv));
        signupNumView = ((TextView) hasViews.findViewById(R.id.num_tv));
        {
            // A button gets its handler only if its id exists in the layout; a missing button is
            // skipped without error.
            View view = hasViews.findViewById(R.id.left_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityDetailActivity_.this.goBack();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.share_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityDetailActivity_.this.shareVote();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.sign_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityDetailActivity_.this.openSignup();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.vote_btn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityDetailActivity_.this.openVote();
                    }

                }
                );
            }
        }
        // Runs last, after every view field is assigned, because fillViews writes into those
        // fields.
        applyContentMode();
    }

    @Override
    void requestVoteDetail() {
        // Queues the parent's request on BackgroundExecutor with no delay, under the id
        // VoteDetail_num that onDestroy's cancelAll matches.
        BackgroundExecutor
            .execute(new BackgroundExecutor.Task("VoteDetail_num", 0, "") {


                @Override
                public void execute() {
                    try {
                        // Runs the parent's method body on the worker thread;
                        // ActivityDetailActivity_.super reaches it from inside the anonymous task.
                        ActivityDetailActivity_.super.requestVoteDetail();
                    } catch (Throwable e) {
                        // Any throwable is handed to the default uncaught-exception handler, as if
                        // it had gone unhandled on this thread.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }

            }
            );
    }

    /**
     * Intent builder for this screen: it carries voteArea as an extra and can start the activity
     * from a context or a fragment.
     */
    public static class ActivityDetailBuilder
        extends ActivityIntentBuilder<ActivityDetailActivity_.ActivityDetailBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public ActivityDetailBuilder(Context context) {
            super(context, ActivityDetailActivity_.class);
        }

        public ActivityDetailActivity_.ActivityDetailBuilder withVoteArea(VoteareaBean voteArea) {
            // Uses the same "voteareaBean" key that injectExtras reads back.
            return super.extra("voteareaBean", voteArea);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: a support fragment first, then a platform fragment, and the context
            // last, so the result goes to whichever fragment is set.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // The overloads that take an options bundle exist only from Jelly Bean (API
                    // 16); older versions drop lastOptions.
                    if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // Only an Activity context can receive a result. Any other context starts the
                    // screen plainly, and requestCode goes unused.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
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
