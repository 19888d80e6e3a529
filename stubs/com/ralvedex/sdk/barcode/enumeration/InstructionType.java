// Stand-in for the label-printer SDK enum com.ralvedex.sdk.barcode.enumeration.InstructionType (not served).
package com.ralvedex.sdk.barcode.enumeration;

/**
 * The printer command languages BarPrinter can build a command set for.
 */
public enum InstructionType {
    BPLZ, BPLE, BPLT, BPLC, BPLA
}
