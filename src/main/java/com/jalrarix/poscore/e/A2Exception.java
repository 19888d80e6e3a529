/*
 * Adds nothing to PosTaskInfoException: each constructor hands its arguments to the matching
 * parent constructor unchanged.
 */
package com.jalrarix.poscore.e;

public class A2Exception extends PosTaskInfoException {
	public A2Exception(String message) {
		super(message);
	}

	public A2Exception(String message, String errorCode) {
		super(message, errorCode);
	}

	public A2Exception(int exceptionID, String message) {
		super(exceptionID, message);
	}
}
