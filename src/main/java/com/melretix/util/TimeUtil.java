/*
 * Converts the first h:mm am/pm time found in a text to a 24-hour hh:mm.
 */
package com.melretix.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtil {

    /**
     * One or two hour digits, two minute digits, one space, then am or pm in either case; the
     * hour's range is not checked.
     */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2}) ([ap]m)", Pattern.CASE_INSENSITIVE);

    /**
     * The time of day of a feed's pubDate on a 24-hour clock: "Wed, 16 Dec 2026 5:55 pm CST" gives
     * "17:55". A text with no such time is returned as it is.
     */
    public static String getShortTime(String pubDate) {
        Matcher m = TIME.matcher(pubDate);
        if (!m.find()) {
            return pubDate;
        }
        // The % 12 turns 12 into 0 before pm adds 12: "12:05 am" gives 00:05, and "12:30 pm" gives
        // 12:30.
        int hour = Integer.parseInt(m.group(1)) % 12 + (m.group(3).equalsIgnoreCase("pm") ? 12 : 0);
        return String.format(Locale.US, "%02d:%s", hour, m.group(2));
    }
}
