/*
 * Declares a class with only a constructor and no other members.
 */
package com.melteno.garsabex.module.connection.ServiceInterface;

import io.github.galvodex.droidfix.AntilazyLoad;

public class UpdateNetworkUtil {
	public UpdateNetworkUtil() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
}
