/*
 * Holds one decoded reply envelope, keeping data as raw JSON text that each accessor parses
 * afresh. isSuccess and isSessionExpired classify the reply for RemoteClient. The getters pull
 * objects or arrays out of data either leniently, returning null, or strictly, throwing
 * YSException through @SneakyThrows. The strict getters return null instead of throwing when
 * returnMsg is exactly the session-timeout text. Three static instances stand for client-side
 * failures.
 */
package com.dornemex.youshang.android.scm.business.global.remote;

import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求结果扩展对象
 * 
 */
public class ResponseResult extends RemoteResponse {

	private static final String TAG = ResponseResult.class.getSimpleName();

	/**
	 * Fixed failure results returned by RemoteClient; their data is empty, so isSuccess is false
	 * for each.
	 */
	public static ResponseResult SERVER_ERROR = new ResponseResult("-400000",
			"服务器错误");

	public static ResponseResult REQUEST_DATA_ERROR = new ResponseResult(
			"-400001", "请求数据有误");
	public static ResponseResult NETWORK_UNAVAILABLE = new ResponseResult(
			"-400002", "网络尚未连接");

	private String returnCode = "";

	private String returnMsg = "";

	private String callback = "";

	private String action = "";

	/**
	 * Never null: it starts empty and setData maps null to empty, so the data != null checks below
	 * always pass.
	 */
	private String data = "";

	public ResponseResult(){}
	
	private ResponseResult(String returnCode, String returnMsg){
		this.returnCode = returnCode;
		this.returnMsg = returnMsg;
	}
	
	@Override
	public String toString() {
		return "ResponseExt [returnCode=" + returnCode + ", returnMsg="
				+ returnMsg + ", data=" + data + "]";
	}

	// 请求是否成功
	// 当returnCode为1，并且dataKeyJson中若含有status则其须为200时才为成功
	public boolean isSuccess() {

		// Cases: empty data is false; data that is not a JSON object succeeds exactly when
		// returnCode is 1; otherwise returnCode must be 1 and any status key must hold 200. E.g.
		// code 1 with {"status":"200"} or {"rows":[]} is true, with {"status":"500"} false.
		boolean isSuccess = false;
		JSONObject dataKeyJson;

		if (TextUtils.isEmpty(data)) {
			return isSuccess;
		}

		boolean hasStatus = false;

		try {
			dataKeyJson = new JSONObject(data);

			// 是否含有status这个Key
			hasStatus = dataKeyJson.has("status");
		} catch (JSONException e) {

			e.printStackTrace();
			return "1".equals(returnCode);

		}

		// Without a status key optString gives its empty default, which matches the empty
		// expectation.
		isSuccess = ("1".equals(returnCode))
				&& (dataKeyJson
						.optString("status", "")
						.equals(hasStatus ? "200" : ""));

		return isSuccess;
	}

	// session是否超时
	public boolean isSessionExpired() {
		// Suffix match, so the text error:time out ,session is null counts as expired.
		return returnMsg.endsWith("session is null");
	}

	public boolean isAuthorizeError() {
		// Plain substring test on the raw data text, not a parsed key.
		return data.contains("AUTHORIZE_ERROR");
	}

	// getters and setters
	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data == null ? "" : data;
	}

	/**
	 * 获取data中的"data"：{}对象
	 * 
	 * @return 如果无法获取，则为null
	 */
	public JSONObject getDataObject() {
		// An empty or non-JSON data string is printed and gives null, as does an inner data field
		// that is missing or not an object.
		JSONObject dataObject = null;

		try {
			if (data != null) {
				JSONObject responseData = new JSONObject(data);
				dataObject = responseData.optJSONObject("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * 获取data中的"data"：[]列表
	 * 
	 * @return 如果无法获取，则为null
	 */
	public JSONArray getDataArray() {
		JSONArray dataArray = null;

		try {
			if (data != null) {
				JSONObject responseData = new JSONObject(data);
				dataArray = responseData.optJSONArray("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataArray;
	}

	/**
	 * 获取data中的${key}:{}对象
	 * 
	 * @param key
	 * @return 如果无法获取，则为null
	 */
	public JSONObject getObjectByKey(String key) {
		JSONObject dataObject = null;
		
		try {
			if (data != null) {
				JSONObject responseData = new JSONObject(data);
				dataObject = responseData.optJSONObject(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObject;
	}
	
	/**
	 * 获取data中的"${key}"：[]列表
	 * 
	 * @param key
	 * @return 如果无法获取，则为null
	 */
	public JSONArray getArrayByKey(String key) {
		JSONArray dataArray = null;
		
		try {
			if (data != null) {
				JSONObject responseData = new JSONObject(data);
				dataArray = responseData.optJSONArray(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataArray;
	}

	/**
	 * 获取data中的"data"：{"successlist":[]}中的"successlist":[]列表
	 * 
	 * @return 如果无法获取，则为null
	 */
	public JSONArray getDataSuccessList() {
		JSONArray dataArray = null;

		// Reads lowercase successlist from the nested data object, whereas getSuccessList reads
		// camel-case successList at the top level of data.
		if (data != null) {
			JSONObject successObj = getDataObject();
			if (successObj != null) {
				dataArray = successObj.optJSONArray("successlist");
			}
		}
		return dataArray;
	}

	/**
	 * 获取data中的"data"：{"faillist":[]}中的"faillist":[]列表
	 * 
	 * @return 如果无法获取，则为null
	 */
	public JSONArray getDataFailList() {
		JSONArray dataArray = null;

		if (data != null) {
			JSONObject failObj = getDataObject();
			if (failObj != null) {
				dataArray = failObj.optJSONArray("faillist");
			}
		}
		return dataArray;
	}

	/**
	 * 获取data中的:{"successList":[]}中的"successList":[]列表
	 * 
	 * @return 如果无法获取，则为null
	 */
	public JSONArray getSuccessList() {
		JSONArray dataArray = null;

		if (data != null) {
			JSONObject successObj = null;
			try {
				successObj = new JSONObject(data);
				if (successObj != null) {
					dataArray = successObj.optJSONArray("successList");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataArray;
	}

	/**
	 * 获取data中的:{"failList":[]}中的"failList":[]列表
	 * 
	 * @return 如果无法获取，则为null
	 */
	public JSONArray getFailList() {
		JSONArray dataArray = null;

		if (data != null) {
			JSONObject failObj = null;
			try {
				failObj = new JSONObject(data);
				if (failObj != null) {
					dataArray = failObj.optJSONArray("failList");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataArray;
	}

	/**
	 * 获取data中的"data"：{}中必须存在"data"字段的对象
	 * 
	 * @return 如果无法获取，则抛出异常
	 */
	@SneakyThrows
	public JSONObject getRequiredDataObject() {
		// A parse failure returns null only for the exact session-timeout message and otherwise
		// throws YSException; a parsed object without an inner data object also throws.
		JSONObject dataObject = null;

		if (data == null) {
			Logger.error("test", "data is null");
		} else {
			JSONObject responseData;

			try {
				responseData = new JSONObject(data);
			} catch (JSONException e) {
				if ("error:time out ,session is null".equals(returnMsg)) {
					Logger.error("test", "error:time out ,session is null");
					return dataObject;
				} else {
					throw new YSException(e.getMessage(), e.getCause());
				}
			}

			dataObject = responseData.optJSONObject("data");

			if (dataObject == null) {
				throw new YSException("no 'data'");
			}
		}

		return dataObject;
	}

	/**
	 * 返回JSONObject对象
	 */
	@SneakyThrows
	public JSONObject getDataAsObject() {
		// RemoteClient calls this for return code 100; an empty data string fails to parse and
		// throws unless returnMsg is the session-timeout text.
		JSONObject jo = null;
		if (data != null) {
			try {
				jo = new JSONObject(data);
			} catch (JSONException e) {
				if ("error:time out ,session is null".equals(returnMsg)) {
					return jo;
				} else {
                    Logger.error(TAG,"error data is ----> " + data);
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}

		return jo;
	}

	/**
	 * 获取data中的"data"：[]中必须存在的JSONArray对象
	 * 
	 * @return 如果无法获取，则抛出异常
	 */
	@SneakyThrows
	public JSONArray getRequiredDataArray() {
		// Strict array form of getRequiredDataObject: the inner data must be an array or
		// YSException is thrown.
		JSONArray dataArray = null;

		if (data != null) {
			JSONObject responseData;

			try {
				responseData = new JSONObject(data);
			} catch (JSONException e) {
				if ("error:time out ,session is null".equals(returnMsg)) {
					return dataArray;
				} else {
					throw new YSException(e.getMessage(), e.getCause());
				}
			}

			dataArray = responseData.optJSONArray("data");

			if (dataArray == null) {
				throw new YSException("no 'data'");
			}
		}

		return dataArray;
	}

	/**
	 * 返回JSONArray数据
	 * 
	 * @throws YSException
	 */
	public JSONArray getDataAsArray() throws YSException {
		// Parses data itself as a top-level array, unlike getDataArray, which reads the array
		// under the data key.
		JSONArray ja = null;
		if (data == null) {
			ErrorReporter.reportError(new Exception("no data 1"));
		} else {
			try {
				ja = new JSONArray(this.data);
			} catch (JSONException e) {
				if ("error:time out ,session is null".equals(returnMsg)) {
					return ja;
				} else {
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}

		return ja;
	}
}
