/*
 * Connectivity check that reports offline only when it can actually ask the system; without the
 * network-state permission or a ConnectivityManager it answers true.
 */
package com.dorteren.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorteren.android.DorteRenValidate;

import kotlin.jvm.internal.Intrinsics;

/**
 * This class is util class for check internet network.
 * It checks if android is connected a internet network.
 */
public final class NetworkUtils {

    /**
     * Eagerly created instance; isNetworkConnected is static and does not use it.
     */
    public final static NetworkUtils INSTANCE;

    private NetworkUtils(){}

    static {
        INSTANCE = new NetworkUtils();
    }

    public static boolean isNetworkConnected(Context context) {

        Intrinsics.checkNotNullParameter(context, "context");
        boolean result = true;

        if (DorteRenValidate.hasNetworkStatePermission(context)) {
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // With a manager present, false means there is no active network or the active one is
            // not connected.
            result = cm!=null ? (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnected()) : result;
        }


        return result;
    }
}
