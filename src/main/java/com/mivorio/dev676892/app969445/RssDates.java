package com.mivorio.dev676892.app969445;

import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the app stores them: one format in UTC that sorts in time order as text, so that
 * last_update and pubdate compare correctly with SQL's < and ORDER BY. parseDate also reads the
 * dates that feeds carry: RFC 822 (RSS) and ISO 8601 (Atom, dc:date).
 */
public final class RssDates {
    static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String[] FORMATS = {
            STORED_FORMAT,
            "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd",
    };

    private RssDates() {
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    public static String format(Date date) {
        return format(STORED_FORMAT).format(date);
    }

    public static String currentDateString() {
        return format(new Date());
    }

    /** Reads the stored format or a feed's date; null when none fits. */
    public static Date parseDate(String text) {
        if (text == null)
            return null;
        // RFC 822's day of the week is optional, and feeds often give a wrong one.
        text = text.trim().replaceFirst("^[A-Za-z]{3},\\s*", "");
        for (String pattern : FORMATS) {
            try {
                ParsePosition position = new ParsePosition(0);
                Date date = format(pattern).parse(text, position);
                if (date != null && position.getIndex() == text.length())
                    return date;
            } catch (IllegalArgumentException e) {
                // A pattern letter this runtime lacks: try the next pattern.
            }
        }
        return null;
    }

    /** The date relative to now, such as "5 minutes ago". */
    public static String formatRelative(Date date, Date now) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
