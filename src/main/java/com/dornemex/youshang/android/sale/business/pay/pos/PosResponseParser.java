/*
 * Parses hex-encoded POS reply frames into a PosTradeResponse and builds the binary sale, query
 * and refund request frames for the terminal. parseResponse walks the reply one field at a time.
 * It uses PosUtils to decode lengths and compare the amount, and it gives up with null on any
 * truncated or mismatching field. Each builder copies a shared PosTemplates frame, writes the
 * serial number, amount, key or reference number at fixed byte offsets, and then stores
 * PosUtils.xorChecksum in the last byte. The class keeps no state between calls.
 */
package com.dornemex.youshang.android.sale.business.pay.pos;

import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.model.pay.newpos.PosTradeResponse;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.CryptoUtils;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * 用于解析POS返回值及构建POS请求报文
 */
public class PosResponseParser {
	private static final String logTag = PosResponseParser.class.getSimpleName();

	/**
	 * <p>
	 * 报文以 02 开头, 随后 4 位为报文长度, 之后依次为各域: 域代码, 数据长度, 数据.
	 * </p>
	 * 
	 * @param response
	 *            原始报文
	 * @param sn
	 *            期望的POS SN
	 * @param amount
	 *            总交易金额
	 * @return 解析结果, 解析失败时为 null
	 */
	public PosTradeResponse parseResponse(String response, String sn, BigDecimal amount) {
		PosTradeResponse result = null;
		Logger.debug(logTag, "----------------------");
		Logger.debug(logTag, "开始解析报文：" + response);
		// The reply is a hex string, so every byte takes two characters. Anything shorter than 22
		// characters, or not starting with the 02 marker, yields null.
		if (response == null || response.length() < 22 || !response.startsWith("02")) {
			return result;
		}
		// The length prefix is read as two decimal digit pairs. For example, "0012" gives 0*100+12
		// = 12 bytes, so the string must hold 24 data characters plus the 6-character header and 4
		// more characters.
		int length = PosUtils.parseFieldCode(response.substring(2, 6), false);
		if (length < 0 || response.length() < length * 2 + 6 + 4) {
			return result;
		}
		String returnCode = null;
		String refNo = null; // 参考号
		String voucherNo = null; // 凭证号
		// Each field is 4 characters of code, 4 hex characters of byte length, then length*2
		// characters of data. For example, a field at 6 with length 2 fills 6–17, and the next
		// code starts at 18.
		int index = 6; // 第一个域代码的位置
		String fieldCode = response.substring(index, index + 4);
		// The walk stops at the first 4 characters that fail the tag check. Fields with codes not
		// handled below are skipped over by their length.
		while (PosUtils.isTagFormat(fieldCode)) {
			Logger.debug(logTag, "找到符合的TAG：" + fieldCode + "， index = " + index);
			index += 4;
			if (response.length() < index + 4) {
				return result;
			}
			// 域数据长度
			int fieldLength = PosUtils.parseFieldCode(response.substring(index, index + 4), true);
			if (fieldLength < 0) {
				return result;
			}
			index += 4;
			if ("".equals(fieldCode)) {
				if (response.length() < index + fieldLength * 2) {
					return result;
				}
				// 解析返回码
				returnCode = response.substring(index, index + fieldLength * 2);
				Logger.debug(logTag, "解析到返回码TAG，returnCode = " + returnCode);
			} else if ("".equals(fieldCode)) {
				// A reply carrying an SN field fails as a whole unless a 17-character SN was
				// supplied.
				if (TextUtils.isEmpty(sn) || sn.length() != 17) {
					return result;
				}
				// 检查 SN 字段
				if (response.length() < index + fieldLength * 2) {
					return result;
				}
				// 报文为 Hex, SN 字段为 SN 的 ASCII 字节
				if (!CryptoUtils.bytesToHex(sn.getBytes()).equalsIgnoreCase(response.substring(index, index + fieldLength * 2))) {
					Logger.debug(logTag, "");
					return result;
				}
			} else if ("".equals(fieldCode)) {
				if (amount == null) {
					return result;
				}
				// 检查交易金额
				if (response.length() < index + fieldLength * 2) {
					return result;
				}
				// matchesAmount expects exactly 24 hex characters, which is 12 ASCII digits of the
				// amount in cents.
				if (!PosUtils.matchesAmount(response.substring(index, index + fieldLength * 2), amount)) {
					Logger.debug(logTag, "");
					return result;
				}
			} else if ("".equals(fieldCode)) {
				if (response.length() < index + fieldLength * 2) {
					return result;
				}
				// 解析参考号
				refNo = response.substring(index, index + fieldLength * 2);
				Logger.debug(logTag, "解析到参考号，refNo = " + refNo);
			} else if ("".equals(fieldCode)) {
				if (response.length() < index + fieldLength * 2) {
					return result;
				}
				// 解析 凭证号
				voucherNo = response.substring(index, index + fieldLength * 2);
				Logger.debug(logTag, "解析到凭证号，voucherNo = " + voucherNo);
			}
			index += fieldLength * 2;
			// At least 4 more characters must follow every field, so a reply whose last field ends
			// exactly at the end of the string yields null instead of a result.
			if (response.length() < index + 4) {
				return result;
			}
			// 下一域代码开始解析
			fieldCode = response.substring(index, index + 4);
		}
		// Getting here means every checked field passed. The return code, voucher number and
		// reference number stay null when their fields were absent, and the last argument is
		// always null.
		result = new PosTradeResponse(returnCode, sn, voucherNo, refNo, null);
		return result;
	}

	/**
	 * Returns null unless amount is non-null and posSn has exactly 17 characters. The frame is a
	 * fresh copy of the sale template, so the shared template is never modified.
	 */
	public byte[] buildSaleRequest(BigDecimal amount, String posSn) {
		byte[] data = null;
		if (amount == null || TextUtils.isEmpty(posSn) || posSn.length() != 17) {
			return data;
		}
		// 金额转为整数字符串
		String amountStr = BigDecimalUtils.roundToPlainString(AppConstants.HUNDRED.multiply(amount), 0);
		if (TextUtils.isEmpty(amountStr) || amountStr.length() > 12) {
			return data;
		}
		// 左补零, 至12位
		while (amountStr.length() < 12) {
			amountStr = "0" + amountStr;
		}
		data = Arrays.copyOf(PosTemplates.amountFrame, PosTemplates.amountFrame.length);
		// POS SN 替换
		for (int i = 19; i < 36; i++) {
			data[i] = (byte) posSn.charAt(i - 19);
		}
		// 金额 替换
		for (int i = 40; i < 52; i++) {
			data[i] = (byte) amountStr.charAt(i - 40);
		}
		// 校验
		data[data.length - 1] = PosUtils.xorChecksum(data);
		Logger.debug(logTag, "data = " + CryptoUtils.bytesToHex(data));
		return data;
	}

	/**
	 * Requires a 17-character SN and a 24-character hex MAC key, which hexToBytes turns into 12
	 * bytes. Offsets are: amount 19–30, MAC key 35–46, SN characters 4–7 at 51–54, and the full SN
	 * at 59–75.
	 */
	public byte[] buildQueryRequest(BigDecimal amount, String posSn, String macKey) {
		byte[] data = null;
		if (amount == null || TextUtils.isEmpty(posSn) || posSn.length() != 17 || TextUtils.isEmpty(macKey) || macKey.length() != 24) {
			return data;
		}
		// 金额转为整数字符串
		String amountStr = BigDecimalUtils.roundToPlainString(AppConstants.HUNDRED.multiply(amount), 0);
		if (TextUtils.isEmpty(amountStr) || amountStr.length() > 12) {
			return data;
		}
		// 补足至12位
		while (amountStr.length() < 12) {
			amountStr = "" + amountStr;
		}
		data = Arrays.copyOf(PosTemplates.queryFrame, PosTemplates.queryFrame.length);
		// POS SN 替换
		for (int i = 59; i < 76; i++) {
			data[i] = (byte) posSn.charAt(i - 59);
		}
		// 金额 替换
		for (int i = 19; i < 31; i++) {
			data[i] = (byte) amountStr.charAt(i - 19);
		}
		// MacKey 替换
		byte[] macKeyBytes = CryptoUtils.hexToBytes(macKey);
		for (int i = 35; i < 47; i++) {
			data[i] = macKeyBytes[i - 35];
		}
		// SN 片段替换
		String snMacString;
		// This takes characters 4 to 7 of the SN, so "ABCD1234EFGH56789" gives "1234".
		snMacString = posSn.substring(4, 8);
		for (int i = 51; i < 55; i++) {
			data[i] = (byte) snMacString.charAt(i - 51);
		}
		// 校验
		data[data.length - 1] = PosUtils.xorChecksum(data);
		Logger.debug(logTag, "data = " + CryptoUtils.bytesToHex(data));
		return data;
	}

	/**
	 * Requires a 12-character hex reference number, which becomes 6 bytes at offsets 41–46. The
	 * amount goes into 19–30, as in the query frame.
	 */
	public byte[] buildRefundRequest(BigDecimal amount, String refNo) {
		byte[] data = null;
		if (amount == null || TextUtils.isEmpty(refNo) || refNo.length() != 12) {
			return data;
		}
		// 金额转为整数字符串
		String amountStr = BigDecimalUtils.roundToPlainString(AppConstants.HUNDRED.multiply(amount), 0);
		if (TextUtils.isEmpty(amountStr) || amountStr.length() > 12) {
			return data;
		}
		// 左补零, 至12位
		while (amountStr.length() < 12) {
			amountStr = "0" + amountStr;
		}
		data = Arrays.copyOf(PosTemplates.refundFrame, PosTemplates.refundFrame.length);
		// 金额 替换
		for (int i = 19; i < 31; i++) {
			data[i] = (byte) amountStr.charAt(i - 19);
		}
		// 参考号 替换
		byte[] refBytes = CryptoUtils.hexToBytes(refNo);
		for (int i = 41; i < 47; i++) {
			data[i] = refBytes[i - 41];
		}
		// 校验
		data[data.length - 1] = PosUtils.xorChecksum(data);
		Logger.debug(logTag, "data = " + CryptoUtils.bytesToHex(data));
		return data;
	}

}
