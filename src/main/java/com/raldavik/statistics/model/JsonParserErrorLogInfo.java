/*
 * Serializable bean holding two strings, jsonStr and stack, behind plain getters and setters;
 * nothing is parsed or checked, so a field stays null until its setter is called.
 */
package com.raldavik.statistics.model;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.io.Serializable;

public class JsonParserErrorLogInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String jsonStr;
	
	private String stack;

	public JsonParserErrorLogInfo() {
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

}
