/*
 * Extends HomeFragment with dependency injection, view binding and background threading. onCreate
 * swaps in this fragment's own OnViewChangedNotifier, injects helpers and data objects, then runs
 * the parent's onCreate. onCreateView keeps the root view that findViewById searches, and
 * onViewCreated fires the notifier, which calls onViewChanged to bind views and click handlers and
 * then initViews. The overridden request methods return at once and run the parent bodies on
 * BackgroundExecutor, and onDestroyView clears every bound view field.
 */
package com.renranor.asforum.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renranor.asforum.R;
import com.renranor.asforum.emoji.ChangeSchoolDialogHelper;
import com.renranor.asforum.emoji.ContextHelper;
import com.renranor.asforum.emoji.DelayedSignDialog;
import com.renranor.asforum.emoji.RotatingLoadingDialog;
import com.renranor.asforum.entities.SelectedSchoolEntity_;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_
  extends HomeFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * Null before onCreateView and after onDestroyView; findViewById then returns null.
   */
  private View rootView;
  /**
   * Receives this fragment's registration in onCreate and fires it from onViewCreated.
   */
  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  /**
   * Runs before super.onCreate, so the parent's onCreate already sees every injected field.
   */
  private void injectDependencies(Bundle savedInstanceState)
  {
    // Registers with whichever notifier is current, which onCreate has just set to viewNotifier.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.serverDao = ServerDao_.getInstance_(getActivity());
    this.userLocation = SingletonUserInfoEntity.getInstance(getActivity());
    this.loadingDialog = RotatingLoadingDialog.create(getActivity());
    this.scoreView = DelayedSignDialog.create(getActivity());
    this.locationHelper = ContextHelper.create(getActivity());
    this.selectedSchool = SelectedSchoolEntity_.getInstance_(getActivity());
    this.confirmDialog = ChangeSchoolDialogHelper.create(getActivity());
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Each lookup goes through this class's findViewById, so it searches rootView; an id absent
    // from the layout leaves the field null.
    this.headerLayout = ((LinearLayout)hasViews.findViewById(R.id.maincontain));
    this.bannerContainer = ((LinearLayout)hasViews.findViewById(R.id.layout_01));
    this.sectionContainer = ((LinearLayout)hasViews.findViewById(R.id.layout_02));
    this.rootFrame = ((FrameLayout)hasViews.findViewById(R.id.mainLayout));
    this.schoolNameView = ((TextView)hasViews.findViewById(R.id.title_tv));
    this.refreshScrollView = ((PullToRefreshScrollView)hasViews.findViewById(R.id.pullToRefreshScrollView));
    this.goodsTitle1 = ((TextView)hasViews.findViewById(R.id.title_one));
    this.goodsTitle2 = ((TextView)hasViews.findViewById(R.id.title_two));
    this.goodsTitle3 = ((TextView)hasViews.findViewById(R.id.title_three));
    this.goodsTitle4 = ((TextView)hasViews.findViewById(R.id.title_four));
    this.goodsTitle5 = ((TextView)hasViews.findViewById(R.id.title_five));
    this.goodsTitle6 = ((TextView)hasViews.findViewById(R.id.title_six));
    this.desc1View = ((TextView)hasViews.findViewById(R.id.des_one));
    this.desc2View = ((TextView)hasViews.findViewById(R.id.des_two));
    this.desc3View = ((TextView)hasViews.findViewById(R.id.des_three));
    this.desc4View = ((TextView)hasViews.findViewById(R.id.des_four));
    this.desc5View = ((TextView)hasViews.findViewById(R.id.des_five));
    this.desc6View = ((TextView)hasViews.findViewById(R.id.des_six));
    this.pic1View = ((ImageView)hasViews.findViewById(R.id.img_one));
    this.pic2View = ((ImageView)hasViews.findViewById(R.id.img_two));
    this.pic3View = ((ImageView)hasViews.findViewById(R.id.img_three));
    this.pic4View = ((ImageView)hasViews.findViewById(R.id.img_four));
    this.pic5View = ((ImageView)hasViews.findViewById(R.id.img_five));
    this.pic6View = ((ImageView)hasViews.findViewById(R.id.img_six));
    // These nine views are not stored; they are looked up only to receive click handlers.
    View view1 = hasViews.findViewById(R.id.campus_layout);
    View view2 = hasViews.findViewById(R.id.left_btn);
    View view3 = hasViews.findViewById(R.id.right_btn);
    View view4 = hasViews.findViewById(R.id.layout_one);
    View view5 = hasViews.findViewById(R.id.layout_two);
    View view6 = hasViews.findViewById(R.id.layout_three);
    View view7 = hasViews.findViewById(R.id.layout_four);
    View view8 = hasViews.findViewById(R.id.layout_five);
    View view9 = hasViews.findViewById(R.id.layout_six);
    // A null check per view lets a layout without one of these ids skip its handler instead of
    // throwing.
    if (view1 != null)
      view1.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          HomeFragment_.this.openSchoolSelect();
        }
      });
    if (view2 != null)
      view2.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          HomeFragment_.this.openSearch();
        }
      });
    if (view3 != null)
      view3.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          HomeFragment_.this.onSignClick();
        }
      });
    if (view4 != null)
      view4.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          HomeFragment_.this.openGoodsList1();
        }
      });
    if (view5 != null)
      view5.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          HomeFragment_.this.openGoodsList2();
        }
      });
    if (view6 != null)
      view6.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          HomeFragment_.this.openGoodsList3();
        }
      });
    if (view7 != null)
      view7.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          HomeFragment_.this.openGoodsList4();
        }
      });
    if (view8 != null)
      view8.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          HomeFragment_.this.openGoodsList5();
        }
      });
    if (view9 != null)
      view9.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          HomeFragment_.this.openGoodsList6();
        }
      });
    // Runs last, after every field and click handler is bound, so initViews can use them.
    initViews();
  }

  /**
   * Returns at once; the parent body runs on BackgroundExecutor under task id "LunBo" with no
   * delay, so it no longer runs on the caller's thread.
   */
  @Override
  void recordBannerClick(final String bannerId)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("LunBo", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          HomeFragment_.super.recordBannerClick(bannerId);
          return;
        }
        catch (Throwable e)
        {
          // Any Throwable, Errors included, goes to the default uncaught-exception handler along
          // with the worker thread, rather than staying inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Uses the same hand-off as recordBannerClick, under task id "getBannerlist"; each override uses
   * its own task id.
   */
  @Override
  void requestScrollPics()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("getBannerlist", 0L, "")
    {
    	
      @Override
      public void execute()
      {
    	  
        try
        {
          HomeFragment_.super.requestScrollPics();
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        
      }
    });
  }

  /**
   * Runs the parent's goods-category request on the background executor as task "getjingpindate",
   * so its results arrive after this call returns.
   */
  @Override
  void requestGoodsCategory()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("getjingpindate", 0L, "")
    {
    	
      @Override
      public void execute()
      {
    	
        try
        {
          HomeFragment_.super.requestGoodsCategory();
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public View findViewById(int id)
  {
    // Returning null rather than throwing lets the binding code and its null checks cope when no
    // view exists.
    if (this.rootView == null)
    {
      return null;
    }
    return this.rootView.findViewById(id);
  }

  /**
   * Runs the parent's automatic school choice as task "AutoChoiceSchool" on the background
   * executor, with failures routed as in the other overrides.
   */
  @Override
  void requestAutoChoiceSchool()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("AutoChoiceSchool", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          HomeFragment_.super.requestAutoChoiceSchool();
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * The plate list and web link requests (tasks "GetPlateList" and "WebLink") follow the same
   * pattern, so their results arrive after the calling method has returned.
   */
  @Override
  void requestPlateList()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("GetPlateList", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          HomeFragment_.super.requestPlateList();
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void requestWebLinks()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("WebLink", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          HomeFragment_.super.requestWebLinks();
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Every code first reaches the parent. Code 1 goes to onSchoolSelected, code 2 matches an
    // empty case and falls out of the switch to onLoginResult, and any other code returns at the
    // default. For example, requestCode 2 skips both returns and reaches the last line.
    switch (requestCode)
    {
    default:
      return;
    case 1:
      onSchoolSelected(resultCode, data);
      return;
    case 2:
    }
    onLoginResult(resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // replaceNotifier returns the notifier it displaced, which is restored after super.onCreate,
    // so registrations made during this onCreate land only in viewNotifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The parent may supply its own view; only when it returns null is fragment_home inflated,
    // unattached because the fragment manager adds the view to the container.
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView == null)
      this.rootView = inflater.inflate(R.layout.fragment_home, container, false);
    return this.rootView;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Nulling after super means the fragment no longer holds the old hierarchy's views; the next
    // onCreateView and onViewCreated rebind every field, and background work finishing in between
    // sees nulls.
    this.rootView = null;
    this.headerLayout = null;
    this.bannerContainer = null;
    this.sectionContainer = null;
    this.rootFrame = null;
    this.schoolNameView = null;
    this.refreshScrollView = null;
    this.goodsTitle1 = null;
    this.goodsTitle2 = null;
    this.goodsTitle3 = null;
    this.goodsTitle4 = null;
    this.goodsTitle5 = null;
    this.goodsTitle6 = null;
    this.desc1View = null;
    this.desc2View = null;
    this.desc3View = null;
    this.desc4View = null;
    this.desc5View = null;
    this.desc6View = null;
    this.pic1View = null;
    this.pic2View = null;
    this.pic3View = null;
    this.pic4View = null;
    this.pic5View = null;
    this.pic6View = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Called after super, so the parent's onViewCreated runs with the view fields still unbound;
    // it then calls onViewChanged on each listener registered with viewNotifier, which here is
    // this fragment.
    this.viewNotifier.notifyViewChanged(this);
  }

  /**
   * Runs the parent's sign request off the caller's thread as task "getIntegrail", reporting
   * failures the same way as the other request overrides.
   */
  @Override
  void requestSign()
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("getIntegrail", 0L, "")
    {
    	
      @Override
      public void execute()
      {
       
        try
        {
          HomeFragment_.super.requestSign();
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
