/*
 * A WebView that, on API levels 21 and 22, hands its superclass a context built from the given one
 * with an empty Configuration override.
 */
package com.dorteren.android.customviews;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
    }

    private static Context createCompatContext(Context context) {
        // LOLLIPOP is 21 and M is 23, so only levels 21 and 22 match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }

        return context;
    }
}
