/*
 * Serializable envelope for a remote reply: a return code and message kept as strings, callback
 * and action markers, and a payload of the generic Data type. It holds no logic; every field
 * starts null and is changed through its setter. Serializing an instance succeeds only if the
 * stored Data value is itself serializable.
 */
package com.dornemex.youshang.android.scm.business.global.remote;

import java.io.Serializable;

/**
 * Remote 返回结果基类
 *
 */
public class BaseResponseResult<Data> implements Serializable {
	
	/**
	 * 方法执行结果
	 */
	private String returnCode;
	
	/**
	 * 返回消息
	 */
	private String returnMsg;
	
	/**
	 * 标记调用动作
	 */
	private String callback;
	
	/**
	 * 标记调用那个方法
	 */
	private String action;
	
	/**
	 * 返回数据实体
	 */
	private Data data;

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

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
