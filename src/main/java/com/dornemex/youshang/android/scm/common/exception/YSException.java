/*
 * Unchecked base exception for the app. An optional Type supplies the message text and a code that
 * callers read back through getType. toString and getCause are overridden so that neither returns
 * an empty message or a null cause.
 */
package com.dornemex.youshang.android.scm.common.exception;

import android.text.TextUtils;

/**
 * Base for app errors (unchecked). When a Type is given, its label becomes the exception message.
 */
public class YSException extends RuntimeException {
    public YSException() {
        super();
    }

    public YSException(String message, Throwable cause) {
        super(message, cause);
    }

    public YSException(String detailMessage) {
        super(detailMessage);
    }

    public YSException(Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 1L;

    /**
     * Each constant holds a fixed label. Its toString returns that label, and the Type
     * constructors pass it up as the message.
     */
    public enum Type {
        NO_LOGIN("账号未登录"),
        NO_WIFI("不是wifi连接"),
        NO_NET("网络未连接"),
        ERROR_HOST("host error"),
        ERROR_READTAG("date tag error read"),
        ERROR_DATE_FORMAT("date format error"), ERROR_FDB_NULL("fdb null"),
        FAILURE_AUTHORIZE("authorize fail");
        private String label;

        private Type(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }

    }

    /**
     * Stays null when a constructor without a Type was used.
     */
    private Type type;

    public Type getType() {
        return type;
    }

    public YSException(Type type) {
        super(type.toString());
        this.type = type;
    }

    public YSException(Type type, Throwable cause) {
        super(type.toString(), cause);
        this.type = type;
    }

    @Override
    public String toString() {
        // Falls back to a fixed text when the message is null or empty, for example after the
        // no-argument constructor.
        return TextUtils.isEmpty(getMessage()) ? "未知异常" : getMessage();
    }

    @Override
    public Throwable getCause() {
        // Never returns null. When no cause was given, a new Throwable carrying this exception's
        // toString text is built on each call.
        return super.getCause() == null ? new Throwable(
                this.toString()) : super.getCause();
    }

}
