/*
 * Holds app-wide settings in static fields behind a single INSTANCE, whose getters and setters
 * read and write those statics, so every caller shares one copy.
 */
package com.dorteren.android.config;

import com.dorteren.android.common.DeviceInfo;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AppConfig {
    public final static AppConfig INSTANCE = new AppConfig();
    /**
     * Shared counter, writable directly or through setNumberRequestTracker.
     */
    public static int numberRequestTracker = 0;
    
    /**
     * Stays empty until setMAC_ADDRESS is called.
     */
    private static String MAC_ADDRESS = "";
    /**
     * Computed once when the class is first initialized; later changes come only through
     * setCLIENT_IP.
     */
    private static String CLIENT_IP = DeviceInfo.INSTANCE.getIPAddress(true);
    /**
     * Permissions requested for a Facebook login.
     */
    public final static List<String> PERMISSION_FACEBOOK = CollectionsKt.listOf("public_profile", "email");
    public final static long TIMER_CLOSE_DIALOG = 2800;
    public final static long LONG_TIMER_CLOSE_DIALOG = 4000;

    private AppConfig() {
    }

    public final int getNumberRequestTracker() {
        return numberRequestTracker;
    }

    public final void setNumberRequestTracker(int value) {
        numberRequestTracker = value;
    }

    public final String getCLIENT_IP() {
        return CLIENT_IP;
    }

    public final String getMAC_ADDRESS() {
        return MAC_ADDRESS;
    }

    public final void setCLIENT_IP(String value) {
        // The setters reject null values via checkNotNullParameter.
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        CLIENT_IP = value;
    }

    public final List<String> getPERMISSION_FACEBOOK() {
        return PERMISSION_FACEBOOK;
    }

    public final long getTIMER_CLOSE_DIALOG() {
        return TIMER_CLOSE_DIALOG;
    }

    public final long getLONG_TIMER_CLOSE_DIALOG() {
        return LONG_TIMER_CLOSE_DIALOG;
    }

    public final void setMAC_ADDRESS(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        MAC_ADDRESS = value;
    }
}
