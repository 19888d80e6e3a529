/*
 * One rejected record from a batch reply: its temporary id and the server's reason text.
 */
package com.dornemex.youshang.android.scm.business.global.request.result;

public class FailItem {

	private long tempId;
	private String reason;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setTempId(long tempId) {
		this.tempId = tempId;
	}

}
