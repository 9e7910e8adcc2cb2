/*
 * Concrete category activity that binds MoreClassifyActivity's views and clicks through the
 * AndroidAnnotations notifier, supplies its ServerDao, and moves the category request off the main
 * thread. onCreate installs its own notifier, registers itself, runs the base onCreate and then
 * sets the layout. Setting the layout fires onViewChanged, which looks up the views, wires the
 * back and search clicks and finally calls init. IntentBuilder_ builds an intent for this activity
 * from a support fragment and can start it for a result.
 */
package com.renranor.asforum.shoppingmall;

import android.app.Activity;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.renranor.asforum.R;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MoreClassifyActivity_
    extends MoreClassifyActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier must be current before init_ registers this listener; otherwise the
        // registration would go to whichever notifier was active before. The earlier notifier is
        // put back after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged, and through it init and the network request,
        // run only after serverDao exists.
        setContentView(R.layout.activity_moreclassify);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serverDao = ServerDao_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload re-runs onViewChanged. Setting content again therefore
        // rebinds the views and calls init, which issues another request.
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
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids that are not in the layout. These two fields are used
        // unchecked, while the click targets below are null-checked.
        mainLayout = ((LinearLayout) hasViews.findViewById(R.id.mainlayout));
        radioGroup = ((RadioGroup) hasViews.findViewById(R.id.radiogroup));
        View view_left_btn = hasViews.findViewById(R.id.left_btn);
        View view_search_layout = hasViews.findViewById(R.id.search_layout);
        if (view_left_btn!= null) {
            view_left_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MoreClassifyActivity_.this.goBack();
                }

            }
            );
        }
        if (view_search_layout!= null) {
            view_search_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MoreClassifyActivity_.this.openSearch();
                }

            }
            );
        }
        // init runs last, so mainLayout and radioGroup are already assigned when it uses them.
        init();
    }

    public static MoreClassifyActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new MoreClassifyActivity_ .IntentBuilder_(fragment);
    }

    @Override
    void requestClassifyList() {
        // The request runs as a BackgroundExecutor task with id setClassifyone, no delay and an
        // empty serial. ServerDao is therefore called from a worker thread, and its reply reaches
        // the screen only through handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("setClassifyone", 0L, "") {


            @Override
            public void execute() {
                try {
                    MoreClassifyActivity_.super.requestClassifyList();
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught-exception handler rather
                    // than disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MoreClassifyActivity_ .IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), MoreClassifyActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting is tried in order: support fragment, then platform fragment, then an
            // Activity context. A plain Context cannot receive a result, so in that case
            // requestCode is dropped and the activity is simply started.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    // The overloads that take an options Bundle exist only from API 16 (Jelly
                    // Bean), so older devices start without lastOptions.
                    if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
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
