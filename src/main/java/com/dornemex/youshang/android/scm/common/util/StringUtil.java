/*
 * Static checks and conversions for strings shown in or read from the UI. Many treat the literal
 * text "null" like an empty value, and some also accept the quoted form "\"null\"", turning such
 * values into "" or a default. Others validate numeric input for decimal places and integer-part
 * length, match phone, integer and email patterns, and mask ID and phone numbers for display.
 * Several later methods only delegate to earlier ones under another name.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.text.TextUtils;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.common.exception.YSException;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 一些字符串检查的方法集合
 */
public class StringUtil {

	public static boolean isViewEmpty(TextView tv) {
        // toString() of the text is never null here, so the result is true only when the text is
        // empty.
        return tv.getText().toString() == null || "".equals(tv.getText().toString()) ? true : false;
    }
	
	/**
	 * 判断字符串的小数位数是否在精度范围之内，如果为空；则抛出异常
	 * @param string
	 * @param scale 允许的最大小数位数
	 * @return
	 * @throws YSException
	 */
	public static boolean isScaleWithin(String string, int scale) throws YSException {
		if(TextUtils.isEmpty(string)) {
			throw new YSException("string is empty");
		}
		
		// Non-numeric text makes the BigDecimal constructor throw NumberFormatException. Trailing
		// zeros count toward the scale, so "1.230" has scale 3 and fails a limit of 2.
		BigDecimal b = new BigDecimal(string);
		if(b.scale() <= scale) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断字符串（去掉最后一个"."及之后部分）的长度，是否小于等于限定长度，为空则抛出异常
	 * 
	 * @param string
	 * @param length
	 *            字符串必须小于等于指定长度
	 * @return
	 */
	public static boolean isLengthWithin(String string, int length) throws YSException {
		if(TextUtils.isEmpty(string)) {
			throw new YSException("string is empty");
		}
		if (string.contains(".")) {
			// Only the last dot and what follows it are dropped. "12345.67" becomes "12345" with
			// length 5, and "1.2.3" becomes "1.2" with length 3.
			string = string.substring(0, string.lastIndexOf("."));
		}
		if(string.length() <= length) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 防止字符串为null时显示为"null"
	 * @param src
	 * @return <li> 如果传入字符串为空或者是"null"，则返回"" <li> 否则返回传入的字符串本身
	 */
	public static String nullToEmpty(String src) {
		if(TextUtils.isEmpty(src) || "null".equals(src)) {
			return "";
		} else {
			return src;
		}
	}

	public static String nullToDefault(String src, String dodefault) {
		if (TextUtils.isEmpty(src) || "null".equals(src)) {
			return dodefault;
		} else {
			return src;
		}
	}

	public static String toPlainStringOrEmpty(BigDecimal n) {
		// toPlainString avoids exponent form, so 1E+3 gives "1000".
		return n == null ? "": StringUtil.nullToEmpty(n.toPlainString());
	}
	
	/**
	 * 字符串为空、"null"或"\"null\""时返回""，否则返回字符串本身
	 * @param src
	 * @return
	 */
	public static String emptyIfNull(String src) {
		if(TextUtils.isEmpty(src) || "null".equals(src) || "\"null\"".equals(src)) {
			return "";
		} else {
			return src;
		}
	}
	
	/**
	 * 判断字符串为空或者是"null"
	 * @param string
	 * @return
	 */
	public static boolean isNullString(String string) {
		return TextUtils.isEmpty(string) || "null".equals(string);
	}
	
	/**
	 * 判断BigDecimal是否为null或为空
	 * @param n
	 * @return
	 */
	public static boolean isDecimalEmpty(BigDecimal n) {
		// For a non-null value, toPlainString always yields digits, so only the null check can
		// make this true.
		return n == null || TextUtils.isEmpty(n.toPlainString()) || "null".equals(n.toPlainString());
	}

	/**
	 * 判断字符串是否是null；
	 * @param string 需要判断的字符串
	 * @return 如果{@code string}为空或者是null则返回{@code true}；否则返回{@code false}
	 */
	public static boolean isNullLiteral(String string) {
    	return TextUtils.isEmpty(string) 
    			|| "null".equals(string) 
    			|| "\"null\"".equals(string);
    }

	/**
	 * 将null转成0
	 * @param s
	 * @return
	 */
	public static String nullToZero(String s) {
	    // "", null, "null" and "\"null\"" all give "0". Any other text, such as "abc", is returned
	    // unchanged.
	    return TextUtils.isEmpty(s) || s.equals("null") || s.equals("\"null\"") ? "0" : s;
	}
	
	 /**
     * 检查是不是电话号码
     * @param num
     * @return
     */
    public static boolean isPhoneNumber(String num) {
 	   // matches() must cover the whole string, so this accepts exactly 11 digits starting with 1.
 	   // A null num throws.
 	   Pattern pattern = Pattern.compile("1\\d{10}");
	   return pattern.matcher(num).matches();
    }
    
    /**
     * 检查是不是移动电话号码
     * @param mobiles
     * @return
     */
    public static boolean isChinaMobile(String mobiles) {
 	   // The number must be 11 digits, with 1 first and 3, 4, 5, 7 or 8 second.
 	   Pattern pattern = Pattern.compile("^[1][34578][0-9]{9}$");
	   return pattern.matcher(mobiles).matches();
    }
    
    /**
     * 检测String是否全是整数
     * */
    public static boolean isInteger(String str) {
        if (str == null || str.equals("")) {
            return false;
        }
        else {
            // An optional sign followed by digits only: "-12" and "+0" pass, "1.0" and "-" fail.
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
            return pattern.matcher(str).matches();
        }
    }
    
    /**
     * 是否是邮箱
     * @param str
     * @return
     */
    public static boolean isEmail(String str) {
    	Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\" +
    			".)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
    	return pattern.matcher(str).matches();
    }


	/**
	 * 货号是否以 "-L" 结尾
	 */
	public static boolean endsWithLSuffix(String productNumber) {

		if (TextUtils.isEmpty(productNumber)) {
			return false;
		} else {
			return productNumber.endsWith("-L");
		}
	}

	public static String maskIdNumber(String idNumber) {
		if (TextUtils.isEmpty(idNumber)) {
			idNumber = "";
		} else if (idNumber.length() > 6 && idNumber.length() <= 8) {
			// Seven or eight characters keep the first 3 and last 3, so "1234567" gives
			// "123***567". Over eight keep the first 4 and last 4, so "123456789012" gives
			// "1234****9012". Six or fewer are returned unchanged.
			idNumber = idNumber.substring(0, 3) + "***" + idNumber.substring(idNumber.length() - 3,
					idNumber.length());
		} else if (idNumber.length() > 8) {
			idNumber = idNumber.substring(0, 4) + "****" + idNumber.substring(idNumber.length() - 4,
					idNumber.length());
		}
		return idNumber;
	}

	public static String maskPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			phone = "";
		} else if (phone.length() > 8) {
			// "123456789" gives "123****6789". Eight characters or fewer are returned unchanged.
			phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone
					.length());
		}
		return phone;
	}

	/**
	 * 打印用的手机号，同 maskPhone："13812345678" 得 "138****5678"
	 */
	public static String formatPhone(String phone) {
		return maskPhone(phone);
	}

	/**
	 * 字符串为null或""时返回true
	 */
	public static boolean isEmpty(String string) {
		return TextUtils.isEmpty(string);
	}

	/**
	 * 同 nullToEmpty：为空或者是"null"时返回""，否则返回字符串本身
	 */
	public static String safeString(String src) {
		return nullToEmpty(src);
	}

	/**
	 * 同 nullToDefault：为空或者是"null"时返回默认值
	 */
	public static String defaultIfEmpty(String src, String defaultValue) {
		return nullToDefault(src, defaultValue);
	}

	/**
	 * 字符串为null、""或只有空白时返回true
	 */
	public static boolean isBlank(String string) {
		// Unlike isEmpty, text of only whitespace such as "  " also counts as blank.
		return string == null || string.trim().length() == 0;
	}

	/**
	 * 显示用的文本，同 nullToEmpty
	 */
	public static String toDisplayText(String src) {
		return nullToEmpty(src);
	}

	/**
	 * 同 isDecimalEmpty：BigDecimal为null或为空时返回true
	 */
	public static boolean isNull(BigDecimal n) {
		return isDecimalEmpty(n);
	}
}
