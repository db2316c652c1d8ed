/*
 * Wraps an order-list reply and turns the server's success flag, response code and entry list into
 * one ConnectionCode. Call checkContent after the fields are filled, because isError and
 * getConnectionCode only reflect the code last set by checkContent or setConnectionCode.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.sjlh.app.main.module.connection.parser.ConnectionCode;

import java.util.List;

public class OrderResponse extends CommonResponse {

	private static final int CODE_NOT_LOGIN = 10212; // 未登录错误

	private List<OrderInfo> entry;
	private int orderType;
	private ConnectionCode code;

	public OrderResponse() {
		super();
		code = new ConnectionCode();
	}

	public List<OrderInfo> getEntry() {
		return entry;
	}

	public void setEntry(List<OrderInfo> entry) {
		this.entry = entry;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public boolean isError() {
		return code.error();
	}

	/**
	 * On failure, response code 10212 maps to -11 and every other code to -4. A non-numeric code
	 * makes Integer.parseInt throw NumberFormatException out of this method. On success, a null or
	 * empty entry list maps to -10, and otherwise to 0.
	 */
	public void checkContent() {
		if (!isStatus()) {
			if (Integer.parseInt(getResponseCode()) == CODE_NOT_LOGIN) {
				code.setCode(-11);// 未登录
			} else {
				code.setCode(-4);// 接口错误
			}
		} else {
			if (entry == null || entry.isEmpty()) {
				code.setCode(-10);// 空结果
			} else {
				code.setCode(0);
			}
		}
	}

	public ConnectionCode getConnectionCode() {
		return code;
	}

	public void setConnectionCode(int connectionCode) {
		this.code.setCode(connectionCode);
	}

}
