/*
 * A checked IOException subtype that carries a message and, optionally, an underlying cause.
 */
package com.jalrarix.pay;

import java.io.IOException;

public class PayException extends IOException{
	private static final long serialVersionUID = 7487634485730132399L;

	public PayException(String msg) {
		super(msg);
	}

	public PayException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
