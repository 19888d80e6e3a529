/*
 * Carries a numeric error ID and the raw parameters so Cmd can turn it back into a command;
 * Cmd(Exception) copies both fields directly.
 */
package com.jalrarix.poscore;

/**
 * POS任务异常
 * 
 */
public class PosTaskException extends PosException {
	private static final long serialVersionUID = -6108481460738979106L;
	/**
	 * 异常ID
	 */
	public final int exceptionID;
	/**
	 * 异常参数
	 */
	public final Object[] params;

	/**
	 * @param exceptionID
	 *            异常ID
	 * @param params
	 *            异常参数
	 */
	public PosTaskException(int exceptionID, Object... params) {
		this.exceptionID = exceptionID;
		this.params = params;
	}

	@Override
	public String getMessage() {
		// Ignores params and any detail message, so ID -7 gives "PosTaskException(-7)".
		return "PosTaskException(" + exceptionID + ")";
	}

}
