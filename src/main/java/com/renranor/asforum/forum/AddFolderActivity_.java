/*
 * Extends AddFolderActivity to fill its fields with dependencies and views, attach click handlers
 * and move the dossier upload onto a background thread. onCreate swaps in its own
 * OnViewChangedNotifier, then injects the loading dialog, DAO, user and school singletons and
 * reads the intent extras, all before the parent's onCreate runs. It then restores the previous
 * notifier and sets the layout. Each setContentView override fires the notifier, which calls
 * onViewChanged to look up views, bind listeners and finally call initViews. The nested builder
 * assembles the launching intent with the group list and section id extras.
 */
package com.renranor.asforum.forum;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.DocumentGroupBean;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollGridView;
import com.zhl.library.widget.NoScrollListView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddFolderActivity_ extends AddFolderActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Launching through this builder puts the extras under the same keys, "groupList" and
     * "section_id", that initGroupSpinner reads back.
     */
    public static AddFolderIntentBuilder intentBuilder(Context context)
    {
        return new AddFolderIntentBuilder(context);
    }

    /**
     * Registering here, while viewHelper is the current notifier, is what attaches this activity
     * to viewHelper so later setContentView calls reach onViewChanged; the bundle argument is not
     * used.
     */
    private void injectDependencies(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        progress = RotatingLoadingDialog.create(this);
        serverDao = ServerDao_.getInstance_(this);
        userInfo = SingletonUserInfoEntity.getInstance(this);
        selectedSchool = SelectedSchoolEntity_.getInstance_(this);
        initGroupSpinner();
    }

    /**
     * Each key is copied only when present in the extras, so a missing key leaves groups or
     * sectionId unchanged. setIntent calls this again so a replacement intent refreshes both.
     */
    private void initGroupSpinner()
    {
        Object obj = getIntent().getExtras();
        if(obj != null)
        {
            if(((Bundle) (obj)).containsKey("groupList"))
                groups = (ArrayList)((Bundle) (obj)).getSerializable("groupList");
            if(((Bundle) (obj)).containsKey("section_id"))
                sectionId = ((Bundle) (obj)).getString("section_id");
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Fields are assigned even when a view is absent from the layout, so they may be null;
        // only the listeners below are guarded.
        imageGrid = (NoScrollGridView)hasViews.findViewById(R.id.nogridview);
        contentEdit = (EditText)hasViews.findViewById(R.id.edt_content);
        titleEdit = (EditText)hasViews.findViewById(R.id.edt_title);
        groupSpinner = (Spinner)hasViews.findViewById(R.id.spinner_type);
        childSpinner = (Spinner)hasViews.findViewById(R.id.spinner_childtype);
        fileButton = hasViews.findViewById(R.id.add_btn);
        fileList = (NoScrollListView)hasViews.findViewById(R.id.noScrollListView);
        View view = hasViews.findViewById(R.id.left_btn);
        View view1 = hasViews.findViewById(R.id.submit);
        if(fileButton != null)
            fileButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                    pickFile();
                }

            }
);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                    closeActivity();
                }

            }
);
        if(view1 != null)
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                    submitDossier();
                }

            }
);
        // Runs after every view field has been assigned so initViews can use them.
        initViews();
    }

    @Override
    void uploadDossier()
    {
        // The parent's upload body runs on BackgroundExecutor under the id "UpdateDossier", so the
        // caller returns at once; any throwable is forwarded to the thread's default uncaught
        // exception handler rather than dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("UpdateDossier", 0L, "") {

            @Override
            public void execute()
            {
                try
                {
                    AddFolderActivity_.super.uploadDossier();
                    return;
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // The request code picks the handler, 2 for onImagePicked and 4 for onFilePicked, each
        // getting the raw result code and data; other codes are ignored after super has seen them.
        switch(i)
        {
        case 2:
            onImagePicked(j, intent);
            break;
        case 4:
            onFilePicked(j, intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Order matters: the notifier is swapped before injection so registration lands on
        // viewHelper, restored after the parent's onCreate so the global notifier is left as
        // found, and the layout is set last so views bind after dependencies exist.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_addfolder);
    }

    @Override
    public void setContentView(int i)
    {
        // Every overload notifies viewHelper, so views are rebound whichever overload is used,
        // including calls made by the parent.
        super.setContentView(i);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        initGroupSpinner();
    }

    /**
     * Initialised with the instance, so it already exists when onCreate swaps it in.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public static class AddFolderIntentBuilder extends ActivityIntentBuilder<AddFolderIntentBuilder>
    {

        @Override
        public PostActivityStarter startForResult(int i)
        {
            // Starts from the support fragment, then the framework fragment, then an Activity
            // context for a result; a plain Context can only startActivity, so no result comes
            // back. The options bundle is passed only on API 16 and later, where the Bundle-taking
            // overloads exist.
            if(supportFragment != null)
                supportFragment.startActivityForResult(intent, i);
            else
            if(fragment != null)
            {
                if(android.os.Build.VERSION.SDK_INT >= 16)
                    fragment.startActivityForResult(intent, i, lastOptions);
                else
                    fragment.startActivityForResult(intent, i);
            } else
            if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            else
            if(android.os.Build.VERSION.SDK_INT >= 16)
                context.startActivity(intent, lastOptions);
            else
                context.startActivity(intent);
            return new PostActivityStarter(context);
        }

        public AddFolderIntentBuilder withGroupList(ArrayList<DocumentGroupBean> arraylist)
        {
            // Stored under "groupList", the key initGroupSpinner checks.
            return super.extra("groupList", arraylist);
        }

        public AddFolderIntentBuilder withSectionId(String s)
        {
            // Stored under "section_id", which initGroupSpinner copies into sectionId.
            return super.extra("section_id", s);
        }

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AddFolderIntentBuilder(Context context)
        {
            super(context, AddFolderActivity_.class);
        }
    }

}
