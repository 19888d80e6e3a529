// Stand-in for the label-printer SDK enum com.ralvedex.sdk.barcode.enumeration.PrintMethod (not served).
package com.ralvedex.sdk.barcode.enumeration;

/**
 * Printing technique, in the order of the printer's stored value (0 direct, 1 ribbon).
 */
public enum PrintMethod {
    DirectThermal, ThermalTransfer
}
