package com.dornemex.sdk.common.util;

/**
 * Sort keys that order names by pinyin: each Chinese character is preceded by its initial
 * letter, letters are upper-cased, so "北京" ("B北J京") sorts among the B's next to "Beta".
 */
public class SortKeyUtil {

    public static String getSortKey(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length() * 2);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 128) {
                sb.append(Character.toUpperCase(c));
            } else {
                char initial = PinyinUtil.getInitial(c);
                if (initial != 0) {
                    sb.append(initial);
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
