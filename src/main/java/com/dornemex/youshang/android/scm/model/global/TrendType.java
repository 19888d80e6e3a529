/*
 * Granularities for trend figures: day, week, month, season, year, or a custom range.
 */
package com.dornemex.youshang.android.scm.model.global;

public enum TrendType {
	Date, Week, Month, Season, Year, Custom
}
