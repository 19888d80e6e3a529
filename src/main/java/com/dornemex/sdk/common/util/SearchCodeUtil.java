package com.dornemex.sdk.common.util;

/**
 * A product's search code: the initials of its name, typed to find it quickly.
 */
public class SearchCodeUtil {

    /** E.g. "苹果汁500ml" gives "PGZ500ML"; see {@link PinyinUtil#toPinyin(String)}. */
    public static String getSearchCode(String name) {
        return PinyinUtil.toPinyin(name);
    }
}
