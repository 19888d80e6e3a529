/*
 * Stand-in for the trinea Android common library (cn.trinea.android.common), which is not
 * served: its string checks.
 */
package cn.trinea.android.common.util;

/**
 * String checks.
 */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
