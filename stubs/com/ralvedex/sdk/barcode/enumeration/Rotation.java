// Stand-in for the label-printer SDK enum com.ralvedex.sdk.barcode.enumeration.Rotation (not served).
package com.ralvedex.sdk.barcode.enumeration;

/**
 * Clockwise rotation of a printed element.
 */
public enum Rotation {
    Rotation0, Rotation90, Rotation180, Rotation270;

    /** The quarter turns: 0 to 3 (the command sets multiply by 90 where they need degrees). */
    public int getRotation() {
        return ordinal();
    }
}
