/*
 * Member-less marker annotation; default CLASS retention hides it from runtime reflection.
 */
package com.melteno.garsabex.module.glue;

public @interface WebAction {
}
