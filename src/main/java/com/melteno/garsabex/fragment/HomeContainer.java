/*
 * Home page fragment that hands view creation and reloading to a HomeContainerPresenter supplied
 * through setPresenter; without one, onCreateView returns null and the reconnect hooks do nothing.
 * setEmptyView turns a HomeBean's code into a status view through getErrorView and passes it to
 * the presenter. Each resume also passes this fragment to the wake-up listener. The active flag
 * and home index are plain state kept for callers, and the deprecated fields and methods manage a
 * bottom row view.
 */
package com.melteno.garsabex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.module.connection.parser.HomeBean;
import com.melteno.garsabex.module.factory.AbstractViewWorkshop;
import com.melteno.garsabex.module.factory.MartShowFactory;
import com.melteno.garsabex.presenter.HomeContainerPresenter;
import com.melteno.garsabex.view.HomePagerAdapter;

public class HomeContainer extends BaseFragment {
    /**
     * Only callers set and read this flag; nothing here changes it.
     */
    private boolean isActive = false;
    private HomeContainerPresenter mContainerPresenter;
    private HomePagerAdapter.WakeUpListener mWakeUpListener;
    private int mHomeIndex;


    @Deprecated
    private MartShowRow bottomRow;
    @Deprecated
    private View bottomView;
    @Deprecated
    private ViewGroup homeContainer;

    /**
     * Error views from getErrorView are shifted up by the home title layout height.
     */
    @Override
    public int getTitleBarHeight() {
        return getResources().getDimensionPixelSize(R.dimen.home_title_layout_height);
    }

    public static HomeContainer instance() {
        HomeContainer fragment = new HomeContainer();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setPresenter(HomeContainerPresenter presenter) {
        this.mContainerPresenter = presenter;
    }

    public void setWakeUpListener(HomePagerAdapter.WakeUpListener listener) {
        this.mWakeUpListener = listener;
    }

    public HomeContainerPresenter getPresenter() {
        return mContainerPresenter;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getHomeIndex() {
        return mHomeIndex;
    }

    public void setHomeIndex(int mHomeIndex) {
        this.mHomeIndex = mHomeIndex;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setPresenter must be called before the view is created, since the presenter builds the
        // whole view.
        return mContainerPresenter != null ?
                mContainerPresenter.onCreateView(inflater, container, savedInstanceState) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContainerPresenter != null) {
            mContainerPresenter.containerResume();
        }
        if (mWakeUpListener != null) {
            // Runs on every resume, after the presenter has resumed.
            mWakeUpListener.wakeUp(this);
        }
    }

    public void setEmptyView(HomeBean homeBean) {
        if (mContainerPresenter != null) {
            // A null bean clears the empty view; otherwise the bean's code chooses the status
            // layout.
            if (homeBean == null) {
                mContainerPresenter.setEmptyView(null);
            } else {
                View errorView = getErrorView(homeBean.getCodeBean());
                mContainerPresenter.setEmptyView(errorView);
            }
        }
    }

    @Override
    public void onReconnectNetwork() {
        if (mContainerPresenter != null) {
            // Network and server retries take different presenter paths: reconnecting versus
            // restarting the loader.
            mContainerPresenter.reConnectNetwork();
        }
    }

    @Override
    public void onReconnectServer() {
        if (mContainerPresenter != null) {
            mContainerPresenter.containerStartLoader();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the deprecated view references so that they are not kept once the fragment is
        // destroyed.
        homeContainer = null;
        bottomView = null;
        bottomRow = null;
    }

    @Deprecated
    private void addBottomAdv() {
        View bottomView = getBottomView();
        if (bottomView != null && homeContainer != null) {
            // With no row the view is removed; otherwise it is first detached from any parent,
            // since a View can have only one parent and addView throws if it already has one.
            if (bottomRow == null) {
                homeContainer.removeView(bottomView);
            } else {
                if (bottomView.getParent() != null) {
                    ((ViewGroup) bottomView.getParent()).removeView(bottomView);
                }
                homeContainer.addView(bottomView);
            }
        }
    }

    @Deprecated
    private void removeBottomAdv() {
        View view = getBottomView();
        if (bottomView != null && homeContainer != null) {
            homeContainer.removeView(view);
        }
        bottomView = null;
        bottomRow = null;
    }

    @Deprecated
    private View getBottomView() {
        if (bottomRow != null) {
            MartShowFactory martShowFactory = null;
            AbstractViewWorkshop workshop = martShowFactory.getWorkshop(bottomRow);
            bottomView = workshop.getView(bottomRow, bottomView);
        }

        return bottomView;
    }
}
