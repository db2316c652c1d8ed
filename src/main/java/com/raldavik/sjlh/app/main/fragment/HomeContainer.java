/*
 * Home page fragment that keeps little logic of its own. View creation, resume, the empty state
 * and both retry paths are passed to a HomeContainerPresenter, which must be set through
 * setPresenter before the view is created. The owner also stores this fragment's index and focus
 * flag here, and may set a WakeUpListener that is told on every resume, after the presenter. Error
 * views come from BaseFragment.getErrorView, shifted up by the home title height. The
 * bottom-advert members are deprecated.
 */
package com.raldavik.sjlh.app.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.connection.parser.ConnectionCode;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;
import com.raldavik.sjlh.app.main.module.factory.MartShowFactory;
import com.raldavik.sjlh.app.main.presenter.HomeContainerPresenter;
import com.raldavik.sjlh.app.main.view.HomePagerAdapter;

/**
 * Container of Home, delegates its view creation and reloading to a HomeContainerPresenter.
 */
public class HomeContainer extends BaseFragment
{
    @Deprecated
    private ViewGroup homeContainer;
    @Deprecated
    private View bottomView; /* addBottomAdv */
    @Deprecated
    private MartShowRow bottomRow;
    private HomeContainerPresenter mContainerPresenter;
    private int mHomeIndex; // index of Home in contain
    private boolean isActive = false; // is homePage focused by user
    private HomePagerAdapter.WakeUpListener mWakeUpListener;


    /**
     * Factory that attaches an empty argument Bundle; the caller still has to set the presenter
     * and the listener.
     */
    public static HomeContainer instance()
    {
        HomeContainer containerBean = new HomeContainer();
        Bundle args = new Bundle();
        containerBean.setArguments(args);
        return containerBean;
    }

    public void setPresenter(HomeContainerPresenter presenter)
    {
        mContainerPresenter = presenter;
    }

    public void setWakeUpListener(HomePagerAdapter.WakeUpListener listener)
    {
        mWakeUpListener = listener;
    }

    public HomeContainerPresenter getPresenter()
    {
        return mContainerPresenter;
    }

    public boolean isActive()
    {
        return isActive;
    }

    public void setActive(boolean active)
    {
        isActive = active;
    }

    public int getHomeIndex()
    {
        return mHomeIndex;
    }

    public void setHomeIndex(int index)
    {
        mHomeIndex = index;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = null;
        // Without a presenter no view is created, and the fragment shows no UI.
        if (mContainerPresenter != null)
        {
            view = mContainerPresenter.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The presenter resumes before the wake-up listener is told.
        if (mContainerPresenter != null)
        {
            mContainerPresenter.containerResume();
        }
        if (mWakeUpListener != null)
        {
            mWakeUpListener.wakeUp(this);
        }
    }

    /**
     * Convert HomeBean(ServerErrorCode) to localErrorCode to get view,
     * and set EmptyView
     *
     * @param homeBean
     */
    public void setEmptyView(HomeBean homeBean)
    {
        if (mContainerPresenter != null)
        {
            // A null bean clears the presenter's empty view. Otherwise the code becomes a state
            // view, which can itself be null if the fragment is detached or the bean carries no
            // code.
            if (homeBean == null)
            {
                mContainerPresenter.setEmptyView(null);
            } else
            {
                ConnectionCode codeBean = homeBean.getCodeBean();
                View view = getErrorView(codeBean);
                mContainerPresenter.setEmptyView(view);
            }
        }
    }

    /**
     * override method in Container part of BaseFragment
     */
    @Override
    public void onReconnectNetwork()
    {
        // Reached from the network-error retry button wired in BaseFragment.
        if (mContainerPresenter != null)
        {
            mContainerPresenter.reConnectNetwork();
        }
    }

    /**
     * override method in Container part of BaseFragment
     */
    @Override
    public void onReconnectServer()
    {
        // The service-error button ends here and restarts the presenter's loader.
        if (mContainerPresenter != null)
        {
            mContainerPresenter.containerStartLoader();
        }
    }

    @Override
    public int getTitleBarHeight()
    {
        // Error views are pulled up by this height, so their content starts that much higher.
        return getResources().getDimensionPixelSize(R.dimen.home_title_layout_height);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops the references to the deprecated bottom-advert view, container and row.
        homeContainer = null;
        bottomView = null;
        bottomRow = null;
    }

    @Deprecated
    private void addBottomAdv()
    {
        View bottomView = getBottomView();
        if (bottomView != null && homeContainer != null)
        {
            if (bottomRow == null)
            {
                homeContainer.removeView(bottomView);
            } else
            {
                // A view can have only one parent, so it is detached from any previous one before
                // being added.
                if (bottomView.getParent() != null)
                {
                    ((ViewGroup) bottomView.getParent()).removeView(bottomView);
                }
                homeContainer.addView(bottomView);
            }
        }
    }

    @Deprecated
    private void removeBottomAdv()
    {
        View bottomView = getBottomView();
        if (this.bottomView != null && homeContainer != null)
        {
            homeContainer.removeView(bottomView);
        }
        // Both fields are cleared even when nothing was removed.
        this.bottomView = null;
        this.bottomRow = null;
    }

    @Deprecated
    private View getBottomView()
    {

        if (bottomRow != null)
        {
            bottomView = ((MartShowFactory) null).getWorkshop(bottomRow).getView(bottomRow, bottomView);
        }
        return bottomView;
    }

}
