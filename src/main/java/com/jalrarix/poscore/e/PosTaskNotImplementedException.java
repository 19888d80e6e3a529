/*
 * Task exception with id -8 for unimplemented features. The no-argument form uses a fixed
 * internal-error message.
 */
package com.jalrarix.poscore.e;

public class PosTaskNotImplementedException extends PosTaskInfoException {
	private static final long serialVersionUID = -8332176171497799381L;

	public PosTaskNotImplementedException(String message) {
		super(-8, message);
	}

	public PosTaskNotImplementedException() {
		super(-8, "(内部错误)未实现");
	}
}
