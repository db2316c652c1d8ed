/*
 * A FragmentPagerAdapter with a single page whose fragment is a HomeContainer keyed by a 1-based
 * home index, equal to position + 1. getItem reuses a cached container with that index or builds
 * one with a new HomeContainerPresenter; destroyItem destroys and drops every cached match. The
 * remaining methods fan HomeBean data, refresh completion, content clearing, empty views and
 * resume out to the cached containers, chosen by index, isIndexAll or matchIndex. The wake-up
 * listener is handed to each container and cleared on destroy.
 */
package com.melteno.garsabex.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.melteno.garsabex.R;
import com.melteno.garsabex.fragment.HomeContainer;
import com.melteno.garsabex.module.connection.parser.HomeBean;
import com.melteno.garsabex.presenter.HomeContainerPresenter;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter{

    /**
     * Cache of live containers. Entries are added by getItem and removed by destroyItem or
     * onHomeDestroy.
     */
    private List<HomeContainer> mHomeContainers = new ArrayList<>();

    private Context mContext;
    private String[] mTabTitle;
    private WakeUpListener mWakeUpListener;

    public HomePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.mContext = context;
        // Titles are read by position in getPageTitle.
        mTabTitle = context.getResources().getStringArray(R.array.tab_host_home);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Pager positions are 0-based and home indexes 1-based: position 0 maps to index 1.
        int index = position + 1;
        for (HomeContainer homeContainer : mHomeContainers){
            if (homeContainer != null && homeContainer.getHomeIndex() == index){
                // A reused container gets the current listener, in case it changed since the
                // container was created.
                homeContainer.setWakeUpListener(mWakeUpListener);
                return homeContainer;
            }
        }
        HomeContainer container = HomeContainer.instance();
        HomeContainerPresenter homeContainerPresenter = new HomeContainerPresenter(mContext);
        homeContainerPresenter.setHomePosition(index);
        container.setPresenter(homeContainerPresenter);
        container.setHomeIndex(index);
        container.setWakeUpListener(mWakeUpListener);
        // New containers are cached so later calls reuse them and the fan-out methods reach them.
        mHomeContainers.add(container);
        return container;
    }

    @Override
    public int getCount() {
        // Only one page exists, so the pager asks getItem and getPageTitle for position 0 only.
        return 1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,Object object) {
        super.destroyItem(container, position, object);
        int size = mHomeContainers.size();
        int index = position + 1;
        // Iterating backwards lets remove(i) run without skipping entries; every container
        // matching the index is destroyed, duplicates included.
        for (int i = size - 1; i >= 0; i--) {
            HomeContainer homeContainer = mHomeContainers.get(i);
            if (homeContainer != null && homeContainer.getHomeIndex() == index){
                homeContainer.setWakeUpListener(null);
                HomeContainerPresenter presenter = homeContainer.getPresenter();
                if (presenter != null) {
                    presenter.onDestroy();
                }
                mHomeContainers.remove(i);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position){
        return mTabTitle[position];
    }

    public void setWakeUpListener(WakeUpListener listener){
        this.mWakeUpListener = listener;
    }

    public void onBindHomeInfo(HomeBean homeBean) {
        for (HomeContainer homeContainer : mHomeContainers){
            // No null checks here: homeBean and each cached presenter must be non-null.
            if (homeContainer.getHomeIndex() == homeBean.getHomePosition() || homeBean.isIndexAll()){
                HomeContainerPresenter presenter = homeContainer.getPresenter();
                presenter.onBindHomeInfo(homeBean);
            }
        }
    }

    public void clearContent(HomeBean homeBean){
        for (HomeContainer homeContainer : mHomeContainers){
            HomeContainerPresenter presenter = homeContainer.getPresenter();
            // A null bean clears every cached container; otherwise only the containers that
            // matchIndex accepts are cleared.
            if (homeBean != null) {
                if (homeBean.matchIndex(homeContainer.getHomeIndex())) {
                    presenter.clearHomeContent();
                }
            }else{
                presenter.clearHomeContent();
            }
        }
    }

    public void setEmptyView(HomeBean homeBean){
        for (HomeContainer homeContainer : mHomeContainers){
            if (homeBean != null) {
                if (homeBean.matchIndex(homeContainer.getHomeIndex())) {
                    homeContainer.setEmptyView(homeBean);
                }
            }else{
                // A null bean is passed on to every container as is.
                homeContainer.setEmptyView(homeBean);
            }
        }
    }

    public void onRefreshFinish(HomeBean homeBean) {
        for (HomeContainer homeContainer : mHomeContainers){
            if (homeContainer.getHomeIndex() == homeBean.getHomePosition() || homeBean.isIndexAll()){
                HomeContainerPresenter presenter = homeContainer.getPresenter();
                presenter.refreshFinish();
            }
        }
    }

    public void onHomeResume() {
        for (HomeContainer homeContainer : mHomeContainers){
            HomeContainerPresenter presenter = homeContainer.getPresenter();
            presenter.containerResume();
        }
    }

    public void onHomeDestroy() {
        // Drops the adapter's listener, destroys every presenter and empties the cache, so a later
        // getItem builds fresh containers.
        setWakeUpListener(null);
        for (HomeContainer homeContainer : mHomeContainers){
            homeContainer.setWakeUpListener(null);
            HomeContainerPresenter presenter = homeContainer.getPresenter();
            if (presenter != null) {
                presenter.onDestroy();
            }
        }
        mHomeContainers.clear();
    }

    public interface WakeUpListener{
        void wakeUp(HomeContainer homeContainer);
    }

    /**
     * Marks the given container active and returns true only if every other cached container is
     * active. The loop stops at the first inactive one, so if that comes earlier, the given
     * container is not marked. An empty cache returns true.
     */
    public boolean allContainerWakeUp(HomeContainer homeContainer){
        boolean result = true;
        for (HomeContainer object : mHomeContainers) {
            if (object == homeContainer) {
                object.setActive(true);
                continue;
            }
            if (!object.isActive()) {
                result = false;
                break;
            }
        }
        return result;
    }
}
