/*
 * Holds no state or behavior; its only constructor is empty.
 */
package com.melteno.garsabex.module.connection;

public class MsgCenter {
	
	public MsgCenter(){
		
	}
}
