package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK: once started, each event is written to the log with its values
 * and the key that it was started with; before that, events go nowhere.
 */
public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private String startedKey;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The conversion listener is not used here. */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        startedKey = devKey;
        Log.i("AppsFlyer", "started with " + startedKey);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (startedKey != null) {
            Log.i("AppsFlyer", eventName + " " + eventValues + " key=" + startedKey);
        }
    }
}
