/*
 * Holds a member profile response: the fields of CommonResponse plus a single entry object with
 * the profile data. The nested entry class stores plain fields behind getter and setter pairs that
 * assign and return values with no checks or conversion. Its values are therefore whatever a
 * deserializer or caller put there, and absent numbers read as 0, absent booleans as false and
 * absent strings as null. Both classes implement Serializable. An IdCardProfile holding a non-null
 * entry can only be written by Java serialization because the entry type implements it too.
 */
package com.raldavik.sjlh.app.usercenter.bean;

import com.raldavik.network.bean.CommonResponse;

import java.io.Serializable;

public class IdCardProfile extends CommonResponse implements Serializable {

    /**
     * Null until setEntry is called or a deserializer fills it.
     */
    private IdCardProfileEntry entry;

    /**
     * Static, so an entry can be created without an enclosing IdCardProfile instance.
     */
    public static class IdCardProfileEntry implements Serializable {
        /**
         * Id fields use primitive long, so a missing id reads as 0 and cannot be told apart from a
         * real 0.
         */
        private long userAccountId;
        private String name;
        private String sex;
        /**
         * The ID card number and card number are separate strings; nothing here keeps them
         * consistent with each other.
         */
        private String idcardNo;
        private String cardNo;
        /**
         * Coins and points are separate long counters; setters accept any value, negatives
         * included.
         */
        private long coinNum;
        private long points;
        private String rochannelName;
        private String belongShop;
        /**
         * signPoints and totalSignTimes are ints, but continuedSignTimes is a String, so callers
         * must parse it and handle null.
         */
        private int signPoints;
        private int totalSignTimes;
        private String continuedSignTimes; //连续签到次数
        private String attributes;
        private String options;
        private String address;
        /**
         * The time fields are strings kept exactly as received; nothing here parses them, so any
         * ordering or arithmetic needs parsing by the caller.
         */
        private String firstSignTime;
        private String fromChannel;
        private String recentShoppingTime;
        private String recentSignTime;
        /**
         * birth and birthday are independent fields; setting one leaves the other unchanged.
         */
        private String birth;
        private String firstShoppingTime;
        private String gmtModify;
        private String gmtCreate;
        private long openId;
        private int status;
        private String nick;
        private long organizeId;
        /**
         * The mobile number is a long, so it holds digits only: leading zeros, a plus sign or
         * separators cannot be stored, and a missing value reads as 0.
         */
        private long mobile;
        private String birthday;
        private int totalCouponsNum;

        /**
         * totalOrdersNum is a long while totalCouponsNum is an int; both default to 0 when absent.
         */
        private long totalOrdersNum; //累计订单数量
        /**
         * Each raw fee and its Format string are stored separately. Setting totalShoppingFee or
         * avgFeeOfOrder does not update the matching text, so both must be set for them to agree.
         */
        private long totalShoppingFee;
        private String totalShoppingFeeFormat;
        /**
         * The average is an int while the total is a long; nothing here computes the average from
         * the total and the order count.
         */
        private int avgFeeOfOrder;
        private String avgFeeOfOrderFormat;

        private long kaUserId;

        private int cardType;
        /**
         * The getter for this flag is isBindCard, so it defaults to false when not set.
         */
        private boolean bindCard;
        private int version;

        public long getCoinNum() {
            return coinNum;
        }

        /**
         * Stores the value as given; no range check or clamping.
         */
        public void setCoinNum(long coinNum) {
            this.coinNum = coinNum;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAttributes() {
            return attributes;
        }

        public void setAttributes(String attributes) {
            this.attributes = attributes;
        }

        public int getAvgFeeOfOrder() {
            return avgFeeOfOrder;
        }

        public void setAvgFeeOfOrder(int avgFeeOfOrder) {
            this.avgFeeOfOrder = avgFeeOfOrder;
        }

        public String getAvgFeeOfOrderFormat() {
            return avgFeeOfOrderFormat;
        }

        public void setAvgFeeOfOrderFormat(String avgFeeOfOrderFormat) {
            this.avgFeeOfOrderFormat = avgFeeOfOrderFormat;
        }

        public String getBelongShop() {
            return belongShop;
        }

        public void setBelongShop(String belongShop) {
            this.belongShop = belongShop;
        }

        public String getBirth() {
            return birth;
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getRochannelName() {
            return rochannelName;
        }

        public void setRochannelName(String rochannelName) {
            this.rochannelName = rochannelName;
        }

        /**
         * Returns the stored text, not a number; null if never set.
         */
        public String getContinuedSignTimes() {
            return continuedSignTimes;
        }

        public void setContinuedSignTimes(String continuedSignTimes) {
            this.continuedSignTimes = continuedSignTimes;
        }

        public String getFirstShoppingTime() {
            return firstShoppingTime;
        }

        public void setFirstShoppingTime(String firstShoppingTime) {
            this.firstShoppingTime = firstShoppingTime;
        }

        public String getFirstSignTime() {
            return firstSignTime;
        }

        public void setFirstSignTime(String firstSignTime) {
            this.firstSignTime = firstSignTime;
        }

        public String getFromChannel() {
            return fromChannel;
        }

        public void setFromChannel(String fromChannel) {
            this.fromChannel = fromChannel;
        }

        public String getGmtCreate() {
            return gmtCreate;
        }

        public void setGmtCreate(String gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public String getGmtModify() {
            return gmtModify;
        }

        public void setGmtModify(String gmtModify) {
            this.gmtModify = gmtModify;
        }

        public String getIdcardNo() {
            return idcardNo;
        }

        public void setIdcardNo(String idcardNo) {
            this.idcardNo = idcardNo;
        }

        public long getKaUserId() {
            return kaUserId;
        }

        public void setKaUserId(long kaUserId) {
            this.kaUserId = kaUserId;
        }

        /**
         * Returns 0 when no mobile number was set.
         */
        public long getMobile() {
            return mobile;
        }

        public void setMobile(long mobile) {
            this.mobile = mobile;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public long getOpenId() {
            return openId;
        }

        public void setOpenId(long openId) {
            this.openId = openId;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public long getOrganizeId() {
            return organizeId;
        }

        public void setOrganizeId(long organizeId) {
            this.organizeId = organizeId;
        }

        public long getPoints() {
            return points;
        }

        public void setPoints(long points) {
            this.points = points;
        }

        public String getRecentShoppingTime() {
            return recentShoppingTime;
        }

        public void setRecentShoppingTime(String recentShoppingTime) {
            this.recentShoppingTime = recentShoppingTime;
        }

        public String getRecentSignTime() {
            return recentSignTime;
        }

        public void setRecentSignTime(String recentSignTime) {
            this.recentSignTime = recentSignTime;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public int getSignPoints() {
            return signPoints;
        }

        public void setSignPoints(int signPoints) {
            this.signPoints = signPoints;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getTotalOrdersNum() {
            return totalOrdersNum;
        }

        public void setTotalOrdersNum(long totalOrdersNum) {
            this.totalOrdersNum = totalOrdersNum;
        }

        public long getTotalShoppingFee() {
            return totalShoppingFee;
        }

        public void setTotalShoppingFee(long totalShoppingFee) {
            this.totalShoppingFee = totalShoppingFee;
        }

        public String getTotalShoppingFeeFormat() {
            return totalShoppingFeeFormat;
        }

        public void setTotalShoppingFeeFormat(String totalShoppingFeeFormat) {
            this.totalShoppingFeeFormat = totalShoppingFeeFormat;
        }

        public int getTotalSignTimes() {
            return totalSignTimes;
        }

        public void setTotalSignTimes(int totalSignTimes) {
            this.totalSignTimes = totalSignTimes;
        }

        /**
         * False both when the card is unbound and when the flag was never filled.
         */
        public boolean isBindCard() {
            return bindCard;
        }

        public void setBindCard(boolean bindCard) {
            this.bindCard = bindCard;
        }

        public long getUserAccountId() {
            return userAccountId;
        }

        public void setUserAccountId(long userAccountId) {
            this.userAccountId = userAccountId;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getTotalCouponsNum() {
            return totalCouponsNum;
        }

        public void setTotalCouponsNum(int totalCouponsNum) {
            this.totalCouponsNum = totalCouponsNum;
        }

        public int getCardType() {
            return cardType;
        }

        public void setCardType(int cardType) {
            this.cardType = cardType;
        }
    }

    /**
     * Returns the entry as stored, null if unset, so callers must check before reading profile
     * fields.
     */
    public IdCardProfileEntry getEntry() {
        return entry;
    }

    /**
     * Replaces the whole entry reference; no fields are merged from the previous entry.
     */
    public void setEntry(IdCardProfileEntry entry) {
        this.entry = entry;
    }
}
