package com.dornemex.sdk.common.util;

import java.nio.charset.Charset;

/**
 * Pinyin initials of Chinese text. A first-level GB2312 character (0xB0A1-0xD7F9) is stored in
 * pinyin order, so the code range it falls in gives its initial letter; ASCII letters are
 * upper-cased and digits kept. Second-level characters (ordered by radical, not pinyin) are kept
 * as they are; spaces and punctuation are dropped.
 */
public class PinyinUtil {

    private static final Charset GBK = Charset.forName("GBK");

    /** First GB2312 code of each initial, in order of {@link #INITIALS}; the last entry ends level 1. */
    private static final int[] BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
            0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};

    /** No standard pinyin syllable starts with I, U or V. */
    private static final char[] INITIALS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * The initial letter of a Chinese character, the upper-cased letter or the digit itself, or 0
     * when the character has none (punctuation, second-level or non-GB2312 characters).
     */
    public static char getInitial(char c) {
        if (c < 128) {
            return Character.isLetterOrDigit(c) ? Character.toUpperCase(c) : 0;
        }
        byte[] bytes = String.valueOf(c).getBytes(GBK);
        if (bytes.length != 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < BOUNDS[0] || code >= BOUNDS[BOUNDS.length - 1]) {
            return 0;
        }
        for (int i = INITIALS.length - 1; i >= 0; i--) {
            if (code >= BOUNDS[i]) {
                return INITIALS[i];
            }
        }
        return 0;
    }

    /**
     * The initials of the text, e.g. "可口可乐 330ml" gives "KKKL330ML". Null gives "".
     */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char initial = getInitial(c);
            if (initial != 0) {
                sb.append(initial);
            } else if (c >= 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
