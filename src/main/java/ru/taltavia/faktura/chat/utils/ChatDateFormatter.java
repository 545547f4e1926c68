package ru.taltavia.faktura.chat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the chat: the server text format and day comparison.
 */
public final class ChatDateFormatter {
    /**
     * Format of message dates and of the server clock sent with CHAT, in server time.
     */
    public static final SimpleDateFormat SERVER_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);

    private ChatDateFormatter() {
    }

    /**
     * Reads a server date and adds timeDifference (local minus server clock), giving local time;
     * null for null or unreadable text.
     */
    public static Date parseDateFromServer(String date, long timeDifference) {
        if (date == null) {
            return null;
        }
        try {
            Date parsed;
            synchronized (SERVER_FORMAT) {
                parsed = SERVER_FORMAT.parse(date);
            }
            return new Date(parsed.getTime() + timeDifference);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True when both dates are set and fall on the same calendar day.
     */
    public static boolean isSameDay(Date one, Date two) {
        if (one == null || two == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(one);
        Calendar b = Calendar.getInstance();
        b.setTime(two);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
