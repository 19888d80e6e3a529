// Stand-in for the POS device SDK class com.dorsaza.upos.sdk.exception.SdkException (not served).
package com.dorsaza.upos.sdk.exception;

/**
 * The device SDK refused a call (not logged in, not initialised, bad argument).
 */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
