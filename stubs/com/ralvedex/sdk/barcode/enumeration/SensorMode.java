// Stand-in for the label-printer SDK enum com.ralvedex.sdk.barcode.enumeration.SensorMode (not served).
package com.ralvedex.sdk.barcode.enumeration;

/**
 * Label sensor. The command sets map the printer's sensor value 0 to values()[1] and any other
 * value to values()[2]; the first constant stands for a sensor not reported.
 */
public enum SensorMode {
    Unknown, Transmissive, Reflective
}
