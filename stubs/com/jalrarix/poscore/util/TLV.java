// Stand-in for the card-terminal SDK class com.jalrarix.poscore.util.TLV (not served): BER-TLV reading of IC card data.
package com.jalrarix.poscore.util;

import java.util.HashMap;

/**
 * Reads the tag-length-value records of IC card data (EMV field 55 and the like).
 */
public class TLV {

    /**
     * Puts each record of data into map as upper-case hex tag -> upper-case hex value, e.g.
     * "57" -> "6222...D2512...F", "5F24" -> "251231". A tag takes further bytes while its first
     * byte has the low five bits set (5F, 9F, DF ...), later bytes continuing while bit 8 is set;
     * the terminal's private tags starting EF take exactly one more byte (EFA0 carries the entry
     * mode).
     * Lengths are one byte below 0x80, else 0x81/0x82 followed by one or two length bytes.
     * Stops at the end of data or at a record that runs past it; padding bytes 00 and FF between
     * records are skipped.
     */
    public static void anaTag(byte[] data, HashMap<String, String> map) {
        int p = 0;
        int n = data.length;
        while (p < n) {
            int first = data[p] & 0xFF;
            if (first == 0x00 || first == 0xFF) {
                p++;
                continue;
            }
            int tagStart = p++;
            if (first == 0xEF) {
                p++;
            } else if ((first & 0x1F) == 0x1F) {
                while (p < n && (data[p] & 0x80) != 0) {
                    p++;
                }
                p++;
            }
            if (p >= n) {
                return;
            }
            String tag = HEX.bytesToHex(java.util.Arrays.copyOfRange(data, tagStart, p));
            int len = data[p++] & 0xFF;
            if (len >= 0x80) {
                int k = len & 0x7F;
                len = 0;
                for (int i = 0; i < k; i++) {
                    if (p >= n) {
                        return;
                    }
                    len = (len << 8) | (data[p++] & 0xFF);
                }
            }
            if (p + len > n) {
                return;
            }
            map.put(tag, HEX.bytesToHex(java.util.Arrays.copyOfRange(data, p, p + len)));
            p += len;
        }
    }
}
