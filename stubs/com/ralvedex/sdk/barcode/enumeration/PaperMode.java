// Stand-in for the label-printer SDK enum com.ralvedex.sdk.barcode.enumeration.PaperMode (not served).
package com.ralvedex.sdk.barcode.enumeration;

/**
 * Media type, in the order of the printer's stored media-type value (0 continuous, 1 gap, 2 mark):
 * the command sets read it back with values()[n].
 */
public enum PaperMode {
    /** Continuous paper, no label detection. */
    Continue,
    /** Labels separated by gaps (web). */
    WebSensing,
    /** Labels marked by black marks. */
    MarkSensing
}
