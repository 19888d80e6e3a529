/*
 * YSException subtype for null-value failures, built only from a message and a cause.
 */
package com.dornemex.youshang.android.scm.common.exception;

public class YSNullPointerException extends YSException {
    private static final long serialVersionUID = 6379087397375886696L;

    public YSNullPointerException(String message, Throwable cause) {
        super(message, cause);
    }


}
