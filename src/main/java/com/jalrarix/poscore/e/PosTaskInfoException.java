/*
 * Task exception whose message and optional error code are kept in the inherited params array.
 * Constructors without an explicit id use id -12.
 */
package com.jalrarix.poscore.e;

import com.jalrarix.poscore.PosTaskException;

public class PosTaskInfoException extends PosTaskException {
	private static final long serialVersionUID = 8868763760619573185L;

	public PosTaskInfoException(String message) {
		super(-12, message);
	}

	public PosTaskInfoException(String message, String errorCode) {
		super(-12, message, errorCode);
	}

	public PosTaskInfoException(int exceptionID, String message) {
		super(exceptionID, message);
	}

	@Override
	public String getMessage() {
		return this.params[0] != null ? this.params[0].toString() : "";
	}

	public String getErrorCode() {
		// Falls back to "1000" when there is no second param or it is null.
		return this.params.length >= 2 ? this.params[1] != null ? this.params[1]
				.toString() : "1000" : "1000";
	}
}
