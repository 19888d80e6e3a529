package com.dornemex.sdk.common.log;

/**
 * The SDK logger under the name some screens use; every method is {@link Logger}'s, with the same
 * level filter.
 */
public class LogUtil extends Logger {
}
