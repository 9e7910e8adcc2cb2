/*
 * Connects FolderDetailActivity to its views, services and launch extras, and moves its network
 * calls off the main thread. onCreate first installs this instance's view notifier. It then
 * injects the server DAO, user info, loading dialog and intent extras before the superclass
 * onCreate runs, restores the previous notifier and sets the layout. Setting the layout fires
 * onViewChanged, which binds each view field, attaches click handlers and calls initViews last.
 * The static builder writes the document bean or id into the launch intent, and bindFiles reads
 * them back under the same keys.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.bean.DocumentBean;
import com.renranor.asforum.bean.FileBean;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.NoScrollListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FolderDetailActivity_ extends FolderDetailActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Holds the listeners registered during injectDependencies; each setContentView overload fires
   * it, so onViewChanged runs only once a layout exists.
   */
  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  /**
   * Starting point for opening this screen: extras added through the returned builder are read by
   * bindFiles when the activity is created.
   */
  public static FolderDetailIntentBuilder builder(Context context)
  {
    return new FolderDetailIntentBuilder(context);
  }

  /**
   * Must run while this instance's notifier is installed, so the registration on the first line
   * attaches the activity to its own notifier. The extras are read here so that document and
   * extraText are already set when the superclass onCreate runs.
   */
  private void injectDependencies(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.serverDao = ServerDao_.getInstance_(this);
    this.userInfo = SingletonUserInfoEntity.getInstance(this);
    this.loadingDialog = RotatingLoadingDialog.create(this);
    bindFiles();
  }

  /**
   * A key that is absent leaves its field unchanged, so a later setIntent whose intent lacks
   * documentid keeps the earlier extraText.
   */
  private void bindFiles()
  {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.containsKey("documentBean")) {
        this.document = ((DocumentBean)extras.getSerializable("documentBean"));
      }
      if (extras.containsKey("documentid"))
        this.extraText = extras.getString("documentid");
    }
  }

  // Runs the superclass request on a background thread
  @Override
  void submitComment(final String parentId, final String replyUserId, final String content)
  {
    // Queued with no delay; the caller gets control back at once while the superclass request runs
    // on an executor thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("PublishComment", 0L, "") {
      @Override
      public void execute() {
        try {
          FolderDetailActivity_.super.submitComment(parentId, replyUserId, content);
        } catch (Throwable localThrowable) {
          // Any throwable goes to the default uncaught-exception handler, as it would on an
          // ordinary thread, rather than stopping silently inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // findViewById yields null for an id the layout lacks, which is why each listener below is
    // attached only behind a null check.
    this.popupAnchor = ((FrameLayout)hasViews.findViewById(R.id.mainLayout));
    this.titleView = ((TextView)hasViews.findViewById(R.id.question_tv));
    this.contentView = ((TextView)hasViews.findViewById(R.id.content_tv));
    this.richContentView = ((TextView)hasViews.findViewById(R.id.content_tv2));
    this.timeView = ((TextView)hasViews.findViewById(R.id.time_tv));
    this.nameView = ((TextView)hasViews.findViewById(R.id.name_tv));
    this.headImage = ((ImageView)hasViews.findViewById(R.id.headimg));
    this.richLayout = ((LinearLayout)hasViews.findViewById(R.id.layout_01));
    this.plainLayout = ((LinearLayout)hasViews.findViewById(R.id.layout_02));
    this.fileLayout = ((LinearLayout)hasViews.findViewById(R.id.layout_03));
    this.picLayout = ((LinearLayout)hasViews.findViewById(R.id.loadpic_layout));
    this.fileList = ((NoScrollListView)hasViews.findViewById(R.id.noScrollListView));
    this.refreshView = ((PullToRefreshScrollView)hasViews.findViewById(R.id.pullToRefreshScrollView));
    this.commentEdit = ((EditText)hasViews.findViewById(R.id.comment_edt));
    this.hintView = ((TextView)hasViews.findViewById(R.id.evalut));
    this.bottomLayout = ((LinearLayout)hasViews.findViewById(R.id.edt_layout));
    this.commentList = ((NoScrollListView)hasViews.findViewById(R.id.nolistview));
    View leftBtn = hasViews.findViewById(R.id.left_btn);
    View downloadBtn = hasViews.findViewById(R.id.download_btn);
    if (this.hintView != null) {
      this.hintView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FolderDetailActivity_.this.openNewComment();
        }
      });
    }
    if (leftBtn != null) {
      leftBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FolderDetailActivity_.this.closePage();
        }
      });
    }
    if (downloadBtn != null) {
      downloadBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FolderDetailActivity_.this.showDocumentFragment();
        }
      });
    }
    if (this.fileList != null) {
      this.fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
          // Expects the list adapter to hold FileBean items; the item at the tapped position is
          // cast and passed to recordFileView.
          FolderDetailActivity_.this.recordFileView((FileBean)parent.getAdapter().getItem(position));
        }
      });
    }
    // Called last so the superclass setup finds every view field already bound.
    initViews();
  }

  @Override
  void requestFileRecord()
  {
    // Same background dispatch as submitComment, under the task id DossierRecord.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("DossierRecord", 0L, "") {
      @Override
      public void execute() {
        try {
          FolderDetailActivity_.super.requestFileRecord();
        } catch (Throwable localThrowable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  void requestComments()
  {
    // Same background dispatch, under the task id NoteComment.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("NoteComment", 0L, "")
    {
      @Override
      public void execute() {
        try {
          FolderDetailActivity_.super.requestComments();
        } catch (Throwable localThrowable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 2 gets extra handling: a result for code 2 goes to onPickResult with its
    // result code and data, and every other code gets just the superclass handling.
    switch (requestCode) {
    case 2:
      onPickResult(resultCode, data);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Makes this activity's notifier current while injection runs, so the listener registration
    // lands on it; the notifier it replaces is kept for restoring.
    OnViewChangedNotifier previousNotifer = OnViewChangedNotifier.replaceNotifier(this.notifier);
    injectDependencies(savedInstanceState);
    // The superclass onCreate sees serverDao, userInfo, loadingDialog and the extras already
    // assigned.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifer);
    // Views are bound here, after the previous notifier is back; the setContentView override below
    // triggers onViewChanged.
    setContentView(R.layout.activity_folderdetail);
  }

  @Override
  public void setContentView(int layoutResID)
  {
    // All three overloads notify, so every call rebinds the view fields and runs initViews again.
    super.setContentView(layoutResID);
    this.notifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.notifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.notifier.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // Re-reads the extras from the new intent so that document and extraText follow it.
    bindFiles();
  }

  /**
   * Writes the extras under the keys documentBean and documentid that bindFiles looks for.
   */
  public static class FolderDetailIntentBuilder extends ActivityIntentBuilder<FolderDetailIntentBuilder> {
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public FolderDetailIntentBuilder(Context context) {
      super(context, FolderDetailActivity_.class);
    }

    public FolderDetailIntentBuilder withDocumentBean(DocumentBean document) {
      return super.extra("documentBean", document);
    }

    public FolderDetailIntentBuilder withDocumentId(String documentid) {
      return super.extra("documentid", documentid);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Starts through the first route available: support fragment, then platform fragment, then
      // an Activity context. A result comes back only on these routes; any other Context falls
      // back to plain startActivity. The options bundle goes to the platform overloads only on API
      // 16 and later, where those overloads exist.
      if (this.supportFragment != null) {
        this.supportFragment.startActivityForResult(this.intent, requestCode);
      } else if (this.fragment != null) {
        if (Build.VERSION.SDK_INT >= 16)
          this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
        else
          this.fragment.startActivityForResult(this.intent, requestCode);
      }
      else if ((this.context instanceof Activity))
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      else if (Build.VERSION.SDK_INT >= 16)
        this.context.startActivity(this.intent, this.lastOptions);
      else {
        this.context.startActivity(this.intent);
      }

      // Returned so the caller can chain a transition on the same context.
      return new PostActivityStarter(this.context);
    }
  }
}
