/*
 * Parses a server JSON batch reply into lists of accepted and rejected records, plus a reply-wide
 * timestamp, status and message. parse builds the object and uses parseDate for per-record times.
 * firstSuccess and firstFailure give callers the head of each list. The lists are made lazily by
 * their getters, so callers get an empty list rather than null.
 */
package com.dornemex.youshang.android.scm.business.global.request.result;

import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchResult {

	private static final String TAG = BatchResult.class.getSimpleName();
	private List<SuccessItem> successes;
	private List<FailItem> failures;
	private Date lastModified;
	private int status;
	private String message;

	public BatchResult() {
	}

	public static BatchResult parse(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		BatchResult result = new BatchResult();
		JSONArray success = jsonObject.optJSONArray("successList");
		JSONArray fail = jsonObject.optJSONArray("failList");

		result.setStatus(jsonObject.optInt("status", 0));

		result.setMessage(jsonObject.optString("message"));
		String lastModifyTime = jsonObject.optString("lastModifyTime", "");
		Date lastModifyDate;

		// A new formatter is made on each call, so no instance is shared between threads; times
		// are read as clock time in GMT+8.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			// An empty or missing lastModifyTime falls back to the device's current time.
			if (TextUtils.isEmpty(lastModifyTime)) {
				lastModifyDate = new Date();
			} else {
				// If this parse throws, the catch below runs with lastModified still null and no
				// items read.
				lastModifyDate = dateFormat.parse(lastModifyTime);
			}
			result.setLastModified(lastModifyDate);

			SuccessItem successItem;

			if (success != null)
				for (int i = 0; i < success.length(); i++) {
					JSONObject o = success.getJSONObject(i);
					successItem = new SuccessItem();
					// tempId is required: getLong throws JSONException when it is missing, which
					// stops parsing, skips the fail list and keeps only the items read so far.
					successItem.setTempId(o.getLong("tempId"));
					successItem.setOnlineId(o.optLong("onlineId"));
					successItem.setBillNo(o.optString("billNo"));
					successItem.setState(o.optInt("state"));
					if (o.has("userName")) {
						successItem.setUserName(o.optString("userName", ""));
					}
					if (o.has("createTime")) {
						successItem.setCreateTime(parseDate(dateFormat,o.optString("createTime")));
					}
					if (o.has("modifyTime")) {
						successItem.setModifyTime(parseDate(dateFormat,o.optString("modifyTime")));
					} else {
						// Records without their own modifyTime take the batch timestamp;
						// createTime and userName stay null when absent.
						successItem.setModifyTime(lastModifyDate);
					}
					result.getSuccesses().add(successItem);
				}

			FailItem failItem;
			if (fail != null && fail.length() > 0) {
				for (int i = 0; i < fail.length(); i++) {
					JSONObject o = fail.getJSONObject(i);
					failItem = new FailItem();
					failItem.setTempId(o.getLong("tempId"));
					failItem.setReason(o.optString("reason"));
					result.getFailures().add(failItem);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The result is returned even after a caught exception, so it may be only partly filled.
		return result;
	}

	// parses a formatted date, falling back to epoch milliseconds
	private static Date parseDate(SimpleDateFormat sdf,String longtimeOrDate){
		// For "1000" the pattern parse fails because there are no date separators, so the fallback
		// gives 1000 ms after the epoch. Text that matches neither form gives null.
		Date t=null;
		try{
			t=sdf.parse(longtimeOrDate);
			return t;
		}catch(ParseException ex){
			ex.printStackTrace();
			try{
				t=new Date(Long.valueOf(longtimeOrDate));
				return t;
			}catch(Exception x){
				x.printStackTrace();
			}
		}
		Logger.log(TAG, "最终解析时间失败");
		return null;
	}
	
	public SuccessItem firstSuccess() {
		if (getSuccesses().size() > 0) {
			return getSuccesses().get(0);
		}
		return null;
	}

	public FailItem firstFailure() {
		if (getFailures().size() > 0) {
			return getFailures().get(0);
		}
		return null;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<FailItem> getFailures() {
		if (failures == null) {
			failures = new ArrayList<FailItem>();
		}
		return failures;
	}

	public List<SuccessItem> getSuccesses() {
		if (successes == null) {
			successes = new ArrayList<SuccessItem>();
		}
		return successes;
	}
}
