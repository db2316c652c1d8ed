/*
 * Declares an empty public class with no fields, methods or behaviour of its own.
 */
package com.raldavik.statistics.util;

public class CacheNoMatchStatisticsUtil {
}
