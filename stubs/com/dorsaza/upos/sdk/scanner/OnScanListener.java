// Stand-in for the POS device SDK interface com.dorsaza.upos.sdk.scanner.OnScanListener (not served).
package com.dorsaza.upos.sdk.scanner;

/**
 * Result of one scan: result 0 with the code's bytes, or a failure code (timeout, stopped) with
 * null.
 */
public interface OnScanListener {
    void onScanResult(int result, byte[] data);
}
