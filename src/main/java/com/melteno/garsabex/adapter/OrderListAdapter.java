/*
 * Binds a list of orders to ListView rows, choosing for each order which status panel, countdown,
 * dates, price text and action buttons to show. It also hosts the click listeners that open web
 * pages or send delete and confirm requests. Callers fill the list through onBindOrderInfo, which
 * replaces it, or onBindMoreOrderInfo, which appends to it. getView then dispatches on order
 * status (1 to 4, with anything else treated as cancelled) to one of five layout helpers before
 * setting the fields common to all orders. Each row's ViewHolder owns one SubOrderListAdapter and
 * one instance of every listener, and getView rebinds their data on each call. A successful delete
 * or confirm removes the order from the shared list, and an emptied list triggers a reload through
 * OrderFragment using the type set by setOrderType.
 */
package com.melteno.garsabex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavik.customnetwork.req.CommonRequest;
import com.raldavik.customnetwork.response.CommonResponse;
import com.raldavik.network.NetworkController;
import com.raldavik.network.response.NetworkResponseListener;
import com.raldavik.network.response.RaldavikNetworkError;
import com.melteno.garsabex.R;
import com.melteno.garsabex.fragment.OrderFragment;
import com.melteno.garsabex.model.OrderInfo;
import com.melteno.garsabex.model.OrderResponse;
import com.melteno.garsabex.model.SubOrderInfo;
import com.melteno.garsabex.module.statistics.SPMListener;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.OrderCountdownView;
import com.melteno.garsabex.view.SDialog;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Context given to the constructor is cast to Activity whenever a delete, confirm or invite
 * dialog opens, so it must be an Activity for those buttons to work.
 */
public class OrderListAdapter extends BaseAdapter {
    /**
     * Receives the sharing choice from the invite dialog. type is "shareFriend" or "shareLink",
     * and picUrl is empty when the first sub order is null.
     */
    public interface OnShareListener {
        public void onClick(final String type, final String shareTitle, String shareMsg,
                final String shareUrl, String picUrl);
    }
    /**
     * Must be set through setShareListener before any invite button is clicked, because the dialog
     * callback calls it without a null check.
     */
    private OnShareListener shareListener;

    /**
     * Backs getCount, getItem and getView. It is changed only by the bind, clear and remove
     * methods, and each of them calls notifyDataSetChanged so the ListView re-reads it.
     */
    private List<OrderInfo> mList = new ArrayList<OrderInfo>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private Resources mResources;

    /**
     * Read only when a removal leaves the list empty, where it is passed to
     * OrderFragment.loadOrderListByType. It stays 0 until setOrderType is called.
     */
    private int mOrderType;
    /**
     * Minute precision, used for the valid time and the group accept time. time2 adds seconds and
     * is used for the creation time of arrived and cancelled orders.
     */
    private SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat time2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Caches the resources and an inflater from the context so that getView does not look them up
     * on every row.
     */
    public OrderListAdapter(Context context) {
        mContext = context;
        mResources = context.getResources();
        mLayoutInflater = LayoutInflater.from(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void setShareListener(OnShareListener listener) {
        shareListener = listener;
    }

    /**
     * Should be called before any order can be removed, since removeOrder forwards this value when
     * it triggers a reload.
     */
    public void setOrderType(int orderType) {
        mOrderType = orderType;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift for every later row when an order is
        // removed from the middle of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderInfo order = mList.get(position);
        ViewHolder holder;

        // Inflates and wires a row only when the ListView has no view to recycle. The holder
        // stored as the tag keeps the found views, one sub adapter and one instance of each
        // listener, and all of them are reused for whatever order the row shows later.
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.order_item, parent, false);
            holder = new ViewHolder();
            holder.firstItemDivider = convertView.findViewById(R.id.order_first_item_divider);
            holder.orderNotPayLayout = (LinearLayout)convertView.findViewById(R.id.order_not_pay_layout);
            holder.orderCreateLayout = (LinearLayout)convertView.findViewById(R.id.order_create_layout);
            holder.orderLeftTimeDec = (TextView)convertView.findViewById(R.id.left_time_dec);
            holder.orderLeftPayTime = (OrderCountdownView)convertView.findViewById(R.id.left_time);
            holder.orderCreateTime = (TextView)convertView.findViewById(R.id.order_create_time);
            holder.orderStatusString = (TextView)convertView.findViewById(R.id.order_status_text);
            holder.orderRefundString = convertView.findViewById(R.id.order_refund_text);
            holder.orderId = (TextView)convertView.findViewById(R.id.order_id);
            holder.groupFinishTime = (TextView)convertView.findViewById(R.id.group_finish_time);
            holder.goodList = (ListView)convertView.findViewById(R.id.order_goods_list);
            holder.totalCount = (TextView)convertView.findViewById(R.id.buy_count);
            holder.totalPrice = (TextView)convertView.findViewById(R.id.buy_payment);
            holder.orderShopContainer = (LinearLayout)convertView.findViewById(R.id.order_shop_container);
            holder.orderShopName = (TextView)convertView.findViewById(R.id.order_shop_name);
            holder.tomorrow = (ImageView)convertView.findViewById(R.id.order_tomorrow_arrive);
            holder.coupon = (ImageView)convertView.findViewById(R.id.order_new_user_coupon);
            holder.orderShowMore = (LinearLayout)convertView.findViewById(R.id.order_show_more);
            holder.bottom1 = (LinearLayout)convertView.findViewById(R.id.order_bottom1);
            holder.bottom2 = (LinearLayout)convertView.findViewById(R.id.order_bottom2);
            holder.groupDetail = (TextView)convertView.findViewById(R.id.order_group_detail);
            holder.goPay = (TextView)convertView.findViewById(R.id.go_pay);
            holder.deleteOrder = (TextView)convertView.findViewById(R.id.delete_order_btn);
            holder.sendCoupon = (TextView)convertView.findViewById(R.id.send_coupon_btn);
            holder.confirmOrder = (TextView)convertView.findViewById(R.id.confirm_order_btn);
            holder.comment = (TextView)convertView.findViewById(R.id.comment);
            holder.inviteToGroup = (TextView)convertView.findViewById(R.id.invite_to_group);
            holder.groupDetail = (TextView)convertView.findViewById(R.id.order_group_detail);
            holder.groupDetail2 = (TextView)convertView.findViewById(R.id.order_group_detail2);
            holder.checkReturn = (TextView)convertView.findViewById(R.id.checkReturn);
            // The adapter starts with this first order's sub orders, but setGoodsList refills it
            // further down on every bind, including the first.
            holder.listAdapter = new SubOrderListAdapter(mContext, order.getSubOrders());
            holder.goShopListener = new GoShopListener();
            holder.goPayPageListener = new GoPayPageListener();
            holder.goCommentListener = new GoCommentListener();
            holder.deleteOrderListener = new DeleteOrderListener();
            holder.confirmGetGoodsListener = new ConfirmGetGoodsListener();
            holder.goGroupDetailListener = new GoGroupDetailListener();
            holder.showMoreListener = new ShowMoreListener();
            holder.goOrderDetailListener = new GoOrderDetailListener();
            holder.inviteToGroupListener = new InviteToGroupListener();
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // isGroup is the integer form of the group flag that listeners send as a URL parameter: 2
        // for group orders, 0 for all others.
        int status = order.getStatus();
        int isGroup = order.getOrderType() == OrderInfo.ORDER_TYPE_GROUP ? 2 : 0;
        boolean valGroupOrder = order.getOrderType() == OrderInfo.ORDER_TYPE_GROUP;

        // Status 1 to 4 each get their own layout helper, and any other value, including 0 or a
        // negative number, falls to the cancelled layout. Visibilities set in the helpers are not
        // reset by the common code below, so a view shown by one helper has to be set again by the
        // others, or a recycled row keeps buttons from its previous order.
        if (status == 1) {
            onOrderPendingPayment(holder, order);
        } else if (status == 2){
            onOrderPendingReceive(holder, order);
        } else if (status == 3) {
            onOrderDelivery(holder, order);
        } else if (status == 4) {
            onOrderArrived(holder, order);
        } else {
            onOrderCanceled(holder, order);
        }

        // Only the row at position 0 shows the top divider, and every recycled row hides it again.
        holder.firstItemDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // The shop container is hidden for every order, but its listener still receives this
        // order's shop id.
        holder.goShopListener.setShopId(order.getShopId());
        holder.orderShopContainer.setVisibility(View.GONE);
        holder.orderShopContainer.setOnClickListener(holder.goShopListener);

        holder.orderShopName.setText(order.getShopName());
        // The icon appears only when getOrderType() returns 5, and no other code here checks that
        // value.
        holder.tomorrow.setVisibility(order.getOrderType() == 5 ? View.VISIBLE : View.GONE);

        String statusString =  order.getStatusString();
        holder.orderStatusString.setText(statusString);

        String refund = order.getRefundString();
        int showRefund = TextUtils.isEmpty(refund) ? View.GONE : View.VISIBLE;

        final View refundView = holder.orderRefundString;

        // The refund label is shown only for a non-empty refund string, and only when the view
        // found for that id is a TextView. A null view fails the instanceof test and is skipped.
        if (refundView != null && refundView instanceof TextView){
            refundView.setVisibility(showRefund);
            ((TextView)refundView).setText(refund);
        }

        int buyCount = order.getBuyAmount();
        // The formatted resource goes through Html.fromHtml, so the string may carry markup around
        // the count.
        String buycountString = mResources.getString(R.string.string_order_buy_count, buyCount);
        holder.totalCount.setText(Html.fromHtml(buycountString));

        holder.coupon.setVisibility(order.showNewUserCoupon() ? View.VISIBLE : View.GONE);

        // Prices arrive in cents: a total of 1999 becomes 19.99f before it is formatted into the
        // resource string.
        float price = order.getTotalPrice() / 100.0f;

        // Only unpaid orders (status 1) use the pending-payment price text. Every other status,
        // cancelled included, uses the paid-amount text.
        if (status == 1) {
            String priceString = mResources.getString(R.string.string_order_pending_payment, price);
            holder.totalPrice.setText(Html.fromHtml(priceString));
        } else {
            String priceString = mResources.getString(R.string.string_order_buy_payment, price);
            holder.totalPrice.setText(Html.fromHtml(priceString));
        }

        // 1: normal, 2: group, 3: pre-sale
        int orderType = 1;
        // Pre-sale is checked first, so an order that is both pre-sale and a group order is passed
        // to the sub adapter as 3, not 2.
        if (order.isPreSale()) {
            orderType = 3;
        } else if (valGroupOrder) {
            orderType = 2;
        }

        // The sub adapter receives this order's amount, type and goods before it is refreshed, so
        // the first draw after recycling already shows the current order.
        holder.listAdapter.setBuyAmount(order.getBuyAmount());
        holder.listAdapter.setOrderType(orderType);
        holder.listAdapter.setGoodsList(order.getSubOrders());
        // The adapter is attached to the inner ListView only once per row. Later binds only notify
        // it, which avoids resetting the inner list each time.
        if (holder.goodList.getAdapter() != null) {
            holder.listAdapter.notifyDataSetChanged();
        } else {
            holder.goodList.setAdapter(holder.listAdapter);
        }

        // The expand button shows only when there are more than two sub orders and the status is
        // 1, 2 or 3. Those statuses put the sub adapter in fold mode in their helpers, so an
        // expanded row folds again when it is rebound. For example, status 2 with three sub orders
        // shows the button, while status 4 with five does not, because status 4 uses show-first
        // mode.
        List<SubOrderInfo> subs = order.getSubOrders();
        if (subs != null && subs.size() > 2 && isUnDoneOrder(order)) {
            holder.orderShowMore.setVisibility(View.VISIBLE);
            holder.showMoreListener.setSubListAdapter(holder.orderShowMore, holder.listAdapter);
            holder.orderShowMore.setOnClickListener(holder.showMoreListener);
        } else {
            holder.orderShowMore.setVisibility(View.GONE);
        }

        // A click on the whole row and a click in the inner goods list both open the detail page
        // through the same listener instance.
        holder.listAdapter.setGoOrderDetailListener(holder.goOrderDetailListener);
        convertView.setOnClickListener(holder.goOrderDetailListener);

        boolean isCompletedOrder = isCompletedOrder(order);

        // Any earlier evaluation makes the comment button open the follow-up evaluation page
        // instead of the first one.
        boolean evalAgain = order.getEvalCount() > 0;



        // The detail page receives 1 only for status 4 orders and 0 for every other status.
        holder.goOrderDetailListener.setData(mContext, order.getBizOrderId(), isCompletedOrder ? 1 : 0);
        holder.goPayPageListener.setData(order.getBizOrderId(), isGroup);
        holder.deleteOrderListener.setData(order.getBizOrderId(), isGroup);
        holder.confirmGetGoodsListener.setData(order.getBizOrderId(), isGroup);
        holder.goCommentListener.setData(order.getBizOrderId(), isGroup, evalAgain);
        holder.goGroupDetailListener.setData(order.getGroupDetailUrl(), order.getGroupId());
        holder.inviteToGroupListener.setData(order);

        // Listeners are attached on every bind, even to buttons the status helper hid, so a
        // recycled button never keeps the data of a previous order.
        holder.goPay.setOnClickListener(holder.goPayPageListener);
        holder.deleteOrder.setOnClickListener(holder.deleteOrderListener);
        holder.confirmOrder.setOnClickListener(holder.confirmGetGoodsListener);
        holder.comment.setOnClickListener(holder.goCommentListener);
        holder.groupDetail.setOnClickListener(holder.goGroupDetailListener);
        holder.groupDetail2.setOnClickListener(holder.goGroupDetailListener);
        holder.inviteToGroup.setOnClickListener(holder.inviteToGroupListener);

        return convertView;
    }

    /**
     * True for statuses 1, 2 and 3. Status 4 and every other value return false.
     */
    private boolean isUnDoneOrder(OrderInfo order) {
        int status = order.getStatus();
        return status == 1 || status == 2 || status == 3;
    }

    /**
     * Only status 4 counts as completed. Cancelled and unknown statuses return false.
     */
    private boolean isCompletedOrder(OrderInfo order) {
        int status = order.getStatus();
        return status == 4;
    }

    /**
     * Status 1 layout: the countdown panel plus the pay button in bottom1. Group orders count down
     * with getTimeLeftToGroupString and others with getTimeLeftToPayString, and both values go to
     * setEndTime.
     */
    private void onOrderPendingPayment(ViewHolder holder, OrderInfo order){
        int isGroup = order.getOrderType() == OrderInfo.ORDER_TYPE_GROUP ? 2 : 0;
        boolean valGroupOrder = order.getOrderType() == OrderInfo.ORDER_TYPE_GROUP;

        holder.bottom1.setVisibility(View.VISIBLE);
        holder.bottom2.setVisibility(View.GONE);
        holder.orderNotPayLayout.setVisibility(View.VISIBLE);
        holder.orderCreateLayout.setVisibility(View.GONE);
        String left_pay_dec = mResources.getString(R.string.left_time_to_pay);
        holder.orderLeftTimeDec.setText(left_pay_dec);
        if (valGroupOrder) {
            holder.orderLeftPayTime.setEndTime(order.getTimeLeftToGroupString());
        } else {
            long timeLeft = order.getTimeLeftToPayString();
            holder.orderLeftPayTime.setEndTime(timeLeft);
        }
        holder.goPay.setVisibility(View.VISIBLE);
        // getView later binds the same id and group flag again, so both calls agree.
        holder.goPayPageListener.setData(order.getBizOrderId(), isGroup);
        holder.groupDetail.setVisibility(View.GONE);
        holder.inviteToGroup.setVisibility(View.GONE);
        holder.sendCoupon.setVisibility(View.GONE);
        holder.confirmOrder.setVisibility(View.GONE);
        holder.totalCount.setVisibility(View.VISIBLE);

        holder.listAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_FOLD);
    }

    /**
     * Status 2 layout. For group orders the accept flag decides what shows: with flag 0, a
     * countdown to group formation plus the invite button; otherwise, the time the group formed.
     * Non-group orders show only the valid time, with both bottom bars hidden.
     */
    private void onOrderPendingReceive(ViewHolder holder, OrderInfo order){
        boolean valGroupOrder = order.getOrderType() == OrderInfo.ORDER_TYPE_GROUP;

        holder.totalCount.setVisibility(View.VISIBLE);
        holder.goPay.setVisibility(View.GONE);
        holder.confirmOrder.setVisibility(View.GONE);
        holder.sendCoupon.setVisibility(View.GONE);
        // isRefund holds a visibility value, not a flag: View.GONE while a refund is in progress
        // and View.VISIBLE otherwise, so action buttons disappear during a refund.
        int isRefund = order.isRefunding() ? View.GONE : View.VISIBLE;
        if (valGroupOrder){
            holder.bottom1.setVisibility(View.VISIBLE);
            holder.bottom2.setVisibility(View.GONE);
            holder.groupDetail.setVisibility(View.VISIBLE);
            if (order.getIsAccept() == 0){
                // The group is still forming: friends may be invited (the status 2 share text).
                holder.inviteToGroup.setVisibility(isRefund);
                holder.orderNotPayLayout.setVisibility(View.VISIBLE);
                holder.orderCreateLayout.setVisibility(View.GONE);
                String left_pay_dec = mResources.getString(R.string.left_time_to_group);
                holder.orderLeftTimeDec.setText(left_pay_dec);
                // The countdown runs to the planned group end time rather than to a payment
                // deadline, and the label above it is switched to match.
                holder.orderLeftPayTime.setEndTime(order.getGroupPlanOverTime());
            } else {
                holder.inviteToGroup.setVisibility(View.GONE);
                holder.orderNotPayLayout.setVisibility(View.GONE);
                holder.orderCreateLayout.setVisibility(View.VISIBLE);
                holder.groupFinishTime.setVisibility(View.VISIBLE);
                // The accept time is formatted to minutes and inserted into the group-time
                // resource string.
                String timeFinish = formatDate2time(order.getAcceptTime());
                String groupTime = mResources.getString(R.string.string_group_time, timeFinish);
                holder.groupFinishTime.setText(groupTime);
                holder.orderCreateTime.setVisibility(View.GONE);
                holder.orderId.setVisibility(View.GONE);
            }
        } else {
            holder.orderCreateLayout.setVisibility(View.VISIBLE);
            String d = formatDate2time(order.getValidTime());
            holder.orderCreateTime.setText(d);
            holder.orderCreateTime.setVisibility(View.VISIBLE);
            holder.bottom1.setVisibility(View.GONE);
            holder.bottom2.setVisibility(View.GONE);
            holder.orderNotPayLayout.setVisibility(View.GONE);
            holder.orderId.setVisibility(View.GONE);
            holder.groupFinishTime.setVisibility(View.GONE);
            holder.groupDetail.setVisibility(View.GONE);
            holder.inviteToGroup.setVisibility(View.GONE);
        }
        holder.listAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_FOLD);
    }

    /**
     * Status 3 layout. The confirm button in bottom1 shows unless a refund is in progress. Group
     * orders show the formation time and the group detail button, and other orders show the valid
     * time.
     */
    private void onOrderDelivery(ViewHolder holder, OrderInfo order){
        boolean valGroupOrder = order.getOrderType() == OrderInfo.ORDER_TYPE_GROUP;
        holder.totalCount.setVisibility(View.VISIBLE);
        holder.listAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_FOLD);
        holder.goPay.setVisibility(View.GONE);
        holder.sendCoupon.setVisibility(View.GONE);
        holder.inviteToGroup.setVisibility(View.GONE);
        int isRefund = order.isRefunding() ? View.GONE : View.VISIBLE;
        if (valGroupOrder){
            holder.orderNotPayLayout.setVisibility(View.GONE);
            holder.orderCreateLayout.setVisibility(View.VISIBLE);
            holder.groupFinishTime.setVisibility(View.VISIBLE);
            String timeFinish = formatDate2time(order.getAcceptTime());
            String groupTime = mResources.getString(R.string.string_group_time, timeFinish);
            holder.groupFinishTime.setText(groupTime);
            holder.orderCreateTime.setVisibility(View.GONE);
            holder.orderId.setVisibility(View.GONE);
            holder.bottom1.setVisibility(View.VISIBLE);
            holder.bottom2.setVisibility(View.GONE);
            holder.groupDetail.setVisibility(View.VISIBLE);
            // A refunding group order keeps bottom1 visible but loses its confirm button.
            holder.confirmOrder.setVisibility(isRefund);
        } else {
            holder.orderCreateLayout.setVisibility(View.VISIBLE);
            String d = formatDate2time(order.getValidTime());
            holder.orderCreateTime.setText(d);
            holder.orderCreateTime.setVisibility(View.VISIBLE);
            holder.groupDetail.setVisibility(View.GONE);
            holder.groupFinishTime.setVisibility(View.GONE);
            holder.orderId.setVisibility(View.GONE);
            holder.orderNotPayLayout.setVisibility(View.GONE);
            holder.bottom1.setVisibility(View.VISIBLE);
            holder.bottom2.setVisibility(View.GONE);
            holder.confirmOrder.setVisibility(isRefund);
            holder.groupDetail.setVisibility(View.GONE);
            holder.inviteToGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Status 4 layout, using bottom2. A comment is offered while the evaluation window is open and
     * fewer than two evaluations exist: a count of 0 gives the first comment label, and a count of
     * 1 gives the again label. A count of 2 or more, or an expired window, hides the button and
     * returns early. Delete and comment both hide during a refund.
     */
    private void onOrderArrived(ViewHolder holder, OrderInfo order){
        boolean valGroupOrder = order.getOrderType() == OrderInfo.ORDER_TYPE_GROUP;
        holder.totalCount.setVisibility(View.GONE);
        holder.listAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_FIRST);
        holder.orderCreateLayout.setVisibility(View.VISIBLE);
        holder.groupFinishTime.setVisibility(View.VISIBLE);
        String dataString;
        if (valGroupOrder) {
            String timeFinish = formatDate2time(order.getAcceptTime());
            dataString = mResources.getString(R.string.string_group_time, timeFinish);
        } else {
            // Non-group orders show their creation time with seconds instead of a group time.
            dataString = formatTime(order.getGmtCreate());
        }
        holder.groupFinishTime.setText(dataString);
        holder.orderCreateTime.setVisibility(View.GONE);
        holder.orderNotPayLayout.setVisibility(View.GONE);
        holder.orderId.setVisibility(View.GONE);
        holder.bottom1.setVisibility(View.GONE);
        holder.bottom2.setVisibility(View.VISIBLE);
        // The second group detail button in bottom2 is shown only for group orders.
        int visible = valGroupOrder ? View.VISIBLE : View.GONE;
        holder.groupDetail2.setVisibility(visible);
        int isRefund = order.isRefunding() ? View.GONE : View.VISIBLE;
        // The early return skips setting the comment label, since the button stays hidden on that
        // path.
        if (order.isEvalExpire() || order.getEvalCount() >= 2) {
            holder.checkReturn.setVisibility(View.GONE);
            holder.deleteOrder.setVisibility(isRefund);
            holder.comment.setVisibility(View.GONE);
            return;
        }

        String title = "";
        int evalCount = order.getEvalCount();
        if (evalCount > 0) {
            title = mResources.getString(R.string.order_comment_again);
        } else {
            title = mResources.getString(R.string.order_comment);
        }
        holder.checkReturn.setVisibility(View.GONE);
        holder.deleteOrder.setVisibility(isRefund);
        holder.comment.setText(title);
        holder.comment.setVisibility(isRefund);
    }

    /**
     * Layout for cancelled and unknown statuses, using bottom2 with the creation time. The comment
     * button is always hidden here.
     */
    private void onOrderCanceled(ViewHolder holder, OrderInfo order){
        boolean valGroupOrder = order.getOrderType() == OrderInfo.ORDER_TYPE_GROUP;
        holder.totalCount.setVisibility(View.GONE);
        holder.listAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_FIRST);
        holder.orderCreateLayout.setVisibility(View.VISIBLE);
        holder.orderCreateTime.setVisibility(View.GONE);
        holder.groupFinishTime.setVisibility(View.VISIBLE);
        String time = formatTime(order.getGmtCreate());
        holder.groupFinishTime.setText(time);
        holder.orderNotPayLayout.setVisibility(View.GONE);
        holder.orderId.setVisibility(View.GONE);
        holder.bottom1.setVisibility(View.GONE);
        holder.bottom2.setVisibility(View.VISIBLE);
        int isRefund = order.isRefunding() ? View.GONE : View.VISIBLE;
        holder.comment.setVisibility(View.GONE);
        // When the refund status is above 0, delete appears only once the refund is received.
        // Until then, bottom2 itself shows only for group orders, leaving just the group detail
        // button. Without a refund status, delete follows the refunding flag.
        if (order.getRefundStatus() > 0) {
            holder.checkReturn.setVisibility(View.GONE);
            int visible = valGroupOrder ? View.VISIBLE : View.GONE;
            holder.groupDetail2.setVisibility(visible);

            if (order.isRefundReceived()) {
                holder.deleteOrder.setVisibility(View.VISIBLE);
            } else {
                holder.deleteOrder.setVisibility(View.GONE);
                holder.bottom2.setVisibility(visible);
            }
        } else {
            holder.groupDetail2.setVisibility(View.GONE);
            holder.checkReturn.setVisibility(View.GONE);
            holder.deleteOrder.setVisibility(isRefund);
        }
    }

    /**
     * Replaces the whole list with the response entries and reports whether anything changed. A
     * null response or null entry list leaves the list untouched and returns false. If either list
     * is empty the result is true. Otherwise it is true only when the first order's id or status
     * differs or the sizes differ. For example, an old first order 42 with status 1 and 10 rows,
     * against a new first order 42 with status 1 and 10 rows, gives false even if later orders
     * differ.
     */
    public boolean onBindOrderInfo(OrderResponse info){
        boolean newOrder = false;

        if (info == null || info.getEntry() == null){

        } else {
            newOrder = true;
            if (!mList.isEmpty() && !info.getEntry().isEmpty()){
                OrderInfo oldOrder = mList.get(0);
                OrderInfo newOrder2 = info.getEntry().get(0);
                newOrder = oldOrder.getBizOrderId() != newOrder2.getBizOrderId() ||
                        oldOrder.getStatus() != newOrder2.getStatus() ||
                        mList.size() != info.getEntry().size();
            }
            // The list is replaced even when the result is false, so the ListView always shows the
            // latest entries.
            mList.clear();
            mList.addAll(info.getEntry());
            notifyDataSetChanged();
        }
        return newOrder;
    }

    /**
     * Appends another page of entries to the end of the list. Null input is ignored, and entries
     * already in the list are not checked for duplicates.
     */
    public void onBindMoreOrderInfo(OrderResponse info) {
        if (info == null || info.getEntry() == null) {

        } else {
            mList.addAll(info.getEntry());
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and refreshes the ListView. Unlike removeOrder, it does not trigger a
     * reload.
     */
    public void clearOrderInfo(){
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * One per inflated row, kept as the view tag. getView rebinds the data of its sub adapter and
     * listeners on every call.
     */
    static class ViewHolder {
        View firstItemDivider;
        LinearLayout orderNotPayLayout;
        LinearLayout orderCreateLayout;
        TextView orderLeftTimeDec;
        OrderCountdownView orderLeftPayTime;
        TextView orderCreateTime;
        TextView orderStatusString;
        View orderRefundString;
        TextView orderId;
        TextView groupFinishTime;
        ListView goodList;
        TextView totalCount;
        TextView totalPrice;

        ImageView tomorrow;
        ImageView coupon;
        LinearLayout orderShopContainer;
        TextView orderShopName;

        LinearLayout orderShowMore;
        LinearLayout bottom1;
        LinearLayout bottom2;
        TextView groupDetail;

        TextView goPay;
        TextView deleteOrder;
        TextView comment;
        TextView confirmOrder;
        TextView sendCoupon;

        TextView inviteToGroup;
        TextView groupDetail2;
        TextView checkReturn;

        SubOrderListAdapter listAdapter;

        GoShopListener goShopListener;
        GoPayPageListener goPayPageListener;
        DeleteOrderListener deleteOrderListener;
        ConfirmGetGoodsListener confirmGetGoodsListener;
        SendCouponsListener sendCouponsListener;
        GoCommentListener goCommentListener;
        GoGroupDetailListener goGroupDetailListener;
        InviteToGroupListener inviteToGroupListener;
        ShowMoreListener showMoreListener;
        GoOrderDetailListener goOrderDetailListener;

        ViewHolder() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }
    }

    /**
     * Opens the order detail page from a configured URL with bizOrderId and status appended.
     * Because the class is static it holds its own Context, which setData must supply before the
     * first click.
     */
    public static class GoOrderDetailListener extends SPMListener {
        private long orderId;
        private Context context;
        private int status;

        public GoOrderDetailListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        private void setData(final Context context, final long orderId, int status) {
            this.status = status;
            this.context = context;
            this.orderId = orderId;
        }

        @Override
        public void onClick(final View v) {
            final String configUrl = UrlProvider.getConfigUrl(context, "order_detail");
            String url = configUrl + "&bizOrderId=" + orderId + "&status=" + status;
            startActivity(this.context, url);
        }

    }

    /**
     * Opens a share dialog for a group order. The dialog title mentions how many members are still
     * missing while the group is not full.
     */
    private class InviteToGroupListener extends SPMListener {
        private OrderInfo orderInfo;

        private InviteToGroupListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        private void setData(final OrderInfo info) {
            this.orderInfo = info;
        }

        @Override
        public void onClick(final View v) {
            // For example, a group of 3 with 1 member gives remain 2, and the title mentions 2
            // people. At 0 or below, only the plain share prompt is used.
            int remain = orderInfo.getGroupPeopleCount() - orderInfo.getGroupCurCount();
            String title = remain > 0 ? "还差" + remain + "人,分享到" : "分享到";
            // The cast requires the adapter to have been built with an Activity; any other Context
            // throws ClassCastException here.
            SDialog dialog = new SDialog((Activity) mContext, SDialog.DIALOG_WEIXIN_SHARE);
            dialog.showFillWidth();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(title);

            dialog.setDialogListener(new SDialog.DialogListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                // Runs when an option is chosen, and builds the texts from the order's status at
                // that moment.
                @Override
                public void whichClick(final int which) {
                    String title = "";
                    String msg = "";
                    final String configUrl = UrlProvider.getConfigUrl(mContext, "group_detail");
                    // The shared link points at this group's detail page and carries a flag
                    // marking it as opened from a share.
                    String url = configUrl + "&groupId=" + orderInfo.getGroupId() + "&fromShare=true";
                    int remain = orderInfo.getGroupPeopleCount() - orderInfo.getGroupCurCount();
                    String pre1 = remain > 0 ? "【还差" + remain +"人】" : "";
                    // Status 2 puts the missing count, the promotion price and the first item's
                    // name in the title; the price is divided by 100.0, so 990 gives 9.9. Status 3
                    // and 4 use a fixed title with different messages. Any other status leaves the
                    // title and message empty.
                    if (orderInfo.getStatus() == 2) {
                        title = pre1 + orderInfo.getPromotionPrice() / 100.0 + "元包邮！" +
                                orderInfo.getSubOrders().get(0).getItemName();
                        msg = "闪电拼团，好货甄选。" + orderInfo.getGroupPeopleCount() + "人成团享全网最低价，这里只卖您想要的！";
                    } else if (orderInfo.getStatus() == 3) {
                        title = "拼团春风吹满地，我又成功捡便宜~";
                        msg = orderInfo.getSubOrders().get(0).getItemName() + "才" + orderInfo.getPromotionPrice() / 100.0 +
                                "元！闪电购，够省购新鲜~" + orderInfo.getGroupPeopleCount() + "人成团享低价！和小伙伴一起拼呀~";
                    } else if (orderInfo.getStatus() == 4) {
                        title = "拼团春风吹满地，我又成功捡便宜~";
                        msg = "闪电拼团，好货甄选。" + orderInfo.getGroupPeopleCount() + "人成团享全网最低价，这里只卖您想要的！";
                    }
                    String type;
                    // OK shares to a friend; any other choice shares a link.
                    if (which == SDialog.OK) {
                        // 分享给好友
                        type = "shareFriend";
                    } else {
                        type = "shareLink";
                    }
                    // get(0) runs for every status, so the order needs at least one sub order. A
                    // null first entry sends an empty picture URL.
                    shareListener.onClick(type, title, msg, url, orderInfo.getSubOrders().get(0) == null ? "" : orderInfo.getSubOrders().get(0).getItemPicUrl());
                }
            });
        }
    }

    /**
     * Opens the group detail page, falling back to a URL built from the configured page and the
     * group id when the order carries no URL.
     */
    protected class GoGroupDetailListener extends SPMListener {
        private String groupDetailUrl;
        private long groupId;

        protected GoGroupDetailListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        private void setData(final String groupDetailUrl, long groupId) {
            this.groupDetailUrl = groupDetailUrl;
            this.groupId = groupId;
        }

        @Override
        public void onClick(final View v) {
            // The built URL is stored back into the field, but the next setData replaces it with
            // the order's own value, so each bind starts over.
            if (TextUtils.isEmpty(groupDetailUrl)) {
                final String configUrl = UrlProvider.getConfigUrl(mContext, "group_detail");
                groupDetailUrl = configUrl + "&groupId=" + groupId;
            }
            NewPageGenerator.startNewPage(mContext, groupDetailUrl, null);
        }
    }

    /**
     * Opens an evaluation page with the order id and group flag: the follow-up page when evalAgain
     * is set, and the first evaluation page otherwise.
     */
    protected class GoCommentListener extends SPMListener {
        private int isGroup;
        private long orderId;
        private boolean evalAgain;

        protected GoCommentListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        private void setData(final long orderId, int isGroup, boolean evalAgain) {
            this.orderId = orderId;
            this.isGroup = isGroup;
            this.evalAgain = evalAgain;
        }

        @Override
        public void onClick(final View v) {
            String configUrl;
            if (evalAgain) {
                configUrl = UrlProvider.getConfigUrl(mContext, "order_add_evaluate");
            } else {
                configUrl = UrlProvider.getConfigUrl(mContext, "order_evaluate");
            }

            String url = configUrl + "&bizOrderId=" + orderId + "&isGroup=" + isGroup;
            startActivity(mContext, url);
        }
    }

    /**
     * Opens the online payment page for this single order id, together with the group flag (2 or
     * 0).
     */
    protected class GoPayPageListener extends SPMListener {
        private long orderId;
        private int isGroup;

        protected GoPayPageListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        private void setData(final long orderId, int isGroup) {
            this.orderId = orderId;
            this.isGroup = isGroup;
        }

        @Override
        public void onClick(final View v) {
            final String configUrl = UrlProvider.getConfigUrl(mContext, "order_online_pay");
            String url = configUrl + "&biz_order_ids=" + orderId + "&isGroup=" + isGroup;
            NewPageGenerator.startNewPage(mContext, url);
        }
    }

    /**
     * Opens the shop page for the id set in getView. Its container is hidden there, so a click
     * only arrives if that view is made visible.
     */
    protected class GoShopListener extends SPMListener {
        private long shopId;

        protected GoShopListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public void setShopId(final long shopId) {
            this.shopId = shopId;
        }

        @Override
        public void onClick(final View v) {
            final String configUrl = UrlProvider.getConfigUrl(mContext, "shop_detail");
            String url = configUrl + "&shopId=" + shopId;
            startActivity(mContext, url);
        }
    }

    /**
     * Expands a folded goods list by switching the sub adapter to normal mode and hiding the
     * show-more view, which is the clicked button itself. Both references are null-checked, so a
     * click before setSubListAdapter does nothing. The expansion lasts until the row is rebound.
     */
    protected class ShowMoreListener implements View.OnClickListener {
        private SubOrderListAdapter subListAdapter;
        private View view;

        protected ShowMoreListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        private void setSubListAdapter(final View view, final SubOrderListAdapter subListAdapter) {
            this.subListAdapter = subListAdapter;
            this.view = view;
        }

        @Override
        public void onClick(final View v) {
            if(subListAdapter != null){
                subListAdapter.setOrderStatus(SubOrderListAdapter.ORDER_STATUS_SHOW_NORMAL);
            }
            if(view != null){
                view.setVisibility(View.GONE);
            }
        }
    }

    protected class SendCouponsListener implements View.OnClickListener {
        protected SendCouponsListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        @Override
        public void onClick(final View v) {

        }

        private long orderId;

        public void setOrderId(final long orderId){
            this.orderId = orderId;
        }
    }

    /**
     * Asks for confirmation, then posts a form-encoded delete request carrying the order id.
     */
    protected class DeleteOrderListener implements View.OnClickListener {
        private long orderId;

        protected DeleteOrderListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        private void setData(final long orderId, int isGroup) {
            this.orderId = orderId;
        }

        @Override
        public void onClick(final View v) {
            SDialog dialog = new SDialog((Activity) mContext, SDialog.DIALOG_CONTENT_TWO);
            dialog.setTitle(mResources.getString(R.string.string_delete_order));
            dialog.setDialogListener(new SDialog.DialogListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void whichClick(final int which) {
                    // Only OK sends the request; any other choice closes without a call.
                    if(which == SDialog.OK){
                        String url = UrlProvider.getDeleteOrderUrl();
                        Map<String, String> map = new HashMap<String, String>();
                        // The id is sent as a string form field.
                        map.put("bizOrderId", "" + orderId);

                        CommonRequest<?> request = new CommonRequest<>(mContext, 1, url, null, CommonResponse.class, new NetworkResponseListener<CommonResponse>() {
                            {
                                if (Boolean.FALSE) {
                                    System.out.println(AntilazyLoad.class);
                                }
                            }

                            @Override
                            public void onResponse(final CommonResponse response) {
                                // Only a successful reply removes the order, before the success
                                // toast. A false status and a network error both show the same
                                // failure toast and leave the list unchanged.
                                if(response.isStatus()){
                                    removeDeletedOrder(orderId);
                                    Toast.makeText(mContext, R.string.string_delete_success, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, R.string.string_delete_fail, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onErrorResponse(final RaldavikNetworkError raldavikNetworkError) {
                                Toast.makeText(mContext, R.string.string_delete_fail, Toast.LENGTH_LONG).show();
                            }
                        });

                        request.setParams(map);
                        request.setContentType(CommonRequest.CONTENT_TYPE_X_FORM);
                        // The request is queued only after its params and content type are set, so
                        // it goes out with both.
                        NetworkController.getInstance().addToRequestQueue(mContext, request);
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation, then posts a JSON body holding bizOrderId. On success it removes the
     * order and opens its evaluation page.
     */
    protected class ConfirmGetGoodsListener implements View.OnClickListener {
        private long orderId;
        private int isGroup;

        protected ConfirmGetGoodsListener() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public void setData(final long orderId, final int isGroup) {
            this.orderId = orderId;
            this.isGroup = isGroup;
        }

        @Override
        public void onClick(final View v) {
            SDialog dialog = new SDialog((Activity) mContext, SDialog.DIALOG_CONTENT_TWO);
            dialog.setTitle(mResources.getString(R.string.string_confirm_order));
            dialog.setDialogListener(new SDialog.DialogListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }

                @Override
                public void whichClick(final int which) {
                    if(which == SDialog.OK){
                        String url = UrlProvider.getConfirmOrderUrl();
                        // Unlike delete, the id stays a number inside a JSON string body, and no
                        // form params or content type are set.
                        HashMap<String,Object> map = new HashMap<String,Object>();
                        map.put("bizOrderId", orderId);
                        JSONObject jsonObject = new JSONObject(map);
                        CommonRequest<?> request =  new CommonRequest<>(mContext, 1, url, jsonObject.toString(), CommonResponse.class, new NetworkResponseListener<CommonResponse>() {
                            {
                                if (Boolean.FALSE) {
                                    System.out.println(AntilazyLoad.class);
                                }
                            }

                            @Override
                            public void onResponse(final CommonResponse response) {
                                if(response.isStatus()){
                                    // removeOrder already notifies when it finds a match. This
                                    // call also refreshes the ListView when no row matched.
                                    removeConfirmedOrder(orderId, isGroup);
                                    notifyDataSetChanged();
                                }else{
                                    Toast.makeText(mContext, R.string.string_confirm_order_fail, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onErrorResponse(final RaldavikNetworkError raldavikNetworkError) {
                                Toast.makeText(mContext, R.string.string_confirm_order_fail, Toast.LENGTH_LONG).show();
                            }
                        });
                        NetworkController.getInstance().addToRequestQueue(mContext, request);
                    }
                }
            });
        }
    }

    /**
     * Takes milliseconds since the epoch, as java.sql.Date expects, and formats them in the
     * default time zone to the minute.
     */
    public String formatDate2time(final long date){
        Date mData = new Date(date);
        return time.format(mData);
    }

    /**
     * Same input as formatDate2time, but the output includes seconds.
     */
    public String formatTime(final long date){
        Date mData = new Date(date);
        return time2.format(mData);
    }

    /**
     * After removing the confirmed order, opens its evaluation page with the same order id and
     * group flag that the confirm listener held.
     */
    private void removeConfirmedOrder(long orderId, int isGroup) {
        removeOrder(orderId);
        final String configUrl = UrlProvider.getConfigUrl(mContext, "order_evaluate");
        String url = configUrl + "&bizOrderId=" + orderId + "&isGroup=" + isGroup;
        NewPageGenerator.startNewPage(mContext, url);
    }

    private void removeDeletedOrder(long orderId) {
        removeOrder(orderId);
    }

    /**
     * Removes only the first order with a matching id and stops there, so any later duplicate
     * stays in the list. notifyDataSetChanged runs only when a row was removed.
     */
    private void removeOrder(long orderId) {
        for (int i = 0; i < mList.size(); i ++) {
            if (mList.get(i).getBizOrderId() == orderId) {
                mList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }

        // An empty list, reached by this removal or already empty beforehand, makes OrderFragment
        // load the list again with mOrderType and 1.
        if (mList.isEmpty()) {
            OrderFragment.loadOrderListByType(mOrderType, 1);
        }
    }
}
