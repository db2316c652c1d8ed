/*
 * Records a JSON parse failure as a statistics log: the exception's trace becomes text, is stored
 * with the failing JSON in a JsonParserErrorLogInfo, and is serialized with fastjson before
 * insertion.
 */
package com.raldavik.statistics.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldavik.statistics.StatisticsInsert;
import com.raldavik.statistics.model.JsonParserErrorLogInfo;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs JSON that failed to parse, with the parser's stack trace, through StatisticsInsert.
 */
public class JsonParserErrorStatisticsUtil {
	public JsonParserErrorStatisticsUtil() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	/**
	 * Json解析错误统计. Any failure while logging is swallowed.
	 */
	public static void addJsonParserErrorStatistics(Context context, String jsonStr, Exception e,
			long curServerTime) {
		// A null e, a fastjson failure or an error from StatisticsInsert is caught below, and in
		// each case nothing is logged.
		try {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			printWriter.close();

			JsonParserErrorLogInfo info = new JsonParserErrorLogInfo();
			info.setJsonStr(jsonStr);
			info.setStack(writer.toString());
			StatisticsInsert.getInstance(context).insertLog("jsonParserError", JSON.toJSONString(info));
		} catch (Exception ex) {

		}
	}
}
