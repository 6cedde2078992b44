package com.dorteren.android.common;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public final class DateTimeHelper {
    public static final DateTimeHelper INSTANCE = new DateTimeHelper();

    private DateTimeHelper() {
    }

    /**
     * Local time as 14 zero-padded digits, year through second, on a 24-hour clock.
     */
    public static String getCurrentTimeString() {
        String str;
        String str2;
        // java.time exists only from API 26; older devices use SimpleDateFormat with the same
        // pattern.
        if (Build.VERSION.SDK_INT < 26) {
            str2 = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            str = "SimpleDateFormat(TIME_DATE_FORMAT).format(Date())";
        } else {
            str2 = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            str = "now().format(DateTimeFormatter.ofPattern(TIME_DATE_FORMAT))";
        }
        Intrinsics.checkNotNullExpressionValue(str2, str);
        return str2;
    }
}
