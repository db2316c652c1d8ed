package com.raldavik.login.base.inf;

/**
 * Page identity for statistics: the page's referrer URI and its spm.
 */
public interface IStatistics {

  String getReferrerId();

  String getSPM();
}
