/*
 * Response code read from "responseCode", where 1 counts as success and two codes are equal when
 * their numeric values match.
 */
package com.melteno.garsabex.module.connection.parser;

public class ShopCode extends CategoryCode {
	
	private static final int CODE_SHOP_CODE = 1;
	
	@Override
	public String getJSONKey() {
		return "responseCode";
	}
	
	@Override
	public int getCodeSuccess() {
		return CODE_SHOP_CODE;
	}
	
	@Override
	public boolean equals(CategoryCode code) {
		return code != null && getCode() == code.getCode();
	}
}
