/*
 * Number helpers: a density-based scaling and a formatter that turns a numeric string into
 * dot-grouped digits without a zero fraction.
 */
package com.dorteren.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {

    /**
     * Multiplies by densityDpi over 160, so 10 at 480 dpi gives 30.
     */
    public static float dpFromPx(float px, Context context) {
        return px * ((float)context.getResources().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Empty or null input counts as 0. With comma grouping in the default locale, "1234567"
     * formats as 1,234,567.00, the commas become dots, and the final .00 is cut to give 1.234.567,
     * while "1234.5" stays 1.234.50. Whitespace-only or non-numeric text makes parseDouble throw.
     */
    public static String formatVnCurrence(String amount) {
        String pattern = "#,##0.00";
        NumberFormat myFormatter = new DecimalFormat(pattern);
        myFormatter.setCurrency(Currency.getInstance(Locale.US));
        if (TextUtils.isEmpty(amount)) {
            amount = "0";
        }
        String output = myFormatter.format(Double.parseDouble(amount.trim()));
        output = output.replaceAll(",", "\\.");

        if (output.endsWith(".00")) {
            int i = output.lastIndexOf(".00");
            if (i != -1) {
                output = output.substring(0, i);
            }
        }
        return String.format("%s", output);
    }
}
