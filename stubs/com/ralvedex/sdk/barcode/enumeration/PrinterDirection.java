// Stand-in for the label-printer SDK enum com.ralvedex.sdk.barcode.enumeration.PrinterDirection (not served).
package com.ralvedex.sdk.barcode.enumeration;

/**
 * Print orientation, in the order of the printer's stored value (0 normal, 1 inverted).
 */
public enum PrinterDirection {
    Normal, Rotation180
}
