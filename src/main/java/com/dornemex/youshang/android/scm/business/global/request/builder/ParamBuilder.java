/*
 * Collects what one remote request needs: method type, query and body parameters, extra
 * parameters, a result handler, a tag object and a target path. The static factories seed the
 * three query parameters every call carries. Callers then chain addQueryParam and addBodyParam and
 * read the maps back through the getters. Each parameter map is made on first use, so its getter
 * returns null until something has been added.
 */
package com.dornemex.youshang.android.scm.business.global.request.builder;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;

import java.util.IdentityHashMap;
import java.util.Map;

public class ParamBuilder {

	private Object data;
	private RequestType requestType;
	private Map<String, Object> queryParams;
	private Map<String, Object> bodyParams;
	private Map<String, Object> extraParams;
	private ResultResponseHandler callback;
	/**
	 * No setter in this class changes the path, so getUrl returns this value for every builder.
	 */
	private String url = "/api/loginApi.do";

	/**
	 * 创建一个requestBuilder
	 * 
	 * @param requestType
	 *            GET || POST
	 * @param action
	 *            动作（如 queryData）
	 * @param businessType
	 *            业务类型
	 * @return builder
	 */
	public static ParamBuilder create(RequestType requestType, String action, String businessType) {
		ParamBuilder builder = new ParamBuilder();
		// The service id is read once, when the builder is created; later changes to it do not
		// reach this builder.
		String serviceId = YSApplication.getServiceId().toString();
		builder.setRequestType(requestType);
		builder.addQueryParam("siId", serviceId);
		builder.addQueryParam("action", action);
		builder.addQueryParam("businessType", businessType);
		return builder;
	}

	public static ParamBuilder createQuery(RequestType requestType, String businessType) {
		return create(requestType, "queryData", businessType);
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	public ParamBuilder addQueryParam(String name, Object value) {
		if (queryParams == null) {
			// Keys are compared by reference, not by equals: putting the same literal twice
			// replaces the value, but two equal names held in distinct String objects stay as
			// separate entries.
			queryParams = new IdentityHashMap<String, Object>();
		}
		queryParams.put(name, value);
		return this;
	}

	public ParamBuilder addBodyParam(String name, Object value) {
		if (bodyParams == null) {
			bodyParams = new IdentityHashMap<String, Object>();
		}
		bodyParams.put(name, value);
		return this;
	}

	public ParamBuilder setExtraParams(Map<String, Object> extraParams) {
		this.extraParams = extraParams;
		return this;
	}

	public ResultResponseHandler getCallback() {
		return callback;
	}

	public void setCallback(ResultResponseHandler callback) {
		this.callback = callback;
	}

	public Map<String, Object> getExtraParams() {
		return extraParams;
	}

	public Map<String, Object> getBodyParams() {
		return bodyParams;
	}

	public Map<String, Object> getQueryParams() {
		return queryParams;
	}

	public String getUrl() {
		return url;
	}

	public Object getData() {
		return data;
	}

	/**
	 * setData and setBizType write the same field, so whichever runs last decides the data.
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * The business type becomes the request's data, its tag (see RequestDispatcher.clear).
	 */
	public void setBizType(BizFactory.BizType bizType) {
		this.data = bizType;
	}

	public enum RequestType {
		GET, POST
	}
}
