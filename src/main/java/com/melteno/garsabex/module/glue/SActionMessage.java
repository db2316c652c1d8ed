/*
 * Mutable payload for actions: a code, two int arguments and text.
 */
package com.melteno.garsabex.module.glue;

public class SActionMessage {
    public int what;
    public int arg1;
    public int arg2;
    public String msg;
}
