/*
 * Holds the settings for a PIN entry screen: resource IDs of the dialog, the buttons and the PIN
 * display boxes, button labels, the allowed PIN lengths, a timeout and the echo characters. A
 * config is built either with defaults from a Context or from a JSON string. getConfString writes
 * the same keys back, so a config can be passed as text and rebuilt. ID arrays travel as
 * comma-separated strings and echo characters as numeric code points.
 */
package com.jalrarix.poscore;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PIN输入界面的配置类
 */
public class PinPadConfig {

	/** PIN输入界面包名，默认取自当前应用 */
	public String pkgName;
	/** PIN输入对话框布局ID */
	public int layoutDialogId;
	/** PIN输入对话框的样式ID */
	public int dialogStyleId;

	/** OK按钮ID */
	public int btnOkId;
	/** Cancel按钮ID */
	public int btnCancelId;
	/** Ensure按钮ID */
	public int btnEnsureId;

	/** OK按钮文字 */
	public String titleOk;
	/** Cancel按钮文字 */
	public String titleCancel;
	/** 回格按钮文字 */
	public String titleBackspace;

	/** 所有按钮的ID */
	public int[] allBtnIds;

	/** 允许的PIN长度。默认为"0,6"，中间用逗号隔开 */
	public String expPinLenIn;
	/** 最大等待用户输入时间(毫秒)，默认30秒 */
	public int timeout;

	/** 密码框中要显示的字符，默认为 ● */
	public char echoChar;
	/** 点下按钮后密码框中需要立即显示的字符，默认为 ○ */
	public char echoCharOnPress;

	/** PIN显示框的ID */
	public int[] tvPwdIds;

	/** 需更改的文字资源。key为资源ID，value为文字。 */
	public final HashMap<String, String> txtMap = new HashMap<>();

	/** 设置需更改的文字资源。key为资源ID，value为文字。 */
	public void setTxt(int id, String content) {
		// Keys are the decimal text of the ID, so setTxt(5, "x") stores the text under "5"; a
		// repeated ID replaces the earlier text.
		txtMap.put("" + id, content);
	}

	/**
	 * 构建默认的PIN配置类
	 * @param context 应用上下文
	 */
	public PinPadConfig(Context context) {
		// Only these five fields get defaults. The ID fields stay 0 and allBtnIds and tvPwdIds
		// stay null, so both arrays must be set before getConfString, which iterates them.
		pkgName = context.getPackageName();
		expPinLenIn = "0,6";
		timeout = 30 * 1000;// 30秒
		echoChar = '\u25cf';// ●
		echoCharOnPress = '\u25cb';// ○
	}

	/**
	 * 构建PinPadConfig对象
	 * 
	 * @param conf
	 *            PinPadConfig对象的字符型配置
	 * @throws JSONException
	 */
	public PinPadConfig(String conf) throws JSONException {
		// Keys read with get* are required and throw JSONException if absent; the three titles use
		// optString and become "" when missing.
		JSONObject jo = new JSONObject(conf);
		pkgName = jo.getString("pkgName");

		layoutDialogId = jo.getInt("layoutDialogId");
		dialogStyleId = jo.getInt("dialogStyleId");

		btnOkId = jo.getInt("btnOkId");
		btnCancelId = jo.getInt("btnCancelId");
		btnEnsureId = jo.getInt("btnEnsureId");

		titleOk = jo.optString("titleOk");
		titleCancel = jo.optString("titleCancel");
		titleBackspace = jo.optString("titleBackspace");

		allBtnIds = toInts(jo.getString("allBtnIds"));

		expPinLenIn = jo.getString("expPinLenIn");
		timeout = jo.getInt("timeout");

		// Echo characters are stored as numbers, so ● arrives as 9679 and the cast restores it.
		echoChar = (char) jo.getInt("echoChar");
		echoCharOnPress = (char) jo.getInt("echoCharOnPress");

		tvPwdIds = toInts(jo.getString("tvPwdIds"));

		JSONObject jo2 = jo.getJSONObject("txtMap");
		for (Iterator<String> iterator = jo2.keys(); iterator.hasNext();) {
			String key = iterator.next();
			txtMap.put(key, jo2.getString(key));
		}
	}

	/**
	 * 数组转成字符串形式
	 * 
	 * @param array
	 * @return String，中间用逗号隔开，格式如"16,17"
	 */
	private static String toString(int[] array) {
		// Each value gets a trailing comma and the last one is cut, so {16, 17} gives "16,17" and
		// an empty array gives "".
		StringBuilder sb = new StringBuilder();
		for (int i : array) {
			sb.append(i).append(',');
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 字符串转成数组
	 * 
	 * @param array
	 * @return int[]
	 */
	private static int[] toInts(String array) {
		// Empty pieces are skipped and copyOf trims the unused tail, so "16,,17" gives {16, 17}
		// and "" gives an empty array; non-numeric text throws NumberFormatException.
		String[] ss = array.split(",");
		int[] result = new int[ss.length];
		int j = 0;
		for (String i : ss) {
			if (i.length() > 0)
				result[j++] = Integer.parseInt(i);
		}
		return Arrays.copyOf(result, j);
	}

	@Override
	public String toString() {
		// Returns null instead of throwing when serialization fails.
		String result = null;
		try {
			result = getConfString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取出设置信息字符串
	 * @return String
	 * @throws JSONException
	 */
	public String getConfString() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("pkgName", pkgName);

		jo.put("layoutDialogId", layoutDialogId);
		jo.put("dialogStyleId", dialogStyleId);

		jo.put("btnOkId", btnOkId);
		jo.put("btnCancelId", btnCancelId);
		jo.put("btnEnsureId", btnEnsureId);

		// A null title is dropped by put, and the String constructor's optString then reads it
		// back as "".
		jo.put("titleOk", titleOk);
		jo.put("titleCancel", titleCancel);
		jo.put("titleBackspace", titleBackspace);

		jo.put("allBtnIds", toString(allBtnIds));

		jo.put("expPinLenIn", expPinLenIn);
		jo.put("timeout", timeout);

		// The char widens to int here, so the JSON holds its code point, matching the getInt read
		// in the String constructor.
		jo.put("echoChar", echoChar);
		jo.put("echoCharOnPress", echoCharOnPress);

		jo.put("tvPwdIds", toString(tvPwdIds));

		// Copied into a nested object that the String constructor reads back key by key.
		jo.put("txtMap", new JSONObject(txtMap));

		return jo.toString();
	}

}
