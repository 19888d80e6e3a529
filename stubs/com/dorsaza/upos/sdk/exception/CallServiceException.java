// Stand-in for the POS device SDK class com.dorsaza.upos.sdk.exception.CallServiceException (not served).
package com.dorsaza.upos.sdk.exception;

/**
 * A call to the device service failed (service gone, module missing).
 */
public class CallServiceException extends Exception {
    public CallServiceException(String message) {
        super(message);
    }
}
