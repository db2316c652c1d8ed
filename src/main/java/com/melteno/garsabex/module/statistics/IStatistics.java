/*
 * Supplies the SPM string and referrer id that click tracking reports.
 */
package com.melteno.garsabex.module.statistics;

public interface IStatistics {
    String getSPM();

    String getReferrerId();
}
