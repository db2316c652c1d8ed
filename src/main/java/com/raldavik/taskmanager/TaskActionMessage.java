/*
 * Holds a message code, two int arguments and an object payload in public fields.
 */
package com.raldavik.taskmanager;

public class TaskActionMessage {

	public int what;

	public int arg1;
	public int arg2;
	public Object obj;

}
