/*
 * Exception for failed HTTP calls that carries a numeric code, a string code and a description,
 * with the message formatted as "[errorCode=..., errorDesc=...]". The constructors that take a
 * code pass through one private constructor that fills all three fields. The no-argument and
 * message-only constructors leave errorCode at -1 and the other fields null.
 */
package com.dornemex.sdk.common.util.http;

import com.dornemex.sdk.common.exception.KingdeeException;

public class HttpRequestException extends KingdeeException {
    private static final long serialVersionUID = 1L;
    private int errorCode = -1;
    private String stringCode = null;
    private String errorDesc = null;

    public HttpRequestException() {
    }

    public HttpRequestException(String message) {
        super(message);
    }

    public HttpRequestException(int errorCode, String errorDesc) {
        // For example, (3, "bad url") produces the message "[errorCode=3, errorDesc=bad url]".
        this(errorCode, errorCode + "", errorDesc);
    }

    public HttpRequestException(String stringCode, String errorDesc) {
        this(-1, stringCode + "", errorDesc);
    }


    private HttpRequestException(int errorCode, String strCode, String errorDesc) {
        // The this(...) call has to come first, so the message is fixed before the fields are set;
        // later setters change toString but not getMessage.
        this("[errorCode=" + strCode + ", errorDesc=" + errorDesc + "]");
        this.errorCode = errorCode;
        this.stringCode = errorCode + "";
        this.errorDesc = errorDesc;
    }

    @Override
    public String toString() {
        return "[errorCode=" + stringCode + ", errorDesc=" + errorDesc + "]";
    }

    public int getErrorCode() {
        return errorCode;
    }


    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    public String getStringCode() {
        return stringCode;
    }


    public void setStringCode(String stringCode) {
        this.stringCode = stringCode;
    }


    public String getErrorDesc() {
        return errorDesc;
    }


    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

}
