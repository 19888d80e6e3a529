// Stand-in for the card-terminal SDK class com.jalrarix.pay.iso8583.RespCode (not served): an ISO 8583 response code.
package com.jalrarix.pay.iso8583;

/**
 * Response code of a transaction (ISO 8583 field 39) and its text.
 */
public class RespCode {
    private final String code;
    private final String errInfo;

    public RespCode(String code, String errInfo) {
        this.code = code;
        this.errInfo = errInfo;
    }

    public String getCode() {
        return code;
    }

    public String getErrInfo() {
        return errInfo;
    }
}
