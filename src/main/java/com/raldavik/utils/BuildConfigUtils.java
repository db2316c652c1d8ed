package com.raldavik.utils;

import com.garsabex.android.Config;

/**
 * 宿主应用的构建信息，来自工程配置 com.garsabex.android.Config
 */
public class BuildConfigUtils {

	/**
	 * 宿主应用包名（如 FileProvider 的 authority 前缀）
	 */
	public static String getHostPackageName() {
		return Config.APPLICATION_ID;
	}
}
