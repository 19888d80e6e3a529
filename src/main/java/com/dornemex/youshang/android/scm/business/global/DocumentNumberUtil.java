/*
 * Builds and parses local document numbers made of type letters, an eight-digit yyyyMMdd date, a
 * zero-padded sequence and the suffix -L, and also builds dated backup names.
 */
package com.dornemex.youshang.android.scm.business.global;

import com.dornemex.youshang.android.scm.model.backup.BackupMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：本地单据号码生成器
 */
public final class DocumentNumberUtil {

	/**
	 * 生成采购单本地号码
	 */
	public static String generateCgNumber(Date date, int sequence) {
		return buildNumber(date, "CG", padSequence(sequence));
	}

	/**
	 * 生成采购订单本地号码
	 */
	public static String generateCgddNumber(Date date, int sequence) {
		return buildNumber(date, "CGDD", padSequence(sequence));
	}

	/**
	 * 生成备份本地号码
	 */
	@Deprecated
	public static String buildBackupName(BackupMode mode, int sequence) {
		String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
				.format(new Date());
		return mode.toString().toUpperCase() + "-" + date + "-"
				+ padSequence(sequence);
	}

	/**
	 * 补齐序列
	 */
	private static String padSequence(int sequence) {
		// Pads to at least three digits: 7 gives 007, 42 gives 042, and 1234 is left as is.
		String seq = sequence + "";
		switch (seq.length()) {
		case 0:
			seq = "000" + seq;
			break;
		case 1:
			seq = "00" + seq;
			break;
		case 2:
			seq = "0" + seq;
			break;
		}
		return seq;
	}

	/**
	 * 生成本地号码
	 */
	public static String buildNumber(Date date, String type, String sequence) {
		return type
				+ new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
						.format(date) + sequence + "-L";
	}

	/**
	 * 解析序列
	 */
	public static int parseSequence(String number) {
		// Skips the letter type prefix and the 8 date digits after removing "-L". A
		// non-numeric remainder throws NumberFormatException.
		String body = number.replace("-L", "");
		int start = 0;
		while (start < body.length() && !Character.isDigit(body.charAt(start))) {
			start++;
		}
		// Example: CG followed by eight date digits and then 042-L leaves 042 after the prefix and
		// date, which parses as 42. replace drops every -L, not just the trailing one.
		return Integer.parseInt(body.substring(start + 8));
	}
}
