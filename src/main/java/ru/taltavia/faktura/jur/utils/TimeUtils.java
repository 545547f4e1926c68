package ru.taltavia.faktura.jur.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server exchanges them ("dd.MM.yyyy", with time "dd.MM.yyyy HH:mm"), the display
 * formats, and the periods the filters offer (yesterday, days or months back).
 */
public final class TimeUtils {
    public static final SimpleDateFormat SERVER_OUT_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    public static final SimpleDateFormat SERVER_OUT_DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
    public static final SimpleDateFormat SERVER_MONTH_FORMAT = new SimpleDateFormat("MM.yyyy", Locale.US);
    /**
     * Card expiry as printed on a card, for example "03/27".
     */
    public static final SimpleDateFormat CARD_EXPIRES_DATE_FORMAT = new SimpleDateFormat("MM/yy", Locale.US);
    /**
     * Day and month name, for example "5 марта".
     */
    public static final SimpleDateFormat CLIENT_DATE_MONTH_FORMAT = new SimpleDateFormat("d MMMM", Locale.getDefault());
    public static final SimpleDateFormat DATE_TIME_MONTH_FORMAT = new SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault());

    /**
     * The helpers below also run on the request worker threads (while parsing answers), and a
     * SimpleDateFormat must not be shared between threads: each thread parses with its own copy.
     */
    private static final ThreadLocal<SimpleDateFormat> SERVER_DATE = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        }
    };
    private static final ThreadLocal<SimpleDateFormat> CARD_EXPIRES = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM/yy", Locale.US);
        }
    };

    private TimeUtils() {
    }

    /**
     * @return the date, or null for null, empty or unreadable text; a time after the date is
     * ignored
     */
    public static Date parseServerDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            return SERVER_DATE.get().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return "dd.MM.yyyy", or null for a null date
     */
    public static String formatServerDate(Date date) {
        return date == null ? null : SERVER_DATE.get().format(date);
    }

    /**
     * @return the date's milliseconds, or -1 when the text is not a date
     */
    public static long toMillis(String date) {
        Date parsed = parseServerDate(date);
        return parsed == null ? -1L : parsed.getTime();
    }

    /**
     * Only the date part of a server date-time, for example "05.03.2021" of "05.03.2021 14:20:00".
     */
    public static String substringDate(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        int space = dateTime.indexOf(' ');
        return space < 0 ? dateTime : dateTime.substring(0, space);
    }

    /**
     * Orders server dates from the earliest; unreadable dates come first.
     */
    public static int compareTime(String first, String second) {
        return Long.compare(toMillis(first), toMillis(second));
    }

    public static int reverseCompareTime(String first, String second) {
        return compareTime(second, first);
    }

    /**
     * Compares two card expiry dates ("MM/yy") the other way round: positive when second is
     * earlier than first, negative when later. An unreadable first date gives 1.
     */
    public static int compareCardExpiresTime(String first, String second) {
        try {
            Date firstDate = CARD_EXPIRES.get().parse(first);
            Date secondDate = CARD_EXPIRES.get().parse(second);
            return secondDate.compareTo(firstDate);
        } catch (ParseException | NullPointerException e) {
            return 1;
        }
    }

    public static boolean isSameDay(long first, long second) {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(first);
        Calendar two = Calendar.getInstance();
        two.setTimeInMillis(second);
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Server dates on the same day; false when either is missing or unreadable.
     */
    public static boolean isSameDay(String first, String second) {
        Date one = parseServerDate(first);
        Date two = parseServerDate(second);
        return one != null && two != null && isSameDay(one.getTime(), two.getTime());
    }

    /**
     * @return the current moment
     */
    public static Date getToday() {
        return new Date();
    }

    public static Date getYesterday() {
        return getDaysAgo(1);
    }

    /**
     * @return this moment the given number of days back; a negative number goes forward
     */
    public static Date getDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    public static Date getMonthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTime();
    }
}
