/*
 * Provides low-level helpers for the POS frame format: tag and frame checks, length decoding, the
 * XOR checksum, amount comparison and reading the stored terminal serial number. PosResponseParser
 * calls them while walking replies and building requests. All methods are static and keep no
 * state.
 */
package com.dornemex.youshang.android.sale.business.pay.pos;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.CryptoUtils;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;

import java.math.BigDecimal;

public class PosUtils {

	// 域代码格式检查
	public static boolean isTagFormat(String tag) {
		// A tag must be non-empty, exactly four characters long, and pass the prefix test.
		return !TextUtils.isEmpty(tag) && tag.length() == 4 && tag.startsWith("");
	}
	
	// 报文格式合法性检查
	public static boolean isWellFormed(String response) {
		if (TextUtils.isEmpty(response)) {
			return false;
		} else if (response.length() <= 6) {
			return false;
		} else if (!"02".equals(response.substring(0, 2))) {
			return false;
		} else if (!"03".equals(response.substring(response.length() - 4, response.length() - 2))) {
			return false;
		}
		int length = ParseUtils.parseInt(response.substring(2, 6));
		if (response.length() <= 2 * length) {
			return false;
		}
		return true;
	}
	
	// 从 16 进制或两位一组的十进制数字中解析域代码
	public static int parseFieldCode(String asciiString, boolean isHexadecimal) {
		int result = -1;
		if (asciiString != null && asciiString.length() == 4) {
			if (isHexadecimal) {
				byte[] b1 = CryptoUtils.hexToBytes(asciiString.substring(0, 2));
				byte[] b2 = CryptoUtils.hexToBytes(asciiString.substring(2, 4));
				if (b1 != null && b1.length > 0 && b2 != null && b2.length > 0) {
					result = b1[0] * 256 + b2[0];
				}
			} else {
				result = Integer.valueOf(asciiString.substring(0, 2)) * 100
						+ Integer.valueOf(asciiString.substring(2, 4));
			}
		}
		return result;
	}
	
	// 计算异或校验
	public static byte xorChecksum(byte[] data) {
		byte result = 0;
		if (data != null && data.length > 1) {
			for (int i = 1; i < data.length - 1; i++) {
				result ^= data[i];
			}
		}
		return result;
	}
	
	// 判断两个总交易金额是否一致
	public static boolean matchesAmount(String hexString, BigDecimal amount) {
		if (TextUtils.isEmpty(hexString) || hexString.length() != 24 || amount == null) {
			return false;
		}
		// 金额转为整数字符串
		String amountStr = BigDecimalUtils.roundToPlainString(amount.multiply(AppConstants.HUNDRED), 0);
		if (amountStr.length() > 12) {
			return false;
		}
		// 左补零, 至12位
		while (amountStr.length() < 12) {
			amountStr = "0" + amountStr;
		}
		// Hex 格式总交易金额
		byte[] binary = CryptoUtils.hexToBytes(hexString);
		if (binary == null || binary.length != 12) {
			return false;
		} else {
			for (int i = 0; i < 12; i++) {
				if (binary[i] != (byte) amountStr.charAt(i)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Reads the terminal serial number from system preferences and returns an empty string when
	 * none is stored.
	 */
	public static String getPosSn() {
		String posSn = PreferencesUtil.getInstance().getString(PreferencesUtil.PrefType.system, "sale_pos_sn", "");
		if (!TextUtils.isEmpty(posSn)) {
			posSn = "" + posSn;
		}
		return posSn;
	}
	
}
