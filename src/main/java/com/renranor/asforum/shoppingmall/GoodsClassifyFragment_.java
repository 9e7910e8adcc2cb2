/*
 * Subclass that plugs GoodsClassifyFragment into the AndroidAnnotations lifecycle. onCreate reads
 * the classoneId argument and gets the shared ServerDao. onCreateView inflates the layout.
 * onViewCreated fires the notifier, whose onViewChanged binds the frame and grid, sets the item
 * click handler and calls initViews. loadData is overridden to run the parent's request as a
 * background task with id setClassifytwo, which the parent cancels in onDestroy. FragmentBuilder_
 * creates instances that carry the classoneId argument.
 */
package com.renranor.asforum.shoppingmall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.renranor.asforum.R;
import com.renranor.asforum.bean.ShoppingMallGridviewBean;
import com.renranor.asforum.server.ServerDao_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoodsClassifyFragment_
    extends GoodsClassifyFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent class does not supply a view itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_goodsclassify_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed while arguments are injected, so
        // registerOnViewChangedListener attaches this fragment to it. The previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields after the view is destroyed keeps them from outliving it;
        // findViewById then returns null.
        rootView = null;
        mainLayout = null;
        gridView = null;
    }

    @Override
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mainLayout = ((FrameLayout) hasViews.findViewById(R.id.goodsdetail_main));
        gridView = ((GridView) hasViews.findViewById(R.id.gridView));
        if (gridView!= null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each adapter item is cast to ShoppingMallGridviewBean and passed to
                    // openGoodsList.
                    openGoodsList(((ShoppingMallGridviewBean) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // Runs last because initViews uses mainLayout and gridView, which are bound above.
        initViews();
    }

    public static GoodsClassifyFragment_.FragmentBuilder_ builder() {
        return new GoodsClassifyFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectArguments(Bundle args_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadArguments();
        // The activity is passed in, but ServerDao_ keeps only its application context.
        serverDao = ServerDao_.getInstance_(getActivity());
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("classoneId")) {
                classOneId = args.getString("classoneId");
            }
        }
    }

    @Override
    void loadData() {
            // The task is tagged setClassifytwo with no delay and an empty serial, so the blocking
            // ServerDao call runs off the calling thread.
            BackgroundExecutor.execute(new BackgroundExecutor.Task("setClassifytwo", 0L, "") {


                @Override
                public void execute() {
                    try {
                        GoodsClassifyFragment_.super.loadData();
                    } catch (Throwable e) {
                        // Any Throwable from the request goes to the default uncaught-exception
                        // handler instead of being lost in the executor.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }

            }
            );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GoodsClassifyFragment_.FragmentBuilder_, GoodsClassifyFragment>
    {


        @Override
        public GoodsClassifyFragment build() {
            GoodsClassifyFragment_ fragment_ = new GoodsClassifyFragment_();
            // args holds what setClassOneId stored under classoneId, the key that loadArguments
            // reads back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public GoodsClassifyFragment_.FragmentBuilder_ setClassOneId(String classOneId) {
            args.putString("classoneId", classOneId);
            return this;
        }

    }

}
