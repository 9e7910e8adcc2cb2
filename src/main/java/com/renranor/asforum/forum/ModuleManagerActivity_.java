/*
 * Subclass of ModuleManagerActivity that fills in its view fields and school entity and hooks up
 * click handling, so the parent's initView finds everything set. onCreate swaps in its own
 * OnViewChangedNotifier, registers itself and fetches the SelectedSchoolEntity_ instance, then
 * restores the previous notifier before calling setContentView. Every setContentView overload
 * notifies viewState, which calls onViewChanged: that looks up the back button, title and drag
 * list, attaches the click handlers and finally calls initView. IntentBuilder starts this activity
 * from a support Fragment, and startForResult picks the fragment or Context call that fits.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.renranor.asforum.R;
import com.renranor.asforum.entities.HomeModuleEntity;
import com.renranor.asforum.entities.SelectedSchoolEntity_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModuleManagerActivity_ extends ModuleManagerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier; here that is this
     * activity, registered in initSchoolEntity.
     */
    private final OnViewChangedNotifier viewState = new OnViewChangedNotifier();

    public ModuleManagerActivity_()
    {
    }

    public static IntentBuilder intentBuilderFor(Fragment fragment)
    {
        return new IntentBuilder(fragment);
    }

    private void initSchoolEntity(Bundle bundle)
    {
        // Registration goes to whichever notifier is current, so this has to run while onCreate
        // has viewState installed.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        schoolEntity = SelectedSchoolEntity_.getInstance_(this);
    }

    /**
     * Non-generic, so that the AndroidAnnotations HasViews is satisfied.
     */
    @Override
    public View findViewById(int id)
    {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // findViewById returns null when the layout lacks an id; the checks below then skip
        // attaching that view's listener.
        backButton = hasViews.findViewById(R.id.left_btn);
        titleView = (TextView)hasViews.findViewById(R.id.title_tv);
        dragSortListView = (DragSortListView)hasViews.findViewById(R.id.dragSortListView);
        if(backButton != null)
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    goBack();
                }
            });
        if(dragSortListView != null)
            dragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The item is read from the adapter at the clicked position, and the drop
                    // listener keeps the adapter's items in step with the reordered list.
                    openModule((HomeModuleEntity)parent.getAdapter().getItem(position));
                }
            });
        // initView runs last because it uses all three view fields and the adapter it builds needs
        // dragSortListView.
        initView();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The order matters: install viewState, register and load the school entity, run the
        // parent onCreate, restore the previous notifier, and only then set the layout.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewState);
        initSchoolEntity(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call reaches onViewChanged through viewState, so the views are bound and initView
        // runs at this point.
        setContentView(R.layout.activity_modulemanager);
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        viewState.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewState.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        viewState.notifyViewChanged(this);
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment supportFragment;
        private android.app.Fragment nativeFragment;

        public IntentBuilder(Fragment fragment)
        {
            // The fragment's activity is used as the Context, so the fragment has to be attached
            // when the builder is made.
            super(fragment.getActivity(), ModuleManagerActivity_.class);
            supportFragment = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Tries the support fragment first, then the native fragment, then the Context, so the
			// result goes to whichever caller is set.
			if (supportFragment != null) {
			    supportFragment.startActivityForResult(intent, requestCode);
			} else if (nativeFragment != null) {
			    // Only API 16 and above has the overload that accepts the options Bundle.
			    if (Build.VERSION.SDK_INT >= 16) {
			        nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
			    } else {
			        nativeFragment.startActivityForResult(intent, requestCode);
			    }

			} else {
			    if (context instanceof Activity) {
					ActivityCompat.startActivityForResult(((Activity)context), intent, requestCode, lastOptions);
			    } else {
			        if (Build.VERSION.SDK_INT >= 16) {
			            // A Context that is not an Activity cannot receive a result, so the
			            // request code is dropped and a plain start is used.
			            context.startActivity(intent, lastOptions);
			        } else {
			            context.startActivity(intent);
			        }

			    }

			}
			// The returned starter wraps the same Context used to launch.
			return new PostActivityStarter(context);
		}

    }
}
