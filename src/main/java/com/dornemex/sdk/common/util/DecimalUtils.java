/*
 * Provides BigDecimal helpers for amounts and display. Arithmetic treats null operands as zero,
 * the parsers map empty or unreadable text to zero, and the formatters render values through
 * DecimalFormat patterns. Every explicit rounding step uses HALF_UP, mostly to two decimals for
 * cent amounts. The short-named methods at the end (add, subtract, multiply, toBigDecimal,
 * toDecimal, parse, format and others) forward to the numbered, parse or format variants, so each
 * behavior is written in one place.
 */
package com.dornemex.sdk.common.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/***
 * BigDecimal使用工具类
 */
public class DecimalUtils {

    /**
     * Returns compareTo against zero, which is -1, 0 or 1; a null argument throws
     * NullPointerException.
     */
    public static int signum(BigDecimal a){
        return a.compareTo(BigDecimal.ZERO);
    }

    public static BigDecimal abs2(BigDecimal a){
        return a == null ? BigDecimal.ZERO : a.abs();
    }


    /**
     * For example, add2(null, 5) gives 5.
     */
    public final static BigDecimal add2(BigDecimal a, BigDecimal b) {
        if (a == null) {
            a = BigDecimal.ZERO;
        }
        if (b == null) {
            b = BigDecimal.ZERO;
        }
        return a.add(b);
    }

    /**
     * A null operand makes the product zero, so multiply2(null, 7) gives 0.
     */
    public final static BigDecimal multiply2(BigDecimal a, BigDecimal b) {
        if (a == null) {
            a = BigDecimal.ZERO;
        }
        if (b == null) {
            b = BigDecimal.ZERO;
        }
        return a.multiply(b);
    }

    /**
     * a-b
     */
    public final static BigDecimal subtract2(BigDecimal a, BigDecimal b) {
        if (a == null) {
            a = BigDecimal.ZERO;
        }
        if (b == null) {
            b = BigDecimal.ZERO;
        }
        return a.subtract(b);
    }

    /**
     * A null or zero divisor returns zero instead of throwing ArithmeticException. Otherwise the
     * quotient has exactly two decimals with HALF_UP rounding, so 10/3 gives 3.33 and 2/3 gives
     * 0.67.
     */
    public final static BigDecimal divide(BigDecimal a, BigDecimal b) {
        if (a == null) {
            a = BigDecimal.ZERO;
        }
        if (b == null || b.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        } else {
            return a.divide(b, 2, RoundingMode.HALF_UP);
        }
    }


    /**
     * Uses the same guards as divide, with the scale chosen by the caller; 1/8 at scale 2 gives
     * 0.13, because 0.125 rounds up.
     */
    public final static BigDecimal divideWithScale(BigDecimal a, BigDecimal b, int scale) {
        if (a == null) {
            a = BigDecimal.ZERO;
        }
        if (b == null || b.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        } else {
            return a.divide(b, scale, RoundingMode.HALF_UP);
        }
    }

    /***
     * 任意字符串转换为BigDecimal,为防止报错，异常返回BigDecimal.ZERO
     */
    public final static BigDecimal parseDecimal(String s) {
        // TextUtils.isEmpty treats null and "" alike, so both return zero.
        if (TextUtils.isEmpty(s)) {
            return BigDecimal.ZERO;
        } else {
            try {
                return new BigDecimal(s);
            } catch (Exception e) {
                // Text such as "12a" is printed here and falls through to the zero below.
                e.printStackTrace();
            }
        }
        return BigDecimal.ZERO;
    }

    /***
     * 将一个字符串转换为金额，小数点后2位的BigDecimal
     */
    public static BigDecimal parseMoney(String s) {
        // Only null and "" are replaced; blank or non-numeric text reaches new BigDecimal and
        // throws NumberFormatException to the caller.
        if (s == null || s.length() == 0) {
            s = "0";
        }
        return parseWithScale(s, 2);
    }

    /***
     * 将字符串转换为指定精度的BigDecimal
     */
    public static BigDecimal parseWithScale(String s, int scale) {
        // Unlike parseDecimal, no exception is caught here.
        BigDecimal bd = new BigDecimal(s);
        return setScale(bd, scale);
    }

    /***
     * 将按指定精度BigDecimal
     *
     * @return BigDecimal.setScale(scale,RoundingMode.HALF_UP)
     */
    public static BigDecimal setScale(BigDecimal b, int scale) {
        // For example, 1.005 at scale 2 gives 1.01 and 1.004 gives 1.00, while a larger scale only
        // pads zeros.
        return b.setScale(scale, RoundingMode.HALF_UP);
    }

    /***
     * 如果是空数值，就返回null这个详细处理，否则parse
     */
    public static BigDecimal parseOptional(String s) {
        BigDecimal bd = null;
        // With null or empty text, bd stays null and null is returned.
        if (s != null && s.length() != 0) {
            String[] p = s.split(".");
            if (p.length == 2) {
                int scl = p[1].length();
                setScale(new BigDecimal(s), scl);
            } else {
                bd = new BigDecimal(s);
            }
        }
        return bd;
    }


    /***
     * 将一个Bigdecimal格式化为金额字符串
     *
     * @return 格式化为小数点分2后的金额字符串。
     */
    public static String formatMoney(BigDecimal b) {
        // The pattern "0.00" always prints two decimals, so 5 gives "5.00" and null gives "0.00".
        return format2(b, "0.00");
    }

    /***
     * 将一个Bigdecimal格式化为字符串
     *
     * @return 最多保留小数点后2位的字符串。
     */
    public static String formatDecimal(BigDecimal b) {
        // The pattern "0.##" drops trailing zeros, so 2.50 gives "2.5" and 3 gives "3".
        return format2(b, "0.##");
    }


    public static String format2(BigDecimal b, String pattern) {
        if (b == null) {
            b = BigDecimal.ZERO;
        }
        // getInstance takes the default locale's symbols, so the decimal separator follows the
        // device locale even after applyPattern. Rounding is DecimalFormat's default HALF_EVEN, so
        // 2.345 with "0.00" gives "2.34".
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        decimalFormat.applyPattern(pattern);
        return decimalFormat.format(b);
    }


    public static String repeatPattern(String pattern, int scl) {
        // Appends the pattern scl times after "0.", so ("#", 3) gives "0.###"; a scl of zero or
        // less leaves only "0.".
        StringBuilder sb = new StringBuilder("0.");
        for (int i = 0; i < scl; i++) {
            sb.append(pattern);
        }
        return sb.toString();
    }


    /**
     * 将金额精度四舍五入到分。
     */
    public static BigDecimal roundToCents(BigDecimal v) {
        // A null value throws NullPointerException; formatAmount maps null to zero first.
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    public static BigDecimal nullToZero(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    public static BigDecimal parseSafe(String s) {
        // Besides empty text, the literal text null and the quoted text "null" also become zero.
        if (TextUtils.isEmpty(s) || "null".equals(s) || "\"null\"".equals(s)) {
            return BigDecimal.ZERO;
        } else {
            try {
                return new BigDecimal(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return BigDecimal.ZERO;
    }

    /***
     * 格式化千分位
     */
    public static String formatGrouped(BigDecimal b) {
        return createGroupingFormat().format(b);
    }

    public static DecimalFormat createGroupingFormat() {
        // Groups integer digits by three and keeps at most two decimals, so 1234567.891 gives
        // "1,234,567.89" with the default locale's separators.
        return new DecimalFormat("###,###,###,###,###,###,###,###,###,###.##");
    }


    /***
     * 格式化金额 超过10万以上格式化为多少万
     */
    public static String formatWan(BigDecimal b) {
        // A null value gives "0", not "0.00".
        if (b == null) {
            return "0";
        }
        BigDecimal threshold = new BigDecimal(100000);
        BigDecimal wan = new BigDecimal(10000);
        // Amounts at or beyond 100000 on either side are divided by 10000 to two decimals and
        // followed by 万, so 123456 gives "12.35万". Anything strictly between prints as a
        // two-decimal amount, so 99999 gives "99999.00".
        if (b.compareTo(threshold.negate()) <= 0) {
            b = b.divide(wan, 2, RoundingMode.HALF_UP);
            return format2(b, "0.00") + "万";
        } else if (b.compareTo(threshold.negate()) > 0 && b.compareTo(BigDecimal.ZERO) < 0) {
            return format2(b, "0.00");
        } else if (b.compareTo(BigDecimal.ZERO) >= 0 && b.compareTo(threshold) < 0) {
            return format2(b, "0.00");
        } else if (b.compareTo(threshold) >= 0) {
            b = b.divide(wan, 2, RoundingMode.HALF_UP);
            return format2(b, "0.00") + "万";
        } else {
            return format2(b, "0.00");
        }
    }


    /**
     * For a non-negative value, takes the first digit plus one and multiplies it by ten to the
     * power of the number of integer digits minus one. For example, 4321 gives 5 × 10^3 = 5000,
     * 87.6 gives 9 × 10 = 90, 950 gives 10 × 100 = 1000 and 0.5 gives 1. Negative values return 1.
     */
    public static BigDecimal ceilLeading(BigDecimal value) {
        if (value.signum() < 0) {
            return BigDecimal.ONE;
        } else {
            String svalue = formatDecimal(value);
            int pow = 0;
            int ldigit = Integer.parseInt("" + svalue.charAt(0));
            ldigit = ldigit + 1;
            if (svalue.contains(".")) {
                pow = svalue.substring(0, svalue.indexOf(".")).length();
            } else {
                pow = svalue.length();
            }
            pow = pow - 1;
            double mag = Math.pow(10.0D, pow);
            return new BigDecimal(ldigit * mag);
        }
    }

    /**
     * Null prints "0", and toPlainString avoids exponent form, so -1E+3 prints "1000".
     */
    public static String toAbsPlainString(BigDecimal b) {
        if (b == null) {
            b = BigDecimal.ZERO;
        }
        return b.abs().toPlainString();
    }


    /**
     * Null prints "0"; 1E+3 prints "1000" rather than exponent form.
     */
    public static String toPlainString2(BigDecimal b) {
        if (b == null) {
            b = BigDecimal.ZERO;
        }
        return b.toPlainString();
    }

    /**
     * Null operands count as zero, as in add2.
     */
    public static BigDecimal add(BigDecimal a, BigDecimal b) {
        return add2(a, b);
    }

    /**
     * Null operands count as zero, as in subtract2.
     */
    public static BigDecimal subtract(BigDecimal a, BigDecimal b) {
        return subtract2(a, b);
    }

    /**
     * Null operands count as zero, as in multiply2.
     */
    public static BigDecimal multiply(BigDecimal a, BigDecimal b) {
        return multiply2(a, b);
    }

    /**
     * Text to BigDecimal as parseSafe reads it: empty, "null" or unreadable text gives zero.
     */
    public static BigDecimal toBigDecimal(String s) {
        return parseSafe(s);
    }

    public static BigDecimal toDecimal(String s) {
        return parseSafe(s);
    }

    public static BigDecimal parse(String s) {
        return parseSafe(s);
    }

    /**
     * Null counts as zero; the value is rounded HALF_UP to two decimals and trailing zeros are
     * dropped, so 2.505 gives 2.51 and 3.10 gives 3.1.
     */
    public static BigDecimal roundDecimal(BigDecimal b) {
        return nullToZero(b).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    /**
     * Null counts as zero; the amount rounded HALF_UP to cents, e.g. 3 gives 3.00.
     */
    public static BigDecimal formatAmount(BigDecimal b) {
        return roundToCents(nullToZero(b));
    }

    /**
     * The amount with two decimals, as formatMoney.
     */
    public static String format(BigDecimal b) {
        return formatMoney(b);
    }

    /**
     * Null counts as zero; trailing zeros are dropped without going to exponent form, so 2.500
     * gives 2.5 and 1.0E+3 gives 1000.
     */
    public static BigDecimal normalize(BigDecimal b) {
        BigDecimal v = nullToZero(b).stripTrailingZeros();
        return v.scale() < 0 ? v.setScale(0) : v;
    }
}
