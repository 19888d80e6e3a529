package com.dornemex.sdk.common.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers: formatting and parsing in the app's fixed patterns, and the bounds of days, weeks
 * (Monday first), months, quarters and years. Bounds given as long are epoch milliseconds in the
 * default time zone; an end bound is the last millisecond of its period (the next start minus 1).
 */
public class DateUtils {

    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** Patterns tried in turn by the lenient parsers. */
    private static final String[] LENIENT_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd"};

    // ---------------------------------------------------------------- formatting

    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String format(Date date) {
        return format(date, PATTERN_DATE_TIME);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String format(long millis) {
        return format(new Date(millis));
    }

    public static String formatNow(String pattern) {
        return format(new Date(), pattern);
    }

    /** yyyy-MM-dd; an empty string for null. */
    public static String formatDate(Date date) {
        return format(date, PATTERN_DATE);
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    /** yyyy-MM-dd HH:mm:ss; an empty string for null. */
    public static String formatDateTime(Date date) {
        return format(date, PATTERN_DATE_TIME);
    }

    public static String formatDateTime(long millis) {
        return formatDateTime(new Date(millis));
    }

    /** yyyy-MM-dd HH:mm, as lists show a modification time. */
    public static String formatTime(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /** yyyy-MM-dd HH:mm:ss, a form SQLite's datetime() also reads. */
    public static String formatTimestamp(Date date) {
        return formatDateTime(date);
    }

    public static String formatTimestamp(long millis) {
        return formatDateTime(millis);
    }

    /** yyyyMMddHHmmss, the date part of generated codes. */
    public static String formatCodeDate(Date date) {
        return format(date, "yyyyMMddHHmmss");
    }

    /** Today as yyyy-MM-dd. */
    public static String getTodayString() {
        return formatDate(new Date());
    }

    public static String getTodayDateString() {
        return getTodayString();
    }

    // ---------------------------------------------------------------- parsing

    public static Date parse(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return parse(text, pattern);
    }

    /**
     * Reads a date in any of the usual stored forms (yyyy-MM-dd with or without a time and
     * fraction, a 'T' separator, slashes, or epoch milliseconds). Returns null for empty or
     * unreadable text.
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim().replace('T', ' ');
        if (s.length() == 0 || "null".equalsIgnoreCase(s)) {
            return null;
        }
        if (s.matches("-?\\d{10,}") && !s.matches("\\d{14}")) {
            return new Date(Long.parseLong(s));
        }
        // A fraction longer than milliseconds (ORMLite writes microseconds) is cut to three digits.
        int dot = s.indexOf('.');
        if (dot > 0 && s.length() > dot + 4) {
            s = s.substring(0, dot + 4);
        }
        for (String pattern : LENIENT_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            format.setLenient(false);
            try {
                return format.parse(s);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    public static Date parseDate(String text) {
        return parse(text);
    }

    public static Date parseDateTime(String text) {
        return parse(text);
    }

    // ---------------------------------------------------------------- now and conversions

    public static Date now() {
        return new Date();
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static Date getCurrentTime() {
        return new Date();
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /** 0 for null. */
    public static long toMillis(Date date) {
        return date == null ? 0 : date.getTime();
    }

    public static boolean isToday(Date date) {
        return date != null && getStartOfDay(date) == getTodayStart();
    }

    /** Moves the calendar by amount units of field (a Calendar field such as Calendar.MONTH). */
    public static void add(int field, Calendar calendar, int amount) {
        calendar.add(field, amount);
    }

    public static void subtract(int field, Calendar calendar, int amount) {
        calendar.add(field, -amount);
    }

    // ---------------------------------------------------------------- days

    private static Calendar dayStart(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar calendarOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static Calendar copy(Calendar calendar) {
        return (Calendar) calendar.clone();
    }

    /** A copy of the calendar set to the start of its day. */
    public static Calendar getStartOfDay(Calendar calendar) {
        return dayStart(copy(calendar));
    }

    public static long getStartOfDay(Date date) {
        return dayStart(calendarOf(date)).getTimeInMillis();
    }

    public static long getEndOfDay(Date date) {
        Calendar c = dayStart(calendarOf(date));
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    public static Date startOfDay(Date date) {
        return new Date(getStartOfDay(date));
    }

    public static Date endOfDay(Date date) {
        return new Date(getEndOfDay(date));
    }

    public static long getDayStart(Date date) {
        return getStartOfDay(date);
    }

    public static long getDayEnd(Date date) {
        return getEndOfDay(date);
    }

    public static long getTodayStart() {
        return getStartOfDay(new Date());
    }

    public static long getTodayEnd() {
        return getEndOfDay(new Date());
    }

    public static long getDayStart() {
        return getTodayStart();
    }

    public static long getDayEnd() {
        return getTodayEnd();
    }

    /** The default list interval: today. */
    public static long getIntervalStart() {
        return getTodayStart();
    }

    public static long getIntervalEnd() {
        return getTodayEnd();
    }

    // ---------------------------------------------------------------- weeks (Monday first)

    private static Calendar weekStart(Calendar calendar) {
        Calendar c = dayStart(copy(calendar));
        int daysFromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return c;
    }

    public static long getWeekStartTime(Calendar calendar) {
        return weekStart(calendar).getTimeInMillis();
    }

    public static long getWeekEndTime(Calendar calendar) {
        Calendar c = weekStart(calendar);
        c.add(Calendar.DAY_OF_MONTH, 7);
        return c.getTimeInMillis() - 1;
    }

    public static long getWeekStart() {
        return getWeekStartTime(Calendar.getInstance());
    }

    public static long getWeekEnd() {
        return getWeekEndTime(Calendar.getInstance());
    }

    // ---------------------------------------------------------------- months, quarters, years

    /** A copy set to the first millisecond of the calendar's month. */
    public static Calendar getMonthStart(Calendar calendar) {
        Calendar c = dayStart(copy(calendar));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    /** A copy set to the last millisecond of the calendar's month. */
    public static Calendar getMonthEnd(Calendar calendar) {
        Calendar c = getMonthStart(calendar);
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c;
    }

    public static long getMonthStart() {
        return getMonthStart(Calendar.getInstance()).getTimeInMillis();
    }

    public static long getMonthEnd() {
        return getMonthEnd(Calendar.getInstance()).getTimeInMillis();
    }

    /** The first millisecond of the current quarter (January, April, July or October). */
    public static Calendar getQuarterStart() {
        Calendar c = getMonthStart(Calendar.getInstance());
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        return c;
    }

    public static Calendar getQuarterEnd() {
        Calendar c = getQuarterStart();
        c.add(Calendar.MONTH, 3);
        c.add(Calendar.MILLISECOND, -1);
        return c;
    }

    public static long getSeasonStart() {
        return getQuarterStart().getTimeInMillis();
    }

    public static long getSeasonEnd() {
        return getQuarterEnd().getTimeInMillis();
    }

    /** A copy set to the first millisecond of the calendar's year. */
    public static Calendar getYearStart(Calendar calendar) {
        Calendar c = getMonthStart(calendar);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        return c;
    }

    public static Calendar getYearEnd(Calendar calendar) {
        Calendar c = getYearStart(calendar);
        c.add(Calendar.YEAR, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c;
    }

    public static long getYearStart() {
        return getYearStart(Calendar.getInstance()).getTimeInMillis();
    }

    public static long getYearEnd() {
        return getYearEnd(Calendar.getInstance()).getTimeInMillis();
    }

    // ---------------------------------------------------------------- picker

    /**
     * Opens a date picker on the date the field shows (today when it is empty or unreadable) and
     * writes the picked date back as yyyy-MM-dd.
     */
    public static void showDatePicker(Context context, final EditText editText) {
        Calendar c = Calendar.getInstance();
        Date shown = parse(editText.getText().toString());
        if (shown != null) {
            c.setTime(shown);
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                editText.setText(formatDate(picked.getTime()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
