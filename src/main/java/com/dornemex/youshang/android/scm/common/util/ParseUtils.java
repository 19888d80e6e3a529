/*
 * Parses strings to numbers with 0 as the fallback for null, empty or malformed text, and turns
 * any value into a string with "" for null.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.text.TextUtils;

public class ParseUtils {

	public static long parseLong(String strValue) {
		if (!TextUtils.isEmpty(strValue)) {
			try {
				// Malformed input, such as "12a" or a number beyond long range, is printed and
				// yields 0. A real 0 therefore looks the same as a failed parse.
				return Long.valueOf(strValue);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static int parseInt(String strValue) {
		if (!TextUtils.isEmpty(strValue)) {
			try {
				return Integer.valueOf(strValue);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static float parseFloat(String strValue) {
		if (!TextUtils.isEmpty(strValue)) {
			try {
				return Float.valueOf(strValue);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public static <T> String safeToString(T src) {
		String str = "";
		if(src != null) {
			try {
				str = String.valueOf(src);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return str;
	}
}
