/*
 * Subclass of MineFragment that supplies its dependencies, layout, view binding and background
 * threading. onCreate injects the user entity and ServerDao while this class's notifier is
 * installed, and onCreateView keeps the inflated fragment_mine root. onViewCreated then notifies,
 * which runs onViewChanged: it binds views, attaches click listeners and ends with initTitle.
 * requestUserInfo is moved onto a background task, onActivityResult routes request codes 1 and 2
 * to the parent's handlers, and onDestroyView clears the view fields.
 */
package com.renranor.asforum.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renranor.asforum.R;
import com.renranor.asforum.entities.SingletonUserInfoEntity;
import com.renranor.asforum.server.ServerDao_;
import com.zhl.library.widget.RoundImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineFragment_
    extends MineFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; findViewById searches only this view and returns null after
     * onDestroyView clears it.
     */
    private View contentView_;
    /**
     * Notifier whose listeners run when views are ready; this fragment registers itself on it
     * during injection.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        // Registers with the current notifier, which onCreate has just set to
        // onViewChangedNotifier_, so this must run between the two replaceNotifier calls.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is usable here because onCreate runs after the fragment is attached.
        userInfo = SingletonUserInfoEntity.getInstance(getActivity());
        serverDao = ServerDao_.getInstance_(getActivity());
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Each lookup goes through findViewById below, so an id missing from the layout yields
        // null and its listener is skipped.
        headimg = ((RoundImageView) finder.findViewById(R.id.headimg));
        title_tv = ((TextView) finder.findViewById(R.id.title_tv));
        name_tv = ((TextView) finder.findViewById(R.id.name_tv));
        login_btn = ((TextView) finder.findViewById(R.id.login_btn));
        level_tv = ((TextView) finder.findViewById(R.id.level_tv));
        name_layout = ((LinearLayout) finder.findViewById(R.id.name_layout));
        View view = finder.findViewById(R.id.post_layout);
        View view2 = finder.findViewById(R.id.point_layout);
        View view3 = finder.findViewById(R.id.goods_layout);
        View view4 = finder.findViewById(R.id.friend_layout);
        View view5 = finder.findViewById(R.id.message_layout);
        View view6 = finder.findViewById(R.id.setting_layout);
        if (login_btn!= null) {
            login_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.startLogin();
                }

            }
            );
        }
        if (headimg!= null) {
            headimg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.openPersonalInfo();
                }

            }
            );
        }
        if (name_tv!= null) {
            name_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.name_tv();
                }

            }
            );
        }
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.post_layout();
                }

            }
            );
        }
        if (view2!= null) {
            view2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.point_layout();
                }

            }
            );
        }
        if (view3!= null) {
            view3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.goods_layout();
                }

            }
            );
        }
        if (view4!= null) {
            view4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.friend_layout();
                }

            }
            );
        }
        if (view5!= null) {
            view5.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.message_layout();
                }

            }
            );
        }
        if (view6!= null) {
            view6.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MineFragment_.this.setting_layout();
                }

            }
            );
        }
        // Runs last, after every view is bound, and sets ready, which lets setUserVisibleHint
        // start GetInfo.
        initTitle();
    }

    @Override
    void requestUserInfo() {
        // Runs the parent's request off the main thread under the id listuserinfo with no delay;
        // the reply reaches serverDaoRequestListener, which posts it to the main-thread handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("listuserinfo", 0L, "") {


            @Override
            public void execute() {
            try {
                MineFragment_.super.requestUserInfo();
            } catch (Throwable e) {
                // Any Throwable from the request is passed to the default uncaught-exception
                // handler with the worker thread.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
            }

        }
        );
    }

    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs first. Then request code 1 (login) and 2 (entry screens) are
        // dispatched, and any other code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1 :
                handleLoginResult(resultCode, data);
                break;
            case  2 :
                handleProfileResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so registration during injection
        // reaches only this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class is kept. fragment_mine is inflated only when it is null, with
        // attachToRoot false because the fragment framework attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references releases the old view tree while the fragment lives on; they are
        // bound again on the next onViewCreated.
        contentView_ = null;
        headimg = null;
        title_tv = null;
        name_tv = null;
        login_btn = null;
        level_tv = null;
        name_layout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the finder, after onCreateView has set
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

}
