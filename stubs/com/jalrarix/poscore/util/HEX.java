// Stand-in for the card-terminal SDK class com.jalrarix.poscore.util.HEX (not served): hex text <-> bytes.
package com.jalrarix.poscore.util;

/**
 * Hex conversion used by the terminal SDK (track data, TLV card data, logs, list files).
 */
public class HEX {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex of the bytes, two digits each; null gives "".
     */
    public static String bytesToHex(byte[] b) {
        if (b == null) {
            return "";
        }
        char[] out = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            out[i * 2] = DIGITS[(b[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[b[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Parses hex digits (either case). An odd last digit becomes the high nibble of a last byte,
     * as track data (BCD, left-justified) is laid out. Any other character throws
     * IllegalArgumentException, which callers use to tell hex text from plain text.
     */
    public static byte[] hexToBytes(String s) {
        int n = s.length();
        byte[] out = new byte[(n + 1) / 2];
        for (int i = 0; i < n; i++) {
            int d = Character.digit(s.charAt(i), 16);
            if (d < 0) {
                throw new IllegalArgumentException("not a hex digit: '" + s.charAt(i) + "' at " + i);
            }
            out[i / 2] |= (i & 1) == 0 ? d << 4 : d;
        }
        return out;
    }
}
