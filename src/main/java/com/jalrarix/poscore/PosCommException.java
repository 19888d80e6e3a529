/*
 * Signals a bridge communication failure; Cmd.getException builds one for ERR_BridgeERR, using the
 * first parameter as its message.
 */
package com.jalrarix.poscore;

/**
 * POS通信异常
 * 
 */
public class PosCommException extends PosException {
	private static final long serialVersionUID = -4098325563890509812L;

	public PosCommException() {

	}

	public PosCommException(String detailMessage) {
		super(detailMessage);
	}

}
