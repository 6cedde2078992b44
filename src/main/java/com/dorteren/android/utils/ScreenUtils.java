/*
 * Static screen and dialog helpers: pixel scaling by density, null-to-empty text, screen width in
 * pixels, and factories for dialog builders preset with empty texts.
 */
package com.dorteren.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenUtils {

    public static final float dpFromPx(Context context, float px) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        return px * ((float)context.getResources().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Null and empty both come back as the empty string; any other value is returned as is.
     */
    public static final String checkNull(String value) {
        return value != null && value.length() != 0 ? value : "";
    }

    public static final int getWidthScreen(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        // Fills a fresh metrics object from the default display and returns its width in pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static final ConfirmDialog.Builder showMessage(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        return new ConfirmDialog.Builder(activity, "", "", "", null);
    }

    /**
     * The builder shows a dialog only when build is called; if the texts are left empty, the title
     * is hidden and the buttons keep their layout labels.
     */
    public static final MessageConfirmDialog.MessageConfirmBuilder showMessageConfirm(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        // Empty texts and no listener.
        return new MessageConfirmDialog.MessageConfirmBuilder(activity, "", "", "", "", null);
    }
}
