/*
 * Binds MyNoteFragActivity to its layout and provides the intent builder that opens it. onCreate
 * makes this instance's notifier current while it registers as a view listener, runs the base
 * onCreate, restores the previous notifier and sets the layout. Each setContentView variant then
 * calls onViewChanged, which finds the two tabs, the pager and the back button, and calls
 * setupPager. No extras or services are read.
 */
package com.renranor.asforum.usercenter.mynote;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renranor.asforum.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyNoteFragActivity_ extends MyNoteFragActivity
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

    private void initServices(Bundle savedInstanceState) {
        // Registration is the only setup step, since this screen reads no extras and no services.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mineTab = ((TextView)hasViews.findViewById(R.id.minenote));
        this.evaluateTab = ((TextView)hasViews.findViewById(R.id.evluanote));
        this.viewPager = ((ViewPager)hasViews.findViewById(R.id.viewpage));
        // The back button only gets a listener and is not kept in a field.
        View view = hasViews.findViewById(R.id.left_btn);
        if (view != null) {
            view.setOnClickListener(new BackClickListener());
        }
        // setupPager needs all three fields above, so it runs last.
        setupPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only while initServices registers this listener and the base
        // onCreate runs. It is restored before setContentView.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged and, through it, setupPager.
        setContentView(R.layout.activity_usercenter_mynote);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so each way of setting the layout leads to
        // onViewChanged and setupPager.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private Fragment nativeFragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, MyNoteFragActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	// goBack only finishes, so no result is set.
        	MyNoteFragActivity_.this.goBack();
        }
    }
}
