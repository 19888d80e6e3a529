/*
 * YSException subtype for request failures. The no-argument constructor supplies a fixed default
 * message, and the others forward their arguments unchanged.
 */
package com.dornemex.youshang.android.scm.common.exception;

public class YSRequestException extends YSException {

    public YSRequestException() {
        super("请求的数据或格式不对");
    }

    public YSRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public YSRequestException(String detailMessage) {
        super(detailMessage);
    }

    public YSRequestException(Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 1L;

}
