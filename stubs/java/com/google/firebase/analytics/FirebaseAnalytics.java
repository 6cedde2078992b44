package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for Firebase Analytics: each event is written to the log with its values. */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Events go to the log only; nothing is uploaded.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder values = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                values.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", name + values);
    }
}
