/*
 * Sends requests to the remote service and turns each reply into a ResponseResult. Public methods
 * build a URL with the RemoteBase helpers. They pass it to one of three private executors: execute
 * for GET, executeWithParams for POST, executeLogged for upload. Thrown exceptions become the
 * shared SERVER_ERROR or NETWORK_UNAVAILABLE results. Each executor reads the reply envelope and
 * acts on it: on an expired session it logs in again and repeats the same request, on return code
 * 100 it triggers logout, and on any other failed reply it reports an error. The instance field
 * retryCount bounds re-login attempts across these recursive calls.
 */
package com.dornemex.youshang.android.scm.business.global.remote;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.business.account.RemoteLoginClient;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.exception.log.ErrorLogger;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.user.User;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteClient extends RemoteBase implements ParamBuilderProvider {
	private static final String TAG = RemoteClient.class.getSimpleName();

	// login再次访问接口次数
	public int retryCount = 0;

	/**
	 * This return code ends the session instead of retrying: the executors read timeStamp from
	 * data and call onSessionTimeout.
	 */
	private static final int SESSIONIS_NULL = 100; // 会话为空

	/**
	 * GETs the URL and copies the envelope fields into a ResponseResult; a missing returnCode
	 * reads as 0, and an empty or non-JSON body makes the JSONObject constructor throw
	 * JSONException to the caller.
	 */
	private ResponseResult execute(Object tag, String url) throws YSException,
			IOException, JSONException {
		String responseBody = HttpUtils.doGet(tag, url);

		JSONObject response = new JSONObject(StringUtil.nullToEmpty(responseBody));
		ResponseResult responseExt = new ResponseResult();
		int returnCode = response.optInt("returnCode");
		responseExt.setReturnCode(String.valueOf(returnCode));
		responseExt.setReturnMsg(response.optString("returnMsg"));
		responseExt.setCallback(response.optString("callback"));
		responseExt.setAction(response.optString("action"));
		responseExt.setData(response.optString("data"));

		// Trace: retryCount 0 and an expired reply, so reLogin raises it to 1 and the request
		// repeats. Expired again, reLogin raises it to 2 and repeats. A third expired reply sees 2
		// and throws. The finally blocks reset the count to 0 as the calls unwind, and a failed
		// reLogin returns the expired result itself.
		if (responseExt.isSessionExpired()) {
			if (retryCount == 2) {
				throw new YSException("登录超时，已重试 2次失败");
			}
			
			try {
				boolean isSucess = reLogin();
				if (isSucess) {
					return execute(tag, url);
				}
			} finally {
				retryCount = 0;
			}
		}else if(returnCode == SESSIONIS_NULL){
			// getDataAsObject throws for data that is not a JSON object unless returnMsg is the
			// exact session-timeout text; a missing timeStamp is passed on as 0.
			JSONObject data = responseExt.getDataAsObject();
			long timeStamp = data.optLong("timeStamp", 0);
			
			onSessionTimeout(timeStamp);
		}else if (!responseExt.isSuccess()) {
			reportError(TAG, url, responseBody);
		}

		return responseExt;
	}
	
	private ResponseResult executeWithParams(Object tag, String url, Map<String, Object> bodyParams, String callbackParams, int dataFormat)
			throws YSException, IOException, JSONException {
		String responseBody = HttpUtils.doPost(tag, url, bodyParams, callbackParams);

		JSONObject response = new JSONObject(StringUtil.nullToEmpty(responseBody));
		// With dataFormat 1 the envelope sits inside the reply's data object; a reply without it
		// yields SERVER_ERROR with no retry or error report.
		if (dataFormat == 1){
			JSONObject jData = response.optJSONObject("data");
			if (jData == null) {
				return ResponseResult.SERVER_ERROR;
			}
			response = jData;
		}
		
		ResponseResult responseExt = new ResponseResult();
		int returnCode = response.optInt("returnCode");
		responseExt.setReturnCode(String.valueOf(returnCode));
		responseExt.setReturnMsg(response.optString("returnMsg"));
		responseExt.setCallback(response.optString("callback"));
		responseExt.setAction(response.optString("action"));
		responseExt.setData(response.optString("data"));

		if (responseExt.isSessionExpired()) {
			if (retryCount == 2) {
				throw new YSException("登录超时，已重试 2次失败");
			}
			
			try {
				boolean isSucess = reLogin();
				if (isSucess) {
					// The retried result replaces responseExt and is returned at the end; a failed
					// reLogin leaves the expired result.
					responseExt = executeWithParams(tag, url, bodyParams, callbackParams, dataFormat);
				}
			} finally {
				retryCount = 0;
			}
		}else if(returnCode == SESSIONIS_NULL){
			JSONObject data = responseExt.getDataAsObject();
			long timeStamp = data.optLong("timeStamp", 0);
			
			onSessionTimeout(timeStamp);
		}else if (!responseExt.isSuccess()) {
			reportError(TAG, url, responseBody);
		}

		return responseExt;
	}

	/**
	 * Same envelope handling as execute, but sends the parameters and files through
	 * HttpUtils.uploadFiles and logs the raw body and resulting data at debug level.
	 */
	private ResponseResult executeLogged(String url,
			Map<String, String> requestParams, Map<String, String> attachedFiles)
			throws YSException, IOException, JSONException {
		String responseBody = HttpUtils.uploadFiles(url, requestParams,
				attachedFiles);
		Logger.debug(TAG, StringUtil.nullToEmpty(responseBody));
		JSONObject response = new JSONObject(
				StringUtil.nullToEmpty(responseBody));
		ResponseResult responseExt = new ResponseResult();
		int returnCode = response.optInt("returnCode");
		responseExt.setReturnCode(String.valueOf(returnCode));
		responseExt.setReturnMsg(response.optString("returnMsg"));
		responseExt.setCallback(response.optString("callback"));
		responseExt.setAction(response.optString("action"));
		responseExt.setData(response.optString("data"));

		if (responseExt.isSessionExpired()) {
			if (retryCount == 2) {
				throw new YSException("登录超时，已重试 2次失败");
			}
			try {
				boolean isSucess = reLogin();
				if (isSucess) {
					return executeLogged(url, requestParams, attachedFiles);
				}
			} finally {
				retryCount = 0;
			}
		}else if(returnCode == SESSIONIS_NULL){
			JSONObject data = responseExt.getDataAsObject();
			long timeStamp = data.optLong("timeStamp", 0);
			
			onSessionTimeout(timeStamp);
		}else if (!responseExt.isSuccess()) {
			reportError(TAG, url, responseBody);
		}
		Logger.debug(TAG, "" + responseExt.getData());
		return responseExt;
	}

	public void reportError(String tag, String interfaceUrl, String message) {
		ErrorLogger.getInstance().log(tag, interfaceUrl, message);
	}
	
	/**
	 * Checking and clearing the network flag inside one synchronized block means the logout is
	 * posted only by a caller that finds the flag still enabled; the logout runs later on the
	 * HttpUtils handler with the server's timeStamp.
	 */
	protected void onSessionTimeout(final long timeStamp){
		synchronized (HttpUtils.networkEnabled) {
			if(HttpUtils.getNetworkEnabled()) {
				HttpUtils.setNetworkEnabled(false);
				
				HttpUtils.getHandler().post(new Runnable() {
					@Override
					public void run() {
						YSApplication.logoutAndClose(timeStamp);
					}
				});
			}
		}
	}

	/**
	 * Logs in again as the last user stored in the local database, counting each attempt in
	 * retryCount. It returns false without counting when there is no local database or no stored
	 * user, and true only when the login reply's returnCode is 1. getInt throws JSONException if
	 * that reply lacks returnCode.
	 */
	protected boolean reLogin() throws YSException, JSONException {

		if (YSApplication.getFdb() != null) {
			// 读取最后登录人从本地数据库获取用户对象
			LocalUserManager localUserManager = new LocalUserManager();
			User user = localUserManager.loadUserByName(YSApplication
					.getFdbLastUserName());
			if (user != null) {
				retryCount = retryCount + 1;

				Logger.error("DoGet", "重新访问登录接口次数" + retryCount);

				// 重新访问登录接口
				RemoteLoginClient loginHttpClient = new RemoteLoginClient();
				JSONObject jsonObject = loginHttpClient.remoteCloudLogin(user);

				boolean loggedIn = false;

				if (jsonObject != null) {
					int code = jsonObject.getInt("returnCode");

					if (code == 1) {
						loggedIn = true;
					}
				}
				return loggedIn;
			} else {
				return false;
			}
		}
		return false;
	}

	
	public ResponseResult fetch(String path, Map<String, Object> params)  {
		return fetch((Object) null, path, params);
	}
	
	/**
	 * Sends a GET whose query holds params and an empty paraData value ({"paras":[]}). A
	 * YSException, which includes running out of re-login retries, becomes NETWORK_UNAVAILABLE;
	 * parse, JSON and IO failures become SERVER_ERROR.
	 */
	public ResponseResult fetch(Object tag, String path, Map<String, Object> params)  {

		String url = this.buildBaseUrlWithParaData(path, params, null);
		
		ResponseResult resp = null;

		try{
			 resp = this.execute(tag, url);
		} catch (ParseException e) {
			resp =  ResponseResult.SERVER_ERROR;
		} catch (JSONException e) {
			resp =  ResponseResult.SERVER_ERROR;
		} catch (IOException e) {
			resp =  ResponseResult.SERVER_ERROR;
		} catch (YSException e) {
			resp =  ResponseResult.NETWORK_UNAVAILABLE;
		}
		return resp;
	}

	public ResponseResult fetchWithBody(String path,Map<String, Object> paraData,Map<String, Object> body)  {
		return fetchWithBody((Object) null, path, paraData, body);
	}
	
	/**
	 * Here paraData becomes plain query parameters and body becomes the encoded paraData value;
	 * both travel in the GET URL, and any exception becomes SERVER_ERROR.
	 */
	public ResponseResult fetchWithBody(Object tag, String path,Map<String, Object> paraData,Map<String, Object> body)  {

		String url = this.buildBaseUrlWithParaData(path, paraData, body);
		
		ResponseResult resp = null;
		
		try{
			resp = this.execute(tag, url);
		} catch (Exception e) {
			resp =  ResponseResult.SERVER_ERROR;
		}
		return resp;
	}
	
	public ResponseResult postWithBody(String path,Map<String, Object> paraData,Map<String, Object> body)  {
		return postWithBody(null, path, paraData, body);
	}
	
	/**
	 * The URL carries paraData as query parameters with no paraData value, and body is sent as
	 * POST parameters; any exception becomes SERVER_ERROR.
	 */
	public ResponseResult postWithBody(Object tag, String path,Map<String, Object> paraData,Map<String, Object> body)  {
		String url = this.buildBaseUrl(path, paraData);
		ResponseResult resp = null;
		try{
			resp = this.executeWithParams(tag, url, body, null, 0);
		} catch (Exception e) {
			resp =  ResponseResult.SERVER_ERROR;
		}
		return resp;
	}
	
	/**
	 * paraData and paras build the URL as in fetchWithBody, while requestParams and files go to
	 * the upload in executeLogged.
	 */
	public ResponseResult fetchWithPostParams(String path , Map<String, Object> paraData , Map<String, Object> paras, Map<String, String> requestParams, Map<String, String> files){
		String url = buildBaseUrlWithParaData(path, paraData, paras);
		ResponseResult resp = null;
		try{
			resp = executeLogged(url, requestParams,files);
		} catch (Exception e) {
			resp = ResponseResult.SERVER_ERROR;
		}
		return resp;
	}
	
	public ResponseResult fetchWithParams(String path,Map<String, Object> paraData,Map<String, Object> paraData2, Map<String, Object> body)  {
		return fetchWithParams(null, path, paraData,paraData2, body);
	}
	
	/**
	 * POST counterpart of fetchWithBody: paraData and paraData2 build the URL, body is posted, and
	 * exceptions are logged before becoming SERVER_ERROR.
	 */
	public ResponseResult fetchWithParams(Object tag, String path,Map<String, Object> paraData,Map<String, Object> paraData2, Map<String, Object> body)  {
		String url = this.buildBaseUrlWithParaData(path, paraData,paraData2);

		ResponseResult resp = null;
		try{
			resp = this.executeWithParams(tag, url, body, null, 0);
		} catch (Exception e) {
			Logger.exception(TAG, e.getMessage(), e.getCause());
			resp =  ResponseResult.SERVER_ERROR;
		}
		return resp;
	}
	
	/**
	 * Takes its own host. With dataFormat other than 0 the URL holds only paraData's entries,
	 * extra goes to doPost as its callbackParams argument, and the reply is unwrapped from its
	 * data object.
	 */
	public ResponseResult fetchPaged(Object tag, String host, String path,Map<String, Object> paraData,Map<String, Object> paraData2, Map<String, Object> body, String extra, int dataFormat)  {
		String url = this.buildUrlWithParaDataFormat(host, path, paraData,paraData2, dataFormat);

		ResponseResult resp = null;
		try{
			resp = this.executeWithParams(tag, url, body, extra, dataFormat);
		} catch (Exception e) {
			Logger.exception(TAG, e.getMessage(), e.getCause());
			resp =  ResponseResult.SERVER_ERROR;
		}
		
		return resp;
	}
	
	/**
	 * Builds the URL like fetchPaged but skips envelope checks, re-login and error reporting,
	 * returning the raw reply object; any failure, including a non-JSON body, is logged and yields
	 * null.
	 */
	public JSONObject fetchJson(Object tag, String host, String path,Map<String, Object> paraData,Map<String, Object> paraData2, Map<String, Object> bodyParam, String callbackParam, int dataFormat)  {
		String url = this.buildUrlWithParaDataFormat(host, path, paraData,paraData2, dataFormat);
		JSONObject jsonObject = null;
		try{
			String responseBody = HttpUtils.doPost(tag, url, bodyParam, callbackParam);
			jsonObject = new JSONObject(responseBody);
		} catch (Exception e) {
			Logger.exception(TAG, e.getMessage(), e.getCause());
		}
		
		return jsonObject;
	}
	
	/**
	 * Takes the same tag object that the request methods hand to HttpUtils.
	 */
	public void cancelRequest(Object tag){
		HttpUtils.cancelRequest(tag);
	}

	public RemoteResponse buildListResult(List datas){
		return null;
	}
	
	@Override
	public ParamBuilder getParamBuilder() {
		return null;
	}
	
}
