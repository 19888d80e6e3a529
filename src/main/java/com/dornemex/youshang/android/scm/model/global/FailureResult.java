package com.dornemex.youshang.android.scm.model.global;

import java.io.Serializable;

/**
 * What the cloud answers for one uploaded record it refused: the local id sent (tempId) and why.
 */
public class FailureResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tempId;

	private String reason;

	public Long getTempId() {
		return tempId;
	}

	public void setTempId(Long tempId) {
		this.tempId = tempId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
