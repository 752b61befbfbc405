/*
 * Formats a date with a new SimpleDateFormat on each call, because that class is not thread-safe.
 */
package com.eltavel.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String dateFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
