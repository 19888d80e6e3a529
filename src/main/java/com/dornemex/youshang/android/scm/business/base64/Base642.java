/*
 * Converts between raw bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding. A static initializer fills ENCODE_TABLE (6-bit value to character) and
 * DECODE_TABLE (ASCII code to 6-bit value). Both methods only read these tables afterwards. encode
 * takes the input three bytes at a time and writes four characters for each group, then pads the
 * final group. decode first removes whitespace from a copy of the string and turns each
 * four-character group back into three bytes. It handles the last group separately so that padding
 * can shorten the result.
 */
package com.dornemex.youshang.android.scm.business.base64;

/**
 * Base64 编码与解码
 */
public final class Base642 {
    private static char PAD = '=';
    /**
     * Indexed by character code below 128; it holds the 6-bit value of each alphabet character and
     * -1 for every other code, which isBase64Char relies on.
     */
    private static byte[] DECODE_TABLE = new byte[128];
    private static char[] ENCODE_TABLE = new char[64];

    static {
        // Mark every code invalid first, so only the alphabet entries set below count as Base64
        // characters.
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE[(int) '+'] = 62;
        DECODE_TABLE[(int) '/'] = 63;

        int k = 0;
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
            k = j;
        }
        // The digit loop leaves k at 9 (j runs 0..9), so these indices are 62 and 63, the last two
        // alphabet slots.
        ENCODE_TABLE[(int) (k + 1 + 51 + 1)] = '+';
        ENCODE_TABLE[(int) (k + 1 + 51 + 1 + 1)] = '/';
    }

    /**
     * 空白字符
     */
    private static boolean isWhitespace(char octect) {
        return (octect == ' ' || octect == '\r' || octect == '\n' || octect == '\t');
    }

    /**
     * 判查是否为补益 PAD == '='
     */
    private static boolean isPad(char octect) {
        return (octect == PAD);
    }

    /**
     * 判查为base解码表中可用字符
     */
    private static boolean isBase64Char(char octect) {
        // The range check comes first, so a char of 128 or above never indexes past the 128-entry
        // table.
        return (octect < 128 && DECODE_TABLE[octect] != -1);
    }

    /**
     * 将指定字节数组base64的形式编码输出
     *
     * @param raw byte[] 指定需要编码的字节数组
     * @return String
     */
    public static String encode(byte[] raw) {

        if (raw == null) {
            return null;
        }
        int i = 0;
        int base64offset = 0;
        char[] n = null;

        // 总大小bit
        int allLen = 8 * raw.length;

        if (allLen == 0) {
            return "";
        }
        // 取修
        int offset = allLen % 24;
        // 处理前个数
        int len = allLen / 24;

        if (offset != 0) {
            len++;
        }
        // 取余结果大小判断
        n = new char[len * 4];

        /*********************编码算法****************/
        // 处理大小
        while (i < (allLen / 24) * 3) {
            // Only full groups are handled here: (allLen / 24) * 3 bytes are consumed, leaving 1
            // or 2 tail bytes for the switch.
            byte b1 = raw[i++];
            byte b2 = raw[i++];
            byte b3 = raw[i++];

            byte above3n = (byte) (b2 & 0xf);
            byte above4n = (byte) (b1 & 3);

            // Shifting a negative byte brings in sign bits, and XOR with 0xc0 (0xf0 and 0xfc
            // below) clears them in the low byte so the index stays in 0..63; e.g. b1 = 0xFF gives
            // -1 ^ 0xc0, cast to byte 0x3F = 63.
            byte b0 = (b1 & (byte) (~127)) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 0xc0);
            byte b2n = (b2 & (byte) (~127)) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 0xf0);
            byte b3n = (b3 & (byte) (~127)) == 0 ? (byte) (b3 >> 6) : (byte) ((b3 >> 6) ^ 0xfc);
            // 得出3个字节
            // 对应输出字符
            n[base64offset++] = ENCODE_TABLE[b0];
            // The second char joins the low 2 bits of b1 with the high 4 bits of b2; the third
            // joins the low 4 bits of b2 with the high 2 bits of b3.
            n[base64offset++] = ENCODE_TABLE[b2n | (above4n << 4)];
            n[base64offset++] = ENCODE_TABLE[b3n | (above3n << 2)];
            n[base64offset++] = ENCODE_TABLE[b3 & 0x3f];
        }

        switch (offset) {
            case 8:
                // One trailing byte yields two chars, the second holding only b1's low 2 bits
                // moved to the top of the 6-bit value, then two pads.
                byte b1 = raw[i];

                byte above4n = (byte) (b1 & 3);
                byte b0 = (b1 & (byte) (~127)) == 0 ? (byte) (b1 >> 2)
                        : (byte) ((b1 >> 2) ^ 0xc0);

                n[base64offset++] = ENCODE_TABLE[b0];
                n[base64offset++] = ENCODE_TABLE[(above4n << 4)];

                n[base64offset++] = PAD;
                n[base64offset++] = PAD;

                break;
            case 16:
                // Two trailing bytes, e.g. 0x4D 0x61: 0x4D>>2 = 19 'T', (1<<4)|(0x61>>4) = 22 'W',
                // (0x61&0xf)<<2 = 4 'E', then '=', giving "TWE=".
                byte b11 = raw[i];
                i++;
                byte b21 = raw[i];

                byte above3n2 = (byte) (b21 & 0xf);
                byte above4n1 = (byte) (b11 & 3);

                byte b01 = (b11 & (byte) (~127)) == 0 ? (byte) (b11 >> 2)
                        : (byte) ((b11 >> 2) ^ 0xc0);
                byte b2n1 = (b21 & (byte) (~127)) == 0 ? (byte) (b21 >> 4)
                        : (byte) ((b21 >> 4) ^ 0xf0);

                n[base64offset++] = ENCODE_TABLE[b01];
                n[base64offset++] = ENCODE_TABLE[b2n1 | (above4n1 << 4)];
                n[base64offset++] = ENCODE_TABLE[(above3n2 << 2)];
                n[base64offset++] = PAD;

                break;
        }

        return new String(n);
    }

    /**
     * Returns null for null input, for a stripped length not divisible by 4, or for a character
     * outside the alphabet or misplaced padding; input that is empty after stripping yields an
     * empty array.
     */
    public static byte[] decode(String s) {

        if (s == null) {
            return null;
        }

        char[] buf = s.toCharArray();

        // Compacting works on the copy from toCharArray, so s is untouched; characters past sepCnt
        // are stale and never read.
        int sepCnt = stripWhitespace(buf);

        int end = sepCnt;
        int base64offset = 0;

        if ((end) % 4 != 0) {
            return null;
        }

        int rem = (end) / 4;

        if (rem == 0) {
            return new byte[0];
        }

        // Sized for full groups; a shorter array replaces it when the last group is padded.
        byte[] octect = new byte[rem * 3];

        int i = 0;
        int j = 0;

        // Every group but the last must be four alphabet characters, so '=' before the final group
        // returns null.
        for (i = 0; i < (rem - 1); i++) {
            char b1 = buf[base64offset++];
            if (!isBase64Char(b1)) {
                // error
                return null;
            }
            char b2 = buf[base64offset++];
            if (!isBase64Char(b2)) {
                // error
                return null;
            }
            char b3 = buf[base64offset++];
            if (!isBase64Char(b3)) {
                // error
                return null;
            }
            char b4 = buf[base64offset++];
            if (!isBase64Char(b4)) {
                //error
                return null;
            }

            byte d1 = DECODE_TABLE[b1];
            byte d2 = DECODE_TABLE[b2];
            byte d3 = DECODE_TABLE[b3];
            byte d4 = DECODE_TABLE[b4];

            // Rebuilds 24 bits: 6 bits of d1 with the top 2 of d2, the low 4 of d2 with the top 4
            // of d3, and the low 2 of d3 with all of d4.
            octect[j++] = (byte) (((d1 << 2) | (d2 >> 4)));
            octect[j++] = (byte) ((((d2 & 0xf)) << 4) | (((d3 >> 2) & 0xf)));
            octect[j++] = (byte) ((d3 << 6) | d4);
        }

        // 处理最后4为
        // Verify the the'remaining' 4 chars are valid

        char b1 = buf[base64offset++];

        if (!isBase64Char(b1)) {
            // error
            return null;
        }
        char b2 = buf[base64offset++];
        if (!isBase64Char(b2)) {
            // error
            return null;
        }
        byte d1 = DECODE_TABLE[b1];
        byte d2 = DECODE_TABLE[b2];

        char b3 = buf[base64offset++];
        char b4 = buf[base64offset++];
        byte[] tmp;
        // One of the last two chars is outside the alphabet, and only the "xx==" and "xxx=" shapes
        // are accepted.
        if (!isBase64Char(b3) || !isBase64Char(b4)) {

            if (isPad(b3) && isPad(b4)) {
                // Nonzero low bits in d2 would be data the single output byte cannot hold, so such
                // input is rejected.
                if ((d2 & 0xf) != 0) {
                    // error
                    return null;
                }
                // After the loop i equals rem - 1 and j equals i * 3, so the tail bytes land right
                // after the full groups.
                tmp = new byte[i * 3 + 1];
                System.arraycopy(octect, 0, tmp, 0, i * 3);
                tmp[j] = (byte) ((d1 << 2) | (d2 >> 4));
                return tmp;
            }
            if (!isPad(b3) && isPad(b4)) {
                if (!isBase64Char(b3)) {
                    return null;
                }

                byte d3 = DECODE_TABLE[b3];

                // For "TWE=", d3 = 4 and 4 & 3 = 0 passes, giving 0x4D ((19<<2)|(22>>4)) and 0x61
                // ((6<<4)|1).
                if ((d3 & 3) != 0) {
                    // error
                    return null;
                }
                tmp = new byte[i * 3 + 2];
                System.arraycopy(octect, 0, tmp, 0, i * 3);
                tmp[j++] = (byte) ((d1 << 2) | (d2 >> 4));
                tmp[j] = (byte) ((((d2 & 0xf)) << 4) | (((d3 >> 2) & 0xf)));

                return tmp;
            }
            // error
            return null;
        } else {
            byte d3 = DECODE_TABLE[b3];

            byte d4 = DECODE_TABLE[b4];

            octect[j++] = (byte) ((d1 << 2) | (d2 >> 4));
            octect[j++] = (byte) ((((d2 & 0xf)) << 4) | (((d3 >> 2) & 0xf)));
            octect[j++] = (byte) ((d3 << 6) | d4);
        }
        return octect;
    }

    /**
     * @param buf char[] 待解析字符数组
     * @return int 返回除去空白字符的字符串数组长度
     */
    private static int stripWhitespace(char[] buf) {
        if (buf != null) {

            int j = 0;
            // Moves each non-whitespace char to the front in order and returns how many there are;
            // a null array gives 0.
            for (int i = 0, n = buf.length; i < n; i++) {
                if (!isWhitespace(buf[i])) {
                    buf[j++] = buf[i];
                }
            }
            return j;
        }
        return 0;
    }

}
