// Stand-in for the POS device SDK interface com.dorsaza.upos.sdk.system.OnServiceStatusListener (not served).
package com.dorsaza.upos.sdk.system;

/**
 * Result of a device-service login: 0 logged in, 2 already logged in, 100 logged in with a
 * warning; other values are failures.
 */
public interface OnServiceStatusListener {
    void onStatus(int status);
}
