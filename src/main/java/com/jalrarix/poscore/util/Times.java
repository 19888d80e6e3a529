/*
 * Converts between millisecond timestamps and fixed-layout date text in the default time zone:
 * getDateLong parses six numeric fields, the getDateStr methods print them, and the private to
 * pads or trims each number to a set width.
 */
package com.jalrarix.poscore.util;

import java.util.Calendar;

public class Times {

    private Times() {}

    public static long getDateLong(String s) {
        // Spaces and colons become dashes so text like "Y-M-D h:m:s" splits into six fields; any
        // other count returns 0, and a non-numeric field throws NumberFormatException.
        s = s.replace(' ', '-').replace(':', '-');

        String[] sf = s.split("-");
        long re = 0;

        if (sf.length != 6) {
            re = 0L;
        } else {
            Calendar c = Calendar.getInstance();
            int[] n = new int[6];

            for (int i = 0; i < 6; i++) {
                n[i] = Integer.parseInt(sf[i]);
            }

            // Calendar months are zero-based, so the parsed month is reduced by one; milliseconds
            // are cleared so equal text gives equal results.
            c.set(n[0], n[1] - 1, n[2], n[3], n[4], n[5]);
            c.set(Calendar.MILLISECOND, 0);
            re = c.getTimeInMillis();
        }

        return re;
    }

    public static String getCurDateStr() {
        return getDateStr(System.currentTimeMillis());
    }

    public static String getDateStr(long n) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(n);
        return to(c.get(Calendar.YEAR), 4) + '-' +
            to(c.get(Calendar.MONTH) + 1, 2) + '-' +
            to(c.get(Calendar.DAY_OF_MONTH), 2) + ' ' +
            to(c.get(Calendar.HOUR_OF_DAY), 2) + ':' +
            to(c.get(Calendar.MINUTE), 2) + ':' +
            to(c.get(Calendar.SECOND), 2);
    }

    public static String getDateStr(long n, String s) {
        StringBuilder sb = new StringBuilder();
        int c;
        int len = s.length();
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(n);

        // Each of Y, M, D, h, m, s must be followed by one digit giving its width, consumed by
        // ++i; e.g. "h2:m2" gives two-digit hour and minute, while other characters are copied as
        // they are.
        for (int i = 0; i < len; i++) {
            c = s.charAt(i);

            if (c == 'Y') {
                sb.append(to(c1.get(Calendar.YEAR), s.charAt(++i) - '0'));
            } else if (c == 'M') {
                sb.append(to(1 + c1.get(Calendar.MONTH), s.charAt(++i) - '0'));
            } else if (c == 'D') {
                sb.append(to(c1.get(Calendar.DAY_OF_MONTH), s.charAt(++i) - '0'));
            } else if (c == 'h') {
                sb.append(to(c1.get(Calendar.HOUR_OF_DAY), s.charAt(++i) - '0'));
            } else if (c == 'm') {
                sb.append(to(c1.get(Calendar.MINUTE), s.charAt(++i) - '0'));
            } else if (c == 's') {
                sb.append(to(c1.get(Calendar.SECOND), s.charAt(++i) - '0'));
            } else {
                sb.append((char) c);
            }
        }

        return sb.toString();
    }

    private static String to(int n, int k) {
        // Adding 10000000 pads with zeros before keeping the last k digits: to(7, 2) gives "07",
        // and to(123, 2) gives "23", so wider values are cut.
        String s = Integer.toString(10000000 + n);

        return s.substring(s.length() - k);
    }
}
