// Stand-in for the label-printer SDK enum com.ralvedex.sdk.barcode.enumeration.BarCodeType (not served).
package com.ralvedex.sdk.barcode.enumeration;

/**
 * One-dimensional barcode symbologies the command sets can print.
 */
public enum BarCodeType {
    UPCA, UPCE, CodeEAN13, CodeEAN8, Code39, ITF25, CODABAR, Code93, Code128
}
