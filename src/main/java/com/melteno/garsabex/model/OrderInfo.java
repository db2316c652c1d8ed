/*
 * Holds one order for display and turns its numeric codes into labels. getStatusString and
 * calculateType both read status, isAccept, logisticsStatus and orderType, so a change to what
 * those codes mean has to be made in both. getRefundString reads refundRequestStatus, and
 * getPayTypeString reads payType. getType, getOrderCreateString and getPayTypeString compute their
 * result rather than returning the field their setter writes. Timestamps in milliseconds are
 * formatted through a formatter held by the instance, and the nested CardInfo list feeds
 * showNewUserCoupon.
 */
package com.melteno.garsabex.model;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrderInfo {
    /**
     * Cards attached to the order. showNewUserCoupon scans this list and accepts a null list or
     * null entries.
     */
    private List<CardInfo> cardList;
    private long validTime;
    private boolean evalExpire;
    private int groupPeopleCount;
    private int groupCurCount;
    private String groupDetailUrl;
    private long groupId;
    private long payDeadline;
    private long psf;
    private long deliveryDeduct;
    private long sellerBenefit;
    private long sellerSpecialSubsidy;
    private long sellerCouponSubsidy;
    private long sellerFullReduceSubsidy;
    private long sellerPsfSubsidy;
    private long sellerPackageSubsidy;
    private String refundStatusStr;
    private boolean refundReceived;
    private String orderMobile;
    private long bizOrderId;
    private long gmtCreate;
    private int payType;
    private List<SubOrderInfo> subOrders;
    private String outOrderId;
    private int totalPrice;
    private int payStatus;// 0-未知 2-已支付 3-为支付
    private String sellerMobile;
    private String shopName;
    private long shopId;
    /**
     * getOrderCreateString formats gmtCreate and does not read this field. Only
     * setOrderCreateString writes it.
     */
    private String orderCreateString;
    /**
     * getPayTypeString derives its text from payType and does not read this field.
     */
    private String payTypeString;
    private int status; //  0-unknown 1-未支付 2-支付成功  3-订单配送  4-交易完成 5-交易有退款 6-交易关闭
    private int isAccept; // 0-未接单 1-已接单 2-不可接单
    private int cancelledBy; // 1-用户取消 2-骑手主动 取消 3-忙碌取消 4-订单超时,骑手取消 5-商家拒绝
    private long acceptTime;
    private int logisticsStatus;
    private String deliveryerName;
    private String deliveryerMobile;
    /**
     * A single formatter per order instance, reused by every formatDate2String call. The pattern
     * has no year, so the same month, day and time in different years give the same text.
     */
    private SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm");
    private int refundStatus;

    private String mobile;
    private String buyerNick;
    private String comment;
    private String community;
    private String addressSnapshot;
    private int originalPrice;//商品价格，单位：分
    private int buyAmount; // 商品数量
    private int orderType;// 1-普通,2-拼团

    /**
     * Stays 0 unless setTimeLeftToPay is called. Nothing in this class counts it down.
     */
    private long timeLeftToPay = 0;//距离付款结束剩余时间
    private long timeLeftToGroup = 0;//距离构成结束剩余时间

    private int evalCount;

    private long groupPlanOverTime;//拼团计划结束时间
    private int deliveryType; // 0-unknown 1-自营配送 2-达达配送
    /**
     * Only setType writes this field. getType returns calculateType() and never reads it.
     */
    private int type;
    private int dailySequence;

    private long promotionPrice;

    /**
     * getTimeSpendString divides this value by 60 and drops the remainder. A value of 0 or below
     * gives null there.
     */
    protected long timeSpend = 0;

    private boolean isPreSale;

    public long getPayDeadline() {
        return payDeadline;
    }

    public void setPayDeadline(long payDeadline) {
        this.payDeadline = payDeadline;
    }

    public String getGroupDetailUrl() {
        return groupDetailUrl;
    }

    public void setGroupDetailUrl(final String groupDetailUrl) {
        this.groupDetailUrl = groupDetailUrl;
    }

    public List<CardInfo> getCardList() {
        return cardList;
    }

    public void setCardList(List<CardInfo> cardList) {
        this.cardList = cardList;
    }

    public long getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(final long promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public boolean isEvalExpire() {
        return evalExpire;
    }

    public void setEvalExpire(boolean evalExpire) {
        this.evalExpire = evalExpire;
    }

    public int getGroupPeopleCount() {
        return groupPeopleCount;
    }

    public void setGroupPeopleCount(final int groupPeopleCount) {
        this.groupPeopleCount = groupPeopleCount;
    }

    public int getGroupCurCount() {
        return groupCurCount;
    }

    public void setGroupCurCount(final int groupCurCount) {
        this.groupCurCount = groupCurCount;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(final long shopId) {
        this.shopId = shopId;
    }

    public boolean isPreSale() {
        return isPreSale;
    }

    public void setPreSale(final boolean preSale) {
        isPreSale = preSale;
    }

    public long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(long acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getAddressSnapshot() {
        return addressSnapshot;
    }

    public void setAddressSnapshot(String addressSnapshot) {
        this.addressSnapshot = addressSnapshot;
    }

    public int getBuyAmount() {
        return buyAmount;
    }

    public void setBuyAmount(int buyAmount) {
        this.buyAmount = buyAmount;
    }

    public String getBuyerNick() {
        return buyerNick;
    }

    public void setBuyerNick(String buyerNick) {
        this.buyerNick = buyerNick;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOrderMobile() {
        return orderMobile;
    }

    public void setOrderMobile(String orderMobile) {
        this.orderMobile = orderMobile;
    }

    public int getDailySequence() {
        return dailySequence;
    }

    public void setDailySequence(int dailySequence) {
        this.dailySequence = dailySequence;
    }

    public long getBizOrderId() {
        return bizOrderId;
    }

    public void setBizOrderId(long bizOrderId) {
        this.bizOrderId = bizOrderId;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public List<SubOrderInfo> getSubOrders() {
        return subOrders;
    }

    public void setSubOrders(List<SubOrderInfo> subOrders) {
        this.subOrders = subOrders;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getRefundStatusStr() {
        return refundStatusStr;
    }

    public void setRefundStatusStr(String refundStatusStr) {
        this.refundStatusStr = refundStatusStr;
    }

    public boolean isRefundReceived() {
        return refundReceived;
    }

    public void setRefundReceived(boolean refundReceived) {
        this.refundReceived = refundReceived;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Picks a label from status first, then refines it by isAccept, orderType or logisticsStatus.
     * For example, status 2 with isAccept 1 gives 待发货.
     */
    public String getStatusString() {
        String statusStr = "";
        if (status == 1) {
            statusStr = "待付款";
        } else if (status == 2) {
            if (isAccept == 0) {
                // ORDER_TYPE_GROUP is 2, so a group order that is paid but not yet accepted shows
                // 拼团中 instead of 待接单.
                if (orderType == ORDER_TYPE_GROUP)
                    statusStr = "拼团中";
                else statusStr = "待接单";
            } else { // 已接单
                // Any isAccept other than 0 lands here, including 2.
                statusStr = "待发货";
            }
        } else if (status == 3) {
            // Logistics codes 1, 2 and 5 all read as in delivery and 3 reads as delivered. Any
            // other code leaves the empty string, so status 3 with logisticsStatus 4 gives "".
            if (logisticsStatus == 1 || logisticsStatus == 2 || logisticsStatus == 5) {
                statusStr = "配送中";
            } else if (logisticsStatus == 3) {
                statusStr = "已送达";
            }
        } else if (status == 4) {
            statusStr = "交易完成";
        } else if (status == 5
                || status == 6) {
            // For status 5 or 6 the refundStatusStr supplied from outside is shown as it is. A
            // null or empty value falls back to 无退款.
            if (refundStatusStr == null || "".equals(refundStatusStr)) {
                statusStr = "无退款";
            } else {
                statusStr = refundStatusStr;
            }
        }
        // Unmatched statuses such as 0 or 7 return "" and never null.
        return statusStr;
    }

    private int refundRequestStatus;//退款状态 1-申请中, 6-商家同意退款, 7-商家拒绝退款, 8-超时自动退款

    /**
     * Maps refundRequestStatus codes 1, 6, 7 and 8 to labels. Any other code, including the
     * default 0, returns "".
     */
    public String getRefundString() {
        String ret = "";
        switch (refundRequestStatus) {
            case 1:
                ret = "申请退款中";
                break;
            case 6:
                ret = "商家同意退款";
                break;
            case 7:
                ret = "商家拒绝退款";
                break;
            case 8:
                ret = "超时自动退款";
                break;

        }
        return ret;
    }

    /**
     * Only code 1 counts as in progress. Codes 6, 7 and 8 are outcomes.
     */
    public boolean isRefunding() {
        return refundRequestStatus == 1;
    }

    public int getRefundRequestStatus() {
        return refundRequestStatus;
    }

    public void setRefundRequestStatus(int refundRequestStatus) {
        this.refundRequestStatus = refundRequestStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getSellerMobile() {
        return sellerMobile;
    }

    public void setSellerMobile(String sellerMobile) {
        this.sellerMobile = sellerMobile;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Always formatted from gmtCreate, so the value given to setOrderCreateString has no effect
     * here.
     */
    public String getOrderCreateString() {
        return formatDate2String(gmtCreate);
    }

    public void setOrderCreateString(String orderCreateString) {
        this.orderCreateString = orderCreateString;
    }

    /**
     * payType 2 means online payment and 3 means cash on delivery. Other values return null,
     * unlike the "" fallback of getStatusString and getRefundString, so callers must handle null.
     */
    public String getPayTypeString() {
        String ret = null;
        if (payType == 2) {
            ret = "在线支付";
        } else if (payType == 3) {
            ret = "货到付款";
        }
        return ret;
    }

    public void setPayTypeString(String payTypeString) {
        this.payTypeString = payTypeString;
    }

    /**
     * Wraps the millisecond timestamp in java.sql.Date and formats it with the shared instance
     * formatter in the default time zone. For example, 0 in a UTC zone gives 01-01 00:00.
     */
    public String formatDate2String(long timeStill) {
        Date mDate = new Date(timeStill);
        return time.format(mDate);
    }

    /**
     * Builds a new formatter on each call with the year in the pattern, so unlike
     * formatDate2String it keeps no state between calls.
     */
    public String formatDetailDate2String(long timeStill) {
        SimpleDateFormat detailTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date mDate = new Date(timeStill);
        return detailTime.format(mDate);
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getDeliveryerMobile() {
        return deliveryerMobile;
    }

    public void setDeliveryerMobile(String deliveryerMobile) {
        this.deliveryerMobile = deliveryerMobile;
    }

    public int getCancelledBy() {
        return cancelledBy;
    }

    public void setCancelledBy(int cancelledBy) {
        this.cancelledBy = cancelledBy;
    }

    public int getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIsAccept() {
        return isAccept;
    }

    public void setIsAccept(int isAccept) {
        this.isAccept = isAccept;
    }

    /**
     * Recomputed from status, isAccept and logisticsStatus on every call.
     */
    public int getType() {
        return calculateType();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeliveryerName() {
        return deliveryerName;
    }

    public void setDeliveryerName(String deliveryerName) {
        this.deliveryerName = deliveryerName;
    }

    public int getLogisticsStatus() {
        return logisticsStatus;
    }

    public void setLogisticsStatus(int logisticsStatus) {
        this.logisticsStatus = logisticsStatus;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public long getTimeSpend() {
        return timeSpend;
    }

    public void setTimeSpend(long timeSpend) {
        this.timeSpend = timeSpend;
    }

    public long getSellerBenefit() {
        return sellerBenefit;
    }

    public void setSellerBenefit(long sellerBenefit) {
        this.sellerBenefit = sellerBenefit;
    }

    public long getSellerCouponSubsidy() {
        return sellerCouponSubsidy;
    }

    public void setSellerCouponSubsidy(long sellerCouponSubsidy) {
        this.sellerCouponSubsidy = sellerCouponSubsidy;
    }

    public long getSellerFullReduceSubsidy() {
        return sellerFullReduceSubsidy;
    }

    public void setSellerFullReduceSubsidy(long sellerFullReduceSubsidy) {
        this.sellerFullReduceSubsidy = sellerFullReduceSubsidy;
    }

    public long getSellerPackageSubsidy() {
        return sellerPackageSubsidy;
    }

    public void setSellerPackageSubsidy(long sellerPackageSubsidy) {
        this.sellerPackageSubsidy = sellerPackageSubsidy;
    }

    public long getSellerPsfSubsidy() {
        return sellerPsfSubsidy;
    }

    public void setSellerPsfSubsidy(long sellerPsfSubsidy) {
        this.sellerPsfSubsidy = sellerPsfSubsidy;
    }

    public long getSellerSpecialSubsidy() {
        return sellerSpecialSubsidy;
    }

    public void setSellerSpecialSubsidy(long sellerSpecialSubsidy) {
        this.sellerSpecialSubsidy = sellerSpecialSubsidy;
    }

    public long getPsf() {
        return psf;
    }

    public void setPsf(long psf) {
        this.psf = psf;
    }

    public long getDeliveryDeduct() {
        return deliveryDeduct;
    }

    public void setDeliveryDeduct(long deliveryDeduct) {
        this.deliveryDeduct = deliveryDeduct;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public long getTimeLeftToPay() {
        return timeLeftToPay;
    }

    public long getTimeLeftToPayString() {
        return payDeadline;
    }

    public void setTimeLeftToPay(long timeLeftToPay) {
        this.timeLeftToPay = timeLeftToPay;
    }

    public long getTimeLeftToGroup() {
        return timeLeftToGroup;
    }

    public long getTimeLeftToGroupString() {
        return payDeadline;
    }

    public void setTimeLeftToGroup(long timeLeftToGroup) {
        this.timeLeftToGroup = timeLeftToGroup;
    }

    public int getEvalCount() {
        return evalCount;
    }

    public void setEvalCount(final int evalCount) {
        this.evalCount = evalCount;
    }

    public long getGroupPlanOverTime() {
        return groupPlanOverTime;
    }

    public void setGroupPlanOverTime(long groupPlanOverTime) {
        this.groupPlanOverTime = groupPlanOverTime;
    }

    /**
     * The cast applies to timeSpend before the division, so this is integer division of the
     * truncated int. 150 gives "2", 59 gives "0", and 0 or a negative value gives null.
     */
    public String getTimeSpendString() {
        String timeSpendS = null;
        if (timeSpend > 0) {
            int spend = (int) timeSpend / 60;
            timeSpendS = spend + "";
        }
        return timeSpendS;
    }

    /**
     * Maps the raw fields to a coarser type code. Status 2 with isAccept 0 gives 1, and with
     * isAccept 1 gives 2. Status 3 with logisticsStatus 2 or 5 gives 3, and with 3 gives 5. Status
     * 4 to 6 all give 4.
     */
    private int calculateType() {
        if (status == 2) { // 支付成功 待确认[待接单 待发货]
            if (isAccept == 0) {
                return 1;
            } else if (isAccept == 1) {
                return 2;
            }
        } else if (status == 3) { // 订单配送
            // Unlike getStatusString, logisticsStatus 1 is not listed here. It falls through to
            // the final return and still yields 3, because status is 3.
            if (logisticsStatus == 2 || logisticsStatus == 5) {
                return 3;
            } else if (logisticsStatus == 3) {
                return 5;
            }
        } else if (status >= 4 && status <= 6) { // 4-交易完成 5-交易有退款 6-交易关闭
            return 4;
        }
        // Every case not matched above returns the raw status. Status 2 with isAccept 2 returns 2,
        // status 3 with logisticsStatus 1 returns 3, and status 1 returns 1.
        return status;

    }

    /**
     * One card entry on the order. cardType 2 is the value showNewUserCoupon looks for.
     */
    public static class CardInfo {
        long id;
        int cardType;//优惠券类型(券码商品,闲置、用户课程优惠券等),1-券码商品，2-全场免费送商品
        long price;

        public int getCardType() {
            return cardType;
        }

        public void setCardType(int cardType) {
            this.cardType = cardType;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }
    }

    /**
     * These match the values in the orderType comment.
     */
    public static final int ORDER_TYPE_NORMAL = 1;

    /**
     * Compared against orderType in getStatusString. ORDER_TYPE_NORMAL is not read in this class.
     */
    public static final int ORDER_TYPE_GROUP = 2;

    /**
     * Returns true at the first non-null card whose cardType is 2. For example, cards of type 1,
     * then null, then 2 return true at the third entry. A null or empty list, or a list with no
     * such card, returns false.
     */
    public boolean showNewUserCoupon() {
        try {
            if (cardList != null && !cardList.isEmpty()) {
                for (int i = 0; i < cardList.size(); i++) {
                    CardInfo cardInfo = cardList.get(i);
                    if (cardInfo != null && cardInfo.getCardType() == 2) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the scan is printed, and the method then reports false.
            e.printStackTrace();
        }
        return false;
    }
}
