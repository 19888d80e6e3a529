/*
 * Stand-in for the trinea Android common library (cn.trinea.android.common), which is not
 * served: its time formatting.
 */
package cn.trinea.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting.
 */
public class TimeUtils {

    /** The time as yyyy-MM-dd HH:mm:ss. */
    public static String getTime(long timeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(timeInMillis));
    }
}
