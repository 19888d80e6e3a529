// Stand-in for the label-printer SDK enum com.ralvedex.sdk.barcode.enumeration.PrintMode (not served).
package com.ralvedex.sdk.barcode.enumeration;

/**
 * What happens to a printed label, in the order of the printer's stored value (read back with
 * values()[n]).
 */
public enum PrintMode {
    TearOff, PeelOff, Rewind, Cutter
}
