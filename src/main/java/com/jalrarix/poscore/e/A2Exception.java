package com.jalrarix.poscore.e;

public class A2Exception extends PosTaskInfoException {
	public A2Exception(String paramString) {
		super(paramString);
	}

	/**
	 * Through PosTaskInfoException this form always uses code -12.
	 */
	public A2Exception(String paramString1, String paramString2) {
		super(paramString1, paramString2);
	}

	public A2Exception(int paramInt, String paramString) {
		super(paramInt, paramString);
	}
}
