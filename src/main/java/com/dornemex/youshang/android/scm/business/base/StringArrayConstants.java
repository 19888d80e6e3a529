/*
 * Three public static string arrays with eleven, three and fifteen entries. Java arrays stay
 * mutable even when final, so a write to any element is seen by every reader.
 */
package com.dornemex.youshang.android.scm.business.base;

public class StringArrayConstants {

    public static final String[] ELEVEN_STRINGS = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    public static final String[] THREE_STRINGS = {
            "", "", ""
    };

    public static final String[] FIFTEEN_STRINGS = {
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", ""
    };

}
