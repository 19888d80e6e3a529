// Stand-in for the label-printer SDK class com.ralvedex.sdk.imageproc.GRFCompress (not served):
// bitmap to printer dots, and the compressed hex form of graphic downloads.
package com.ralvedex.sdk.imageproc;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Image conversion for graphic commands.
 */
public class GRFCompress {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Packs the bitmap as a one-bit image the way a monochrome BMP holds it: rows bottom-up, each
     * padded to a multiple of 32 dots, most significant bit first, 1 for a light dot and 0 for a
     * dark one (the callers invert it, so dark dots print). A dot is dark when it is mostly
     * opaque and its luminance is below half. Returns 0, or -1 when there is no bitmap or out is
     * too small.
     */
    public int ImageFormatConvert(Bitmap bitmap, byte[] out) {
        if (bitmap == null || out == null) {
            return -1;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 31) / 32 * 4;
        if (out.length < rowBytes * height) {
            return -1;
        }
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            int base = (height - 1 - y) * rowBytes;
            java.util.Arrays.fill(out, base, base + rowBytes, (byte) 0xFF);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && lum < 128) {
                    out[base + x / 8] &= (byte) ~(0x80 >> (x % 8));
                }
            }
        }
        return 0;
    }

    /**
     * Writes the first len bytes of src (rows of rowBytes bytes) as the compressed ASCII hex of a
     * graphic download: a row equal to the one before is ':', a row that ends in zeros ends with
     * ',', one that ends in ones with '!', and a run of one hex digit is prefixed with its count
     * (G to Y for 1 to 19, g to z for 20 to 400 in steps of 20). Returns the number of bytes
     * written to dst.
     */
    public int GRFDataCompress(byte[] src, int len, int rowBytes, byte[] dst) {
        StringBuilder sb = new StringBuilder();
        char[] prev = null;
        for (int start = 0; start + rowBytes <= len; start += rowBytes) {
            char[] hex = new char[rowBytes * 2];
            for (int i = 0; i < rowBytes; i++) {
                hex[i * 2] = HEX[(src[start + i] >> 4) & 0x0F];
                hex[i * 2 + 1] = HEX[src[start + i] & 0x0F];
            }
            if (prev != null && java.util.Arrays.equals(prev, hex)) {
                sb.append(':');
                continue;
            }
            prev = hex;
            int i = 0;
            while (i < hex.length) {
                char c = hex[i];
                int run = 1;
                while (i + run < hex.length && hex[i + run] == c) {
                    run++;
                }
                if (i + run == hex.length && (c == '0' || c == 'F')) {
                    sb.append(c == '0' ? ',' : '!');
                    break;
                }
                appendCount(sb, run);
                sb.append(c);
                i += run;
            }
        }
        byte[] ascii = sb.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, dst, 0, ascii.length);
        return ascii.length;
    }

    /** Count characters add up; a lone digit needs none. */
    private static void appendCount(StringBuilder sb, int run) {
        boolean prefixed = false;
        while (run > 400) {
            sb.append('z');
            run -= 400;
            prefixed = true;
        }
        if (run >= 20) {
            sb.append((char) ('g' + run / 20 - 1));
            run %= 20;
            prefixed = true;
        }
        if (run > 1 || (run == 1 && prefixed)) {
            sb.append((char) ('G' + run - 1));
        }
    }
}
