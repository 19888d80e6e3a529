// Stand-in for the label-printer SDK enum com.ralvedex.sdk.unit.PrnUnit (not served).
package com.ralvedex.sdk.unit;

/**
 * Unit of the coordinates and sizes given to the command sets.
 */
public enum PrnUnit {
    /** Printer dots (the command sets' default). */
    Dot
}
