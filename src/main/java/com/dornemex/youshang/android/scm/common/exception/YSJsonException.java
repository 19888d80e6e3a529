/*
 * YSException subtype for JSON failures. Each constructor only forwards its arguments, and the
 * no-argument one leaves the message null.
 */
package com.dornemex.youshang.android.scm.common.exception;

public class YSJsonException extends YSException {
    private static final long serialVersionUID = 2353449912359804004L;

    public YSJsonException() {
    }

    public YSJsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public YSJsonException(String detailMessage) {
        super(detailMessage);
    }

    public YSJsonException(Throwable cause) {
        super(cause);
    }
}
