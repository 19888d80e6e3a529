package com.dornemex.sdk.common.util;

/**
 * The initials of a name, kept on contacts for sorting and quick search.
 */
public class InitialUtils {

    /** E.g. "张三丰" gives "ZSF"; see {@link PinyinUtil#toPinyin(String)}. */
    public static String getInitial(String name) {
        return PinyinUtil.toPinyin(name);
    }
}
