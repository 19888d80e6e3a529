// Stand-in for the POS device SDK enum com.dorsaza.upos.sdk.system.ModuleEnum (not served).
package com.dorsaza.upos.sdk.system;

/**
 * Keys of the device information that BaseSystemManager.getDeviceInfo() reports.
 */
public enum ModuleEnum {
    /** Maker of the device's modules (e.g. "newland", "landi"); the scanner options depend on it. */
    VENDOR
}
