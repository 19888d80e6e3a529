// Stand-in for the label-printer SDK enum com.ralvedex.sdk.barcode.enumeration.CommandErrorCode (not served).
package com.ralvedex.sdk.barcode.enumeration;

/**
 * Result codes of command-set calls that return a code instead of throwing.
 */
public enum CommandErrorCode {
    CEC_SUCCESS(0),
    CEC_INVALID_PARAMETER(-1);

    private final int code;

    CommandErrorCode(int code) {
        this.code = code;
    }

    public int getCommandErrorCode() {
        return code;
    }
}
