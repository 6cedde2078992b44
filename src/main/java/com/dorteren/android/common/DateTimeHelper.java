/*
 * Produces the current local time as a 14-digit string with year, month, day, 24-hour hour, minute
 * and second, with no separators.
 */
package com.dorteren.android.common;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public final class DateTimeHelper {
    public static final DateTimeHelper INSTANCE = new DateTimeHelper();

    private DateTimeHelper() {
    }

    public static String getCurrentTimeString() {
        String time;
        // java.time requires API 26 (O), so older devices format the same pattern with
        // SimpleDateFormat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        } else {
            time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        }
        return time;
    }
}
