/*
 * Declares one method that returns an integer view type.
 */
package com.melteno.garsabex.model;

public interface ViewType {
	public int getViewType();
}
