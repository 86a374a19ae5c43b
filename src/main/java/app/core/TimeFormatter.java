/*
 * Formats IM timestamps given in Unix seconds. The message header reuses the conversation format
 * and appends the clock time when that format shows only a date.
 */
package app.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels of the conversation list and the chat.
 */
public class TimeFormatter {

    /**
     * seconds: Unix time in seconds. Today gives "HH:mm", this year "MM-dd", older "yyyy-MM-dd".
     */
    public static String formatConversationTime(long seconds) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000);
        Calendar now = Calendar.getInstance();
        String pattern;
        // The year is compared first, so the same day of year in another year still shows the full
        // date.
        if (time.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (time.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * Time header shown above a chat message: "HH:mm" today, otherwise date and time.
     */
    public static String formatMessageTime(long seconds) {
        String date = formatConversationTime(seconds);
        // Only the "HH:mm" pattern contains a colon, which tells today's format apart from the
        // date-only ones. An older message therefore shows as "yyyy-MM-dd HH:mm".
        if (date.contains(":")) {
            return date;
        }
        return date + " " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
