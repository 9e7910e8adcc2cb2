/*
 * Wires EditForumActivity to its layout, services and note extra, and opens it from a support
 * fragment. onCreate makes this instance's notifier current while the server dao, loading dialog,
 * user info and note are injected, runs the base onCreate, then sets the layout. setContentView
 * fires onViewChanged, which finds the views, attaches the click listeners and calls fillViews.
 * requestEdit is overridden so that the base request runs in a BackgroundExecutor task with the
 * "EditNote" id, the same id the base onDestroy cancels. IntentBuilder_ stores the note under
 * "myNoteLeftBean" and starts the screen for a result.
 */
package com.renranor.asforum.usercenter.mynote;

import android.app.Activity;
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
import com.renranor.asforum.bean.MyNoteLeftBean;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditForumActivity_ extends EditForumActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This instance's notifier; each setContentView call uses it to run onViewChanged once the
     * layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static IntentBuilder_ intent(Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    private void initServices(Bundle bundle) {
        // Registers with whichever notifier is current, which is why onCreate installs this
        // instance's notifier before calling initServices.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
        loadingDialog = RotatingLoadingDialog.create(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        // The note has to be injected here because fillViews reads it as soon as the layout is
        // set. If the extra is missing, noteBean stays null.
        initExtras();
    }

    private void initExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras at all, noteBean keeps whatever value it already had.
        if (extras == null)
            return;
        if (extras
                .containsKey("myNoteLeftBean")) {
            this.noteBean = ((MyNoteLeftBean)extras
                    .getSerializable("myNoteLeftBean"));
        }
    }

    // the request runs on a background thread
    @Override
    void requestEdit(final String title, final String content)
    {
        // The base onDestroy passes the "EditNote" id to cancelAll. The zero delay queues the task
        // to run right away.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("EditNote", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditForumActivity_.super.requestEdit(title, content);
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
    public void onViewChanged(HasViews hasViews)
    {
        this.typeText = ((TextView)hasViews.findViewById(R.id.tv_type));
        this.leftButton = hasViews.findViewById(R.id.left_btn);
        this.rightButton = hasViews.findViewById(R.id.right_btn);
        this.titleView = ((TextView)hasViews.findViewById(R.id.title_tv));
        this.rightText = ((TextView)hasViews.findViewById(R.id.right_tv));
        this.titleEdit = ((EditText)hasViews.findViewById(R.id.edt_title));
        this.contentEdit = ((EditText)hasViews.findViewById(R.id.edt_content));
        
        // The null checks let a layout that lacks either button still load without failing here.
        if (this.rightButton != null) {
            this.rightButton.setOnClickListener(new SubmitClickListener());
        }
        if (this.leftButton != null) {
            this.leftButton.setOnClickListener(new BackClickListener());
        }
        // fillViews comes last because it uses the buttons, the title views and the edit fields
        // found above.
        fillViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This notifier is current only during initServices and the base onCreate. The previous
        // notifier is restored before setContentView, so setContentView notifies through the field
        // instead.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means onViewChanged sees the services and the note already
        // injected.
        setContentView(R.layout.activity_editforum);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        super.setIntent(newIntent);
        // A replacement intent has its note extra read again.
        initExtras();
    }

    class BackClickListener implements View.OnClickListener {
         @Override
         public void onClick(View v) {
        	// Finishes without setting a result, so the caller gets RESULT_CANCELED.
        	finish();
         }
    }
    class SubmitClickListener implements View.OnClickListener {
         @Override
         public void onClick(View v) {
        	EditForumActivity_.this.submit();
         }
    }
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {
        private android.app.Fragment nativeFragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Fragment fragment)
        {
            // The fragment's host activity serves as the context. The fragment is kept so that
            // startForResult can deliver the result back to it.
            super(fragment.getActivity(), EditForumActivity_.class);
            this.supportFragment = fragment;
        }

        public IntentBuilder_ setNoteBean(MyNoteLeftBean noteBean)
        {
            // The note is passed as a Serializable under the key that initExtras reads.
            return super.extra("myNoteLeftBean", noteBean);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Launch targets are tried in this order: support fragment, native fragment, an
            // activity context, then a plain context. The plain-context branches start the screen
            // without a result. lastOptions is passed only where the API level 16 calls accept it.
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
