/*
 * Subclass that supplies ImagePagerActivity's fields from intent extras and its views from the
 * layout, using the AndroidAnnotations runtime. onCreate registers the activity as a view-change
 * listener and copies the extras. setContentView then notifies the listener, which finds the pager
 * and indicator and calls initPagerViews. Because the extras are read before the layout is set,
 * the list, start position and image type are ready when the pager is built. IntentBuilder writes
 * the same extra keys that injectExtras_ reads.
 */
package com.renranor.asforum.enlargepicture;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.zhl.enlargepicture_library.HackyViewPager;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagePagerActivity_
    extends ImagePagerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this activity's own notifier around init_ and super.onCreate makes the
        // registration in init_ go to onViewChangedNotifier_; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, so the views are injected only after the
        // extras.
        setContentView(R.layout.image_detail_pager);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the listener, so replacing the layout runs
        // onViewChanged and initPagerViews again.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    /**
     * Non-generic, so that the AndroidAnnotations HasViews is satisfied.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields match the new intent.
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Keys absent from the intent leave the field unchanged: imageUrls stays null,
        // pagerPosition stays 0, and imageType keeps the value from the last launch because it is
        // static.
        if (extras_!= null) {
            if (extras_.containsKey("resIds")) {
                imageUrls = extras_.getStringArrayList("resIds");
            }
            if (extras_.containsKey("pagerPosition")) {
                pagerPosition = extras_.getInt("pagerPosition");
            }
            if (extras_.containsKey("imageType")) {
                imageType = extras_.getInt("imageType");
            }
        }
    }

    public static ImagePagerActivity_.IntentBuilder createIntentBuilder(Context context) {
        return new ImagePagerActivity_.IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = ((HackyViewPager) hasViews.findViewById(R.id.pager));
        indicator = ((TextView) hasViews.findViewById(R.id.indicator));
        // Runs only once pager and indicator are assigned, since initPagerViews uses both.
        initPagerViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<ImagePagerActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ImagePagerActivity_.class);
        }

        public ImagePagerActivity_.IntentBuilder setResIds(ArrayList<String> resIds) {
            // Key names here must match those in injectExtras_, or the values are not picked up.
            return super.stringArrayListExtra("resIds", resIds);
        }

        public ImagePagerActivity_.IntentBuilder setPagerPosition(int pagerPosition) {
            return super.extra("pagerPosition", pagerPosition);
        }

        public ImagePagerActivity_.IntentBuilder setImageType(int imageType) {
            return super.extra("imageType", imageType);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts from the most specific caller: a support fragment, then a framework fragment,
            // then an activity context; lastOptions are passed only where the API accepts them,
            // which for framework fragments is Jelly Bean and later.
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
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A context that is not an activity cannot receive a result, so
                            // requestCode is dropped here.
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
