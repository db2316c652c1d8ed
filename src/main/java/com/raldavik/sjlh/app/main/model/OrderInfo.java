/*
 * Holds one order as plain fields with getters and setters, and derives display text and a type
 * code from several of them. getStatusString and calculateType both branch on status first, then
 * on isAccept, orderType, fetchCode or logisticsStatus, so a change to those codes must be made in
 * both places. Some getters compute their value and ignore what the matching setter stored:
 * getType, getOrderCreateString and getPayTypeString. The date helpers turn millisecond timestamps
 * into text, and formatDate2String shares one formatter held by the instance. CardInfo entries in
 * cardList feed showNewUserCoupon.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrderInfo {

	private long bizOrderId;
	private long gmtCreate;// 创建时间
	private int payType;// 支付方式, 2-在线支付,3-货到付款
	private String outOrderId;// 外部订单号
	private int totalPrice; // 订单总金额,单位:分
	private int payStatus;// 是否已支付.0-未支付;1-已支付
	private int dailySequence;
	private String mobile;

	private int buyAmount;
	private String buyerNick;
	private String comment;
	private String orderMobile;
	private long psf;// 配送费
	private String community;// 小区名称
	private String addressSnapshot;
	private long acceptTime; // 接单时间戳
	private boolean refundReceived;// 商家是否收到了退款后商品
	private long groupId; // 拼团 id
	private long groupPlanOverTime;//拼团过期时间
	private boolean isPreSale;//是否是预售
	private String deliveryerMobile;//配送员电话
	private String deliveryerName;

	// 订单状态，1待付款 2待接单/待发货 3配送中 4交易完成 5、6退款相关
	private int status;
	// 发货或配送状态，当status=3时，1、2、5配送中 3已送达
	private int logisticsStatus;
	private int isAccept;//商家是否已经接受订单 0 没有接受 1 接受
	private int type;//订单的类型
	private int orderType;//普通/拼团

	/**
	 * The only protected field. getTimeSpendString reads it and shows it in whole units of 60.
	 */
	protected long timeSpend = 0;//配送用时
	private long timeLeftToPay = 0;
	private long timeLeftToGroup = 0;

	private int deliveryType;//1配送 2自提 
	private int cancelledBy;//是谁取消的订单, 0:USER(用户), 1:SHOP(商家), 2:SYSTEM(系统)

	/**
	 * Formatter owned by this instance and reused by every formatDate2String call, so
	 * getOrderCreateString gets month, day, hour and minute with no year.
	 */
	private SimpleDateFormat time = new SimpleDateFormat("MM-dd HH:mm");
    private String groupDetailUrl;
    private int originalPrice;
	private List<SubOrderInfo> subOrders;

	private String sellerMobile;
	private String shopName;
	private String orderCreateString; //订单生成时间
	private String payTypeString; //支付方式
	private List<CardInfo> cardList;//红包信息

	private int refundStatus;//1已退款2未退款
	private boolean evalExpire;//评论过期与否
	private long shopId; //商家id
	private long promotionPrice; //领券中心价格
    private int evalCount;

    private int refundRequestStatus;//退款进度,1:申请退款中;6:商家同意退款;7:商家拒绝退款;8:超时自动退款
    private String refundStatusStr;
   	private String fetchCode; //提货码

    /**
     * getTimeLeftToPayString and getTimeLeftToGroupString also return this value, not their own
     * timeLeft fields.
     */
    public long getPayDeadline() {
        return payDeadline;
    }

    public void setPayDeadline(long payDeadline) {
        this.payDeadline = payDeadline;
    }

    private long payDeadline;

	public OrderInfo(){}

	public String getGroupDetailUrl() {
        return groupDetailUrl;
    }

    public void setGroupDetailUrl(String groupDetailUrl) {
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

	public void setPromotionPrice(long promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public boolean isEvalExpire() {
		return evalExpire;
	}

	public void setEvalExpire(boolean evalExpire) {
		this.evalExpire = evalExpire;
	}

	/**
	 * Group-buy counts are stored as received. No method here compares them with each other.
	 */
	private int groupPeopleCount;//多人团
	private int groupCurCount;  //多人团
	public int getGroupPeopleCount() {
		return groupPeopleCount;
	}

	public void setGroupPeopleCount(int groupPeopleCount) {
		this.groupPeopleCount = groupPeopleCount;
	}

	public int getGroupCurCount() {
		return groupCurCount;
	}

	public void setGroupCurCount(int groupCurCount) {
		this.groupCurCount = groupCurCount;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

    public boolean isPreSale() {
        return isPreSale;
    }

    public void setPreSale(boolean preSale) {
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

	private long validTime;//有效期

	/**
	 * getStatusString compares orderType with ORDER_TYPE_GROUP to tell a group order still waiting
	 * ("拼团中") from a normal one waiting to be accepted.
	 */
	public   static final int ORDER_TYPE_NORMAL = 1;//普通单
	public  static final int ORDER_TYPE_GROUP = 2;//拼团单
	/**
	 * Builds the status label from status and, where it applies, sub-fields. Unlisted status
	 * values, and status 3 with a logisticsStatus outside 1, 2, 3 and 5, give "". Example: status
	 * 2, fetchCode "A1" gives "自提码  A1" with two spaces. Status 2, no fetch code, isAccept 0 and
	 * orderType 2 gives "拼团中".
	 */
	public String getStatusString() {
		String statusString = "";
		if (status == 1) {
			statusString = "待付款";

		} else if (status == 2) {
		    // TextUtils.isEmpty is true for null and "", so any non-empty fetch code wins over the
		    // accept and group branches.
		    if (!TextUtils.isEmpty(fetchCode)) {//自提，显示提货码，而不显示送货或者拼团
                statusString ="自提码" + "  "  + fetchCode;
            } else {
                // Any isAccept value other than 0 counts as accepted and gives "待发货".
                if (isAccept == 0) {
                    if (orderType == ORDER_TYPE_GROUP) {//拼团
                        statusString = "拼团中";
                    } else {
                        statusString = "待接单";
                    }
                } else {
                    statusString = "待发货";
                }
            }

		} else if (status == 3) {
			if (logisticsStatus == 1 ||logisticsStatus == 2 ||logisticsStatus == 5) {
				statusString = "配送中";
			} else if (logisticsStatus == 3) {
				statusString = "已送达";
			}
		} else if (status == 4 ) {
			statusString = "交易完成";
		} else if (status == 5 || status == 6) {
			// Refund statuses show the server-supplied refundStatusStr, not getRefundString. Null
			// or "" falls back to "无退款".
			if (this.refundStatusStr != null && !"".equals(refundStatusStr)) {
				statusString = refundStatusStr;
			} else {
				statusString = "无退款";
			}
		}
		return statusString;
	}


	/**
	 * 获取退款等待信息
	 * @return
	 */
	public String getRefundString() {
		String refundString = "";
		// Maps only request states 1, 6, 7 and 8. Every other value, including the default 0,
		// gives "".
		switch (refundRequestStatus) {
			case 1:
				refundString = "申请退款中";
				break;
			case 6:
				refundString = "商家同意退款";
				break;
			case 7:
				refundString = "商家拒绝退款";
				break;
			case 8:
				refundString = "超时自动退款";
				break;
			default:
				break;
		}
		return refundString;
	}


	/**
	 * 是否为退款中,默认不退款
	 * @return
	 */
	public boolean isRefunding() {
		//退款等待
		boolean isRefund = false;
		// Only state 1 (applied, still waiting) counts as refunding. States 6, 7 and 8 return
		// false.
		if (this.refundRequestStatus == 1) {
			isRefund = true;
		}
		return isRefund;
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

	public String getOrderCreateString() {
		// Always formats gmtCreate. The string passed to setOrderCreateString is stored but never
		// read here.
		return formatDate2String(gmtCreate);
	}

	public void setOrderCreateString(String orderCreateString) {
		this.orderCreateString = orderCreateString;
	}

	public String getPayTypeString() {
		// Derived from payType only. Values other than 2 and 3 return null, so callers must handle
		// null. setPayTypeString does not change the result.
		if (payType == 2){
			return "在线支付";
		}else if (payType == 3){
			return "货到付款";

		}
		return null;
	}

	public void setPayTypeString(String payTypeString) {
		this.payTypeString = payTypeString;
	}

	/**
	 * timeStamp is milliseconds since the epoch. java.sql.Date extends java.util.Date, so the
	 * shared formatter renders it in the default time zone.
	 */
	public String formatDate2String(long timeStamp) {
		Date date = new Date(timeStamp);
		return time.format(date);
	}



	/**
	 * 获取订单详情中显示的下单时间
	 * @param timeStamp
	 * @return
	 */
	public String formatDetailDate2String(long timeStamp){
		// A new formatter is built on each call, so this method does not touch the shared one.
		// Unlike formatDate2String, its output includes the year.
		SimpleDateFormat detailTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date date = new Date(timeStamp);
		return detailTime.format(date);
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

	public int getType() {
		// Returns the value computed by calculateType. A value stored with setType is never
		// returned.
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
	private long sellerBenefit;
	private long sellerCouponSubsidy;
	/**商家得到的补贴，满减
	 */
	private long sellerFullReduceSubsidy;
	/**商家得到的补贴，打包补贴*/
	private long sellerPackageSubsidy;
	/**商家得到的补贴，配送费补贴*/
	private long sellerPsfSubsidy;
	/**商家得到的补贴，其他补贴*/
	private long sellerSpecialSubsidy;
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
	private long deliveryDeduct;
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

	/**
	 * Returns payDeadline, the same value as getPayDeadline and getTimeLeftToGroupString.
	 */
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
	public void setEvalCount(int evalCount) {
		this.evalCount = evalCount;
	}
	public long getGroupPlanOverTime() {
		return groupPlanOverTime;
	}
	public void setGroupPlanOverTime(long groupPlanOverTime) {
		this.groupPlanOverTime = groupPlanOverTime;
	}

	public String getFetchCode() {
		return fetchCode;
	}

	public void setFetchCode(String fetchCode) {
		this.fetchCode = fetchCode;
	}

	public String getTimeSpendString() {
		// The cast applies before the division, so the result is truncated integer division.
		// Example: 150 gives "2" and 59 gives "0". Zero or a negative value gives null.
		if(timeSpend>0){
			return ((int) timeSpend/60)+"";
		}else{
			return null;
		}
	}

	/**
	 * 根据status,isAccept和logisticsStatus重新计算类型
	 * @return 类型的int值
	 */
	private int calculateType() {
		// Returned codes share numbers with status but not their meaning. Examples: status 2 with
		// isAccept 1 gives 2, status 3 with logisticsStatus 3 gives 5, and status 5 or 6 gives 4.
		if (status == 2  ) {
			if (this.isAccept == 0) {
				return 1;//待接单
			} else if (this.isAccept == 1){
				return 2;//待配送(待发货)
			}
		} else if (status == 3) {

    		// Status 3 with logisticsStatus 1 falls through to return status, which is also 3.
    		// Status 3 with any other unmatched value such as 4 also returns 3.
    		if (this.logisticsStatus == 2 || this.logisticsStatus == 5) {
    			return 3; // 配送中
    		} else if (this.logisticsStatus == 3) {
    			return 5; // 已送达
    		}

		} else if (status >=4 && status <= 6){
			return 4; // 交易成功
		} //else used origin status
		return status;
	}

	/**
	 * 显示红包
	 */
	public boolean showNewUserCoupon(){

		try {
			// A null or empty card list means no coupon.
			if(cardList == null || cardList.isEmpty()){
				return false;
			}
			// Returns at the first non-null card whose type is 2. Null entries are skipped. A
			// thrown exception is printed and the method returns false.
			for (int i = 0; i < cardList.size(); i++) {
				CardInfo cardInfo = cardList.get(i);
				if (cardInfo != null) {
					int cardType = cardInfo.getCardType();
					if (cardType == 2) {
						return true;
					}
				}
			}

		}
		catch (Exception e){
        	e.printStackTrace();
		}
		return false;
	}


	/**
	 * Coupon entry read from cardList. Only cardType is used in this class, by showNewUserCoupon.
	 */
	public static class CardInfo{
		int cardType;
		long price;
		long id;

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

}
