package com.dornemex.sdk.common.exception;

/**
 * Base of the SDK's checked exceptions.
 */
public class KingdeeException extends Exception {
    private static final long serialVersionUID = 1L;

    public KingdeeException() {
    }

    public KingdeeException(String message) {
        super(message);
    }
}
