/*
 * Supplies a three-page tab pager of order-list fragments and keeps its own list of the fragments
 * currently attached, so callers can reach them by order type or position. Page position p always
 * maps to order type p + 1. getItem and instantiateItem add fragments to the list and destroyItem
 * drops them. The bind, wake-up and reload methods therefore reach only pages the pager currently
 * holds, and data meant for a destroyed page is ignored.
 */
package com.melteno.garsabex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.melteno.garsabex.fragment.OrderContainer;
import com.melteno.garsabex.model.OrderResponse;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;

public class TabViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The length of this array also fixes the page count that getCount returns.
     */
    private String[] mTabTitle = new String[] {"未完成", "已完成", "已取消"};
    /**
     * Holds the fragments the pager has created or restored and not yet destroyed. Entries are
     * found by order type or position, never by list index.
     */
    private List<OrderContainer> mOrderList = new ArrayList<OrderContainer>();

    public TabViewPagerAdapter(FragmentManager fm) {
        super(fm);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0, 1 and 2 become order types 1, 2 and 3.
        int type = position + 1;
        OrderContainer fragment = OrderContainer.newInstance();
        fragment.setOrderType(type);
        fragment.setPosition(position);
        mOrderList.add(fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class can reuse a fragment already held by the FragmentManager without calling
        // getItem, so such a fragment is tracked here too. The contains check stops a fragment
        // that getItem already added from being listed twice.
        Object item = super.instantiateItem(container, position);
        if (item instanceof OrderContainer && !mOrderList.contains(item)) {
            mOrderList.add((OrderContainer) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        int type = position + 1;
        // Walks backwards so that removing an entry does not skip the one after it. Every entry
        // with the page's order type is dropped, including any duplicates.
        for (int i = mOrderList.size() - 1; i >= 0; --i) {
            OrderContainer orderContainer = mOrderList.get(i);
            if (type == orderContainer.getOrderType()) {
                mOrderList.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return mTabTitle.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitle[position];
    }

    public void onBindOrderInfo(OrderResponse orderResponse) {
        // A response reaches only containers of its own order type. If that page is not tracked,
        // nothing receives it.
        for (OrderContainer container : mOrderList) {
            if (container.getOrderType() == orderResponse.getOrderType()) {
                container.onBindOrderInfo(orderResponse);
            }
        }
    }

    public void onBindMoreOrderInfo(OrderResponse orderResponse) {
        for (OrderContainer container : mOrderList) {
            if (container.getOrderType() == orderResponse.getOrderType()) {
                container.onBindOrderMoreInfo(orderResponse);
            }
        }
    }

    public void clearOrderList() {
        for (OrderContainer container : mOrderList) {
            container.clearOrderList();
        }
    }

    /**
     * 唤醒orderType所指的fragment, 并检查其余fragment的状态
     * @param orderType
     * @return 其它fragment是否都处于活跃状态
     */
    public boolean allContainerWakeUp(int orderType) {
        // Checks every container; any inactive container of another type makes the result false.
        boolean result = true;
        // With an empty list the result is true. The target container's own earlier active state
        // never affects the result.
        for (OrderContainer c : mOrderList) {
            if (c.getOrderType() == orderType) {
                c.setActive(true);
                continue;
            }

            if (!c.isActive()) {
                result = false;
            }
        }

        return result;
    }

    /**
     * 重新loadOrderList数据
     * @param orderPosition
     * @param immediately
     * @return 是否重新加载了订单列表
     */
    public boolean loadOrderListByPosition(int orderPosition, boolean immediately) {
        boolean isOrderStateChange = false;
        for (OrderContainer c : mOrderList) {
            int position = c.getPosition();
            // A container is reloaded when it is flagged for reload or the caller forces it, and
            // only the first match is loaded. For example, position 1 with no flag and immediately
            // set to false returns false.
            if (position == orderPosition && (c.isNeedReload() || immediately)) {
                c.initOrderList();
                isOrderStateChange = true;
                break;
            }
        }
        return isOrderStateChange;
    }

    public void resetReloadStatus(boolean status) {
        // Only tracked containers get the flag. Pages not currently held by the pager are not
        // touched.
        for (OrderContainer c : mOrderList) {
            c.setNeedReload(status);
        }
    }

    public void loadOrderListByType(int orderType) {
        // Only the first container of the type is reloaded.
        for (OrderContainer c : mOrderList) {
            if (c.getOrderType() == orderType) {
                c.initOrderList();
                break;
            }
        }
    }
}
