/*
 * Common checked base for the POS exceptions, carrying only an optional detail message.
 */
package com.jalrarix.poscore;

/**
 * Pos异常的父类
 * 
 */
public class PosException extends Exception {

	private static final long serialVersionUID = 4568894067912183849L;

	public PosException() {

	}

	public PosException(String detailMessage) {
		super(detailMessage);
	}
	
}
