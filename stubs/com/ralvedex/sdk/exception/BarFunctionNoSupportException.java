// Stand-in for the label-printer SDK class com.ralvedex.sdk.exception.BarFunctionNoSupportException (not served).
package com.ralvedex.sdk.exception;

/**
 * The chosen command set has no command for the called function (unchecked: callers may catch
 * it around calls that do not declare it).
 */
public class BarFunctionNoSupportException extends RuntimeException {
    public BarFunctionNoSupportException(String message) {
        super(message);
    }
}
