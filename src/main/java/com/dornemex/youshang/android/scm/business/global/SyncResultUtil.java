/*
 * Reads the list of failed items from a sync result and orders documents. compareDocuments sorts
 * first on whether each creator string passes StringUtil.endsWithLSuffix, then on the formatted
 * creation date, then on the second date, with newer first and missing values last.
 */
package com.dornemex.youshang.android.scm.business.global;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.global.FailureResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncResultUtil {
	
	private static final String TAG = SyncResultUtil.class.getSimpleName();

	public static List<FailureResult> parseFailList(JSONObject resultObj) throws JSONException{
		// A null result, or one without a non-empty failList array, yields a new empty list, never
		// null.
		if (resultObj == null) {
			return new ArrayList<FailureResult>();
		}
		
		JSONArray failArray = resultObj.optJSONArray("failList");
		if (failArray == null || failArray.length() == 0) {
			return new ArrayList<FailureResult>();
		}
		
		List<FailureResult> failResults = new ArrayList<FailureResult>();
		for(int i = 0;i<failArray.length();i++){
			FailureResult failureResult = new FailureResult();
			JSONObject failObj = failArray.getJSONObject(i);
			// tempId is required and its absence throws JSONException; reason is optional and
			// becomes an empty string when missing.
			failureResult.setTempId(failObj.getLong("tempId"));
			failureResult.setReason(failObj.optString("reason"));
			failResults.add(failureResult);
		}
		
		return failResults;
	}
	
	/**
	 * 比较单据排序规则，返回值 < 0时单据1在前， 返回值 > 0时单据1在后
	 * 
	 * 先比较两张单据的标记字符串，再依次比较creationDate与hashCodeDated
	 */
	public static int compareDocuments(String billCreator1, String billCreator2,
			Date creationDate1, Date creationDate2, Date hashCodeDated1,
			Date hashCodeDated2) {

		// 第一次比较 只有一方带标记时带标记的在前
		if (StringUtil.endsWithLSuffix(billCreator1)
				&& !StringUtil.endsWithLSuffix(billCreator2)) {
			return -1;
		} else if (!StringUtil.endsWithLSuffix(billCreator1)
				&& StringUtil.endsWithLSuffix(billCreator2)) {
			return 1;
		}

		return compareDocumentDates(creationDate1, creationDate2, hashCodeDated1,
				hashCodeDated2);
	}

	/**
	 * 先比较格式化后的creationDate，相同时再比较hashCodeDated
	 * 
	 * @return 返回值 < 0时单据1在前， 返回值 > 0时单据1在后
	 */
	private static int compareDocumentDates(Date creationDate1, Date creationDate2,
			Date hashCodeDated1, Date hashCodeDated2) {

		// 第二次比较 比较格式化后的日期，没有日期的在后
		String formatDate1 = DateUtils.formatDate(creationDate1);
		String formatDate2 = DateUtils.formatDate(creationDate2);
		// When both formatted dates are empty, the second dates decide alone.
		if (TextUtils.isEmpty(formatDate1)) {
			return TextUtils.isEmpty(formatDate2) ? compareDates(hashCodeDated1,
					hashCodeDated2) : 1;
		} else if (TextUtils.isEmpty(formatDate2)) {
			return -1;
		} else if (!formatDate1.equals(formatDate2)) {
			// 日期不一样时 新单在前
			return -formatDate1.compareTo(formatDate2);
		}

		return compareDates(hashCodeDated1, hashCodeDated2);
	}

	/**
	 * 比较日期
	 * 
	 * @param date1
	 *            日期1
	 * @param date2
	 *            日期2
	 * @return 返回值 < 0时date1在前， 返回值 > 0时date1在后
	 */
	private static int compareDates(Date date1, Date date2) {
		if (date1 != null) {
			// Negation makes the later date come first: if date1 is after date2, compareTo gives a
			// positive value and this returns a negative one. A null date sorts after any non-null
			// one, and two nulls tie at 0.
			return date2 != null ? -date1.compareTo(date2) : -1;
		}

		return (date2 != null) ? 1 : 0;
	}
}
