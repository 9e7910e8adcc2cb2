/*
 * Wires MyCommentsActivity to its layout, services and note extra, and builds the intent that
 * opens it. onCreate makes this instance's notifier current while the server dao, user info,
 * loading dialog and the "myNoteRightBean" extra are injected, then sets the layout.
 * setContentView calls onViewChanged, which finds the views, attaches the back listener and runs
 * initView. Both network requests are overridden to run the base request in BackgroundExecutor
 * tasks with the "DeleteComment" and "MyCommentDetail" ids, the ids the base onDestroy cancels.
 * IntentBuilder_ starts the screen from a context and passes the note as a Serializable extra.
 */
package com.renranor.asforum.usercenter.mynote;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renranor.asforum.R;
import com.renranor.asforum.bean.MyNoteRightBean;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyCommentsActivity_ extends MyCommentsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This instance's notifier; each setContentView call uses it to run onViewChanged once the
     * layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static IntentBuilder_ intent(Context context)
    {
        return new IntentBuilder_(context);
    }

    private void initServices(Bundle bundle) {
        // Registers with whichever notifier is current, which is why onCreate installs this
        // instance's notifier before calling initServices.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        loadingDialog = RotatingLoadingDialog.create(this);
        // The note has to be injected here because initView logs it and sends its id with the
        // first page request right after the layout is set.
        initExtras();
    }

    private void initExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras at all, noteBean keeps whatever value it already had.
        if (extras == null)
            return;
        if (extras
                .containsKey("myNoteRightBean")) {
            noteBean = ((MyNoteRightBean)extras
                    .getSerializable("myNoteRightBean"));
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        leftButton = hasViews.findViewById(R.id.left_btn);
        titleView = ((TextView)hasViews.findViewById(R.id.title_tv));
        mainLayout = ((FrameLayout)hasViews.findViewById(R.id.mainLayout));
        listView = ((PullToRefreshListView)hasViews.findViewById(R.id.listview));
        // The null check lets a layout without a back button still load.
        if (leftButton != null) {
            leftButton.setOnClickListener(new BackClickListener());
        }
        // initView runs only after all four view fields are set, because it configures the list
        // and sends the first request.
        initView();
    }

    // the requests run on a background thread
    @Override
    void requestDeleteComment(String commentId)
    {
    	// A final copy, so that the anonymous task can read the argument.
    	final String commentId_ = commentId;
        // "DeleteComment" is the id the base onDestroy cancels. The zero delay queues the task to
        // run right away.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("DeleteComment", 0L, "") {
            @Override
            public void execute() {
                try {
                    MyCommentsActivity_.super.requestDeleteComment(commentId_);
                    return;
                } catch (Throwable e) {
                    // An error thrown by the request is handed to the default uncaught exception
                    // handler, which reports it like any other uncaught exception on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), 
                            e);
                }
            }
        });
    }

    @Override
    void requestCommentDetail() {
        // The base method reads pageNum when the task runs, not when it is queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("MyCommentDetail", 0L, "") {
            @Override
            public void execute() {
                try {
                    MyCommentsActivity_.super.requestCommentDetail();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), 
                            e);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This notifier is current only during initServices and the base onCreate. The previous
        // notifier is restored before setContentView, which notifies through the field.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means initView sees the services and the note already injected.
        setContentView(R.layout.activity_mycomments);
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
        // A replacement intent has its note extra read again.
        initExtras();
    }

    class BackClickListener implements View.OnClickListener {
         @Override
         public void onClick(View v) {
            // The back button goes through finishWithResult, so it returns RESULT_OK just as the
            // back key does.
            finishWithResult();
         }
    }
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {
        private Fragment nativeFragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context)
        {
            // This builder is built from a context. Given an activity, startForResult uses the
            // ActivityCompat branch.
            super(context, MyCommentsActivity_.class);
        }

        public IntentBuilder_ setNoteBean(MyNoteRightBean noteBean)
        {
            // The note is passed as a Serializable under the key that initExtras reads.
            return super.extra("myNoteRightBean", noteBean);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Launch targets are tried in this order: support fragment, native fragment, an
            // activity context, then a plain context. The plain-context branches start the screen
            // without a result.
            if (this.supportFragment != null)
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            else if (this.nativeFragment != null) {
                if (Build.VERSION.SDK_INT >= 16)
                    this.nativeFragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
                else
                    this.nativeFragment.startActivityForResult(this.intent, requestCode);
            }
            else if ((this.context instanceof Activity))
                ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
            else if (Build.VERSION.SDK_INT >= 16)
                this.context.startActivity(this.intent, this.lastOptions);
            else {
                this.context.startActivity(this.intent);
            }
            return new PostActivityStarter(this.context);
        }
    }
}
