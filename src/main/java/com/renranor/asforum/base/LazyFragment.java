/*
 * Fragment that loads its data only once it becomes visible to the user. setUserVisibleHint
 * records visibility, and when visible, prepared and needLoad all hold, it clears needLoad and
 * calls onVisible, which runs lazyLoad. This class never sets prepared itself, so a subclass has
 * to set it for lazyLoad to run.
 */
package com.renranor.asforum.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class LazyFragment extends Fragment{

    protected Activity activity;
    protected boolean visible;
    protected boolean prepared;
    protected boolean needLoad = true;


    /**
     * 可见时调用，执行懒加载
     */
    protected void onVisible() {
        lazyLoad();
    }

    /**
     * 懒加载数据
     */
    protected abstract void lazyLoad();

    /**
     * 不可见时调用
     */
    protected void onHidden() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            visible = true;

            if (prepared && needLoad) {
                needLoad = false;
                onVisible();
            }
        } else {
            visible = false;
            onHidden();
        }
    }
}
