/*
 * Holds reply code constants; NetworkManager compares parsed codes against SUCCESS_CODE.
 */
package com.melteno.garsabex.module.connection.ServiceInterface;

import io.github.galvodex.droidfix.AntilazyLoad;

public class ResponseCode {
	public final static int SUCCESS_CODE = 200;
	public final static int FAIL_CODE = -1;

	public ResponseCode() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
}
