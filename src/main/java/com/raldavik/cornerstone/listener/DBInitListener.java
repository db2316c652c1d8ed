package com.raldavik.cornerstone.listener;

/**
 * This listener is for initializing DB.
 * 
 *
 */
public interface DBInitListener {
	/**
	 * Single callback for DB initialization; it takes nothing and returns nothing.
	 */
	public void dbInit();
}
