/*
 * Parses date strings in several layouts into Date values, and also holds millisecond constants
 * for a day and a week. parseDate first tries two fixed layouts chosen by length and shape. It
 * then rewrites a trailing zone offset into a form SimpleDateFormat reads, and finally tries three
 * shared UTC formats in turn. The shared formats are built once in the static block and used only
 * under the class lock, since SimpleDateFormat holds mutable state.
 */
package com.alibaba.triver.basic.date;

import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {

    /**
     * Computed in int arithmetic: 604,800,000 fits below the int limit, then widens to long.
     */
    public static final long ONE_WEEK_MILLIS = 7 * 24 * 3600 * 1000;
    private static final String DIGITS_PATTERN = "[0-9]*";

    private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");
    private static final DateFormat[] DATE_FORMATS = new SimpleDateFormat[3];

    public static final long ONE_DAY_MILLIS = 60 * 60 * 24 * 1000;

    static {
        final String[] DATE_FORMALS = new String[]{
                "yyyy-MM-dd HH:mm:ss", "EEE, dd MMM yyyy HH:mm:ss zzz", "yyyyMMddHHmmss"
        };
        for (int i = 0; i < DATE_FORMALS.length; i++) {
            DATE_FORMATS[i] = new SimpleDateFormat(DATE_FORMALS[i], Locale.ENGLISH);
            DATE_FORMATS[i].setTimeZone(UTC_TIME_ZONE);
        }
    }

    /**
     * The pattern also matches the empty string, and a null string fails with an exception from
     * matcher.
     */
    public static boolean isDigits(String str) {
        Pattern ptn = Pattern.compile(DIGITS_PATTERN);
        Matcher matcher = ptn.matcher(str);
        return matcher.matches();
    }

    public static Date parseDate(String dateString) {
        if (dateString == null || dateString.length() == 0) {
            return null;
        }
        dateString = dateString.trim();
        // Fourteen digits are read as yyyyMMddHHmmss in the device's default zone, not UTC; a
        // parse failure is logged and falls through to the later steps.
        if (dateString.length() == 14 && isDigits(dateString)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                return format.parse(dateString);
            } catch (ParseException e) {
                RVLogger.w("Bridge", Log.getStackTraceString(e));
            }
        } else if (dateString.length() == 19
                && dateString.indexOf(" ") == 10) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return format.parse(dateString);
            } catch (ParseException e) {
                RVLogger.w("Bridge", Log.getStackTraceString(e));
            }
        }
        // Requiring more than ten characters keeps the substrings below, which reach back as far
        // as nine characters from the end, inside the string.
        if (dateString.length() > 10) {
            // Pad a single-digit zone hour, e.g. "+8:00" becomes "+08:00"
            if (dateString.substring(dateString.length() - 5).indexOf("+") == 0 || dateString.substring(dateString.length() - 5).indexOf("-") == 0) {
                if (dateString.substring(dateString.length() - 5).indexOf(":") == 2) {
                    // For "+8:00", the sign plus "0" replaces the sign, then the rest "8:00"
                    // follows, giving "+08:00".
                    String str = dateString.substring(dateString.length() - 5, dateString.length() - 4) + "0";
                    dateString = dateString.substring(0, dateString.length() - 5) + str + dateString.substring(dateString.length() - 4);
                }
            }
            // Drop the colon of a trailing zone offset unless it follows "GMT"
            String timezoneSubString = dateString.substring(dateString.length() - 6);
            if (timezoneSubString.indexOf("-") == 0 || timezoneSubString.indexOf("+") == 0) {
                if (timezoneSubString.indexOf(":") == 3) {
                    String str = dateString.substring(dateString.length() - 9, dateString.length() - 6);
                    if (!"GMT".equals(str)) {
                        // For "+08:00" this gives "+0800", the RFC 822 offset form that
                        // SimpleDateFormat parses for zone letters; "GMT+08:00" is kept as it is.
                        timezoneSubString = timezoneSubString.substring(0, 3) + timezoneSubString.substring(4);
                        dateString = dateString.substring(0, dateString.length() - 6) + timezoneSubString;
                    }
                }
            }
        }

        synchronized (DateUtils.class) {
            for (int i = 0; i < DATE_FORMATS.length; ++i) {
                try {
                    // parse(String) may stop before the end of the text, so trailing characters do
                    // not make a format fail; the first format that succeeds wins.
                    Date result = DATE_FORMATS[i].parse(dateString);
                    return result;
                } catch (ParseException ex) {
                    // ignore
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return null;
    }

}
