/*
 * Application-wide constants: fixed BigDecimal factors for decimal arithmetic, day counts for day,
 * week and month periods, the option lists shown in settings, Chinese numeral labels from one to
 * twelve, and the parts of the payment address. PAY_BASE_URL and PAY_PATH are not final, so other
 * code may reassign them at run time.
 */
package com.dornemex.youshang.android.scm.common;

import java.math.BigDecimal;

/**
 * 应用级别常量
 *
 */
public class AppConstants {

	public static final Long EXPIRE_TIME = 7927954795116L;

	/** 1000 */
	public static final BigDecimal THOUSAND = new BigDecimal(1000);

	/** 100 */
	public static final BigDecimal HUNDRED = new BigDecimal(100);

	/** 95 */
	public static final BigDecimal NINETY_FIVE = new BigDecimal(95);

	/** 5 */
	public static final BigDecimal FIVE = new BigDecimal(5);

	/** 10 */
	public static final BigDecimal TEN = new BigDecimal(10);

	/** 日、周、月的天数 */
	public static final int[] PERIOD_DAYS = new int[] { 1, 7, 30 };

	/**
	 * Seven choices, 3 through 9, so a stored index runs from 0 to 6.
	 */
	public static final int[] DAY_OFFSETS = new int[] { 3, 4, 5, 6, 7, 8, 9 };

	/**
	 * 自动备份保留的文件个数，按设置中保存的序号取值（与设置界面显示的 DAY_OFFSETS 相同）
	 */
	public static final int[] BACKUP_FILE_COUNTS = new int[] { 3, 4, 5, 6, 7, 8, 9 };

	/** 1000: grams per kilogram, turning a per-gram price into a per-kilogram one. */
	public static final BigDecimal UNIT_CONVERSION_RATE = THOUSAND;

	/** 中文数字 */
	public static final String[] CHINESE_NUMERALS = new String[] { "一", "二", "三",
			"四", "五", "六", "七", "八", "九", "十", "十一", "十二" };

	/** 支付地址 */
	public static String PAY_BASE_URL = "https://checkout.example";

	/** 支付路径 */
	public static String PAY_PATH = "/checkout/tradePay.do";
}
