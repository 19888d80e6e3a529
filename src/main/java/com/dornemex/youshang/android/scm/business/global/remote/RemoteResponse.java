package com.dornemex.youshang.android.scm.business.global.remote;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.common.exception.YSException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud's answer envelope: returnCode, returnMsg, callback, action and data (kept as the raw
 * string that the server sent), with readers for the JSON inside data.
 */
public class RemoteResponse extends BaseResponseResult<String> implements RemoteMessage {

	public static RemoteResponse SERVER_ERROR = new RemoteResponse("-400000", "服务器错误");

	public RemoteResponse() {
	}

	protected RemoteResponse(String returnCode, String returnMsg) {
		setReturnCode(returnCode);
		setReturnMsg(returnMsg);
	}

	/**
	 * returnCode is "1" and, when data is an object holding "status", that status is "200".
	 */
	public boolean isSuccess() {
		if (TextUtils.isEmpty(getData())) {
			return "1".equals(getReturnCode());
		}
		JSONObject json;
		try {
			json = new JSONObject(getData());
		} catch (JSONException e) {
			return "1".equals(getReturnCode());
		}
		return "1".equals(getReturnCode()) && (!json.has("status") || "200".equals(json.optString("status")));
	}

	public boolean isSessionExpired() {
		return getReturnMsg() != null && getReturnMsg().endsWith("session is null");
	}

	public boolean isAuthorizeError() {
		return getData() != null && getData().contains("AUTHORIZE_ERROR");
	}

	public String getErrorMessage() {
		return getReturnMsg();
	}

	/**
	 * data as a JSON object; a data that is no object throws, unless the session had timed out.
	 */
	public JSONObject getDataAsObject() throws YSException {
		if (getData() == null) {
			return null;
		}
		try {
			return new JSONObject(getData());
		} catch (JSONException e) {
			if (isSessionExpired()) {
				return null;
			}
			throw new YSException(e.getMessage(), e);
		}
	}

	public JSONObject getJsonObject() throws YSException {
		return getDataAsObject();
	}

	/**
	 * The object under the key "data" inside data, or null.
	 */
	public JSONObject getJsonData() {
		return getDataObject();
	}

	public JSONArray getDataAsArray() throws YSException {
		if (getData() == null) {
			return null;
		}
		try {
			return new JSONArray(getData());
		} catch (JSONException e) {
			if (isSessionExpired()) {
				return null;
			}
			throw new YSException(e.getMessage(), e);
		}
	}

	/**
	 * The object under the key "data" inside data; throws when it is missing.
	 */
	public JSONObject getRequiredDataObject() throws YSException {
		JSONObject json = getDataAsObject();
		if (json == null) {
			return null;
		}
		JSONObject object = json.optJSONObject("data");
		if (object == null) {
			throw new YSException("no 'data'");
		}
		return object;
	}

	/**
	 * The array under the key "data" inside data; throws when it is missing.
	 */
	public JSONArray getRequiredDataArray() throws YSException {
		JSONObject json = getDataAsObject();
		if (json == null) {
			return null;
		}
		JSONArray array = json.optJSONArray("data");
		if (array == null) {
			throw new YSException("no 'data'");
		}
		return array;
	}

	public JSONObject getDataObject() {
		return getObjectByKey("data");
	}

	public JSONArray getDataArray() {
		return getArrayByKey("data");
	}

	public JSONObject getObjectByKey(String key) {
		JSONObject json = parseData();
		return json == null ? null : json.optJSONObject(key);
	}

	@Override
	public JSONArray getArrayByKey(String key) {
		JSONObject json = parseData();
		return json == null ? null : json.optJSONArray(key);
	}

	private JSONObject parseData() {
		try {
			return getData() == null ? null : new JSONObject(getData());
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * data {"data": {"successlist": [...]}}; null when absent.
	 */
	public JSONArray getDataSuccessList() {
		JSONObject object = getDataObject();
		return object == null ? null : object.optJSONArray("successlist");
	}

	/**
	 * data {"data": {"faillist": [...]}}; null when absent.
	 */
	public JSONArray getDataFailList() {
		JSONObject object = getDataObject();
		return object == null ? null : object.optJSONArray("faillist");
	}

	public JSONArray getSuccessList() {
		return getArrayByKey("successList");
	}

	public JSONArray getFailList() {
		return getArrayByKey("failList");
	}

	@Override
	public String toString() {
		return "RemoteResponse [returnCode=" + getReturnCode() + ", returnMsg=" + getReturnMsg() + ", data=" + getData() + "]";
	}
}
