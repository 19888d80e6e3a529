// Stand-in for the label-printer SDK enum com.ralvedex.sdk.barcode.enumeration.HRIPosition (not served).
package com.ralvedex.sdk.barcode.enumeration;

/**
 * Where the human-readable text of a 1D barcode goes.
 */
public enum HRIPosition {
    /** No text. */
    None(0),
    /** Text under the bars, centred. */
    AlignCenter(2);

    private final int type;

    HRIPosition(int type) {
        this.type = type;
    }

    /** The code of the "human readable" field: 0 none, 2 centred. */
    public int getType() {
        return type;
    }
}
