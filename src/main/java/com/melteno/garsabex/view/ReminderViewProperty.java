/*
 * Declares the type name, never-show flag and related/single queries a reminder view answers.
 */
package com.melteno.garsabex.view;

public interface ReminderViewProperty {
    String getViewType();

    void setNeverShow(boolean neverShow);

    boolean isNeverShow();

    boolean isRelatedView();

    boolean isSingleView();

}
