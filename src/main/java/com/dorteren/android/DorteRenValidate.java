/*
 * Static guards that throw at once on a null argument or on use before initialization, plus one
 * check of the network-state permission.
 */
package com.dorteren.android;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Argument and state checks of the SDK.
 */
public final class DorteRenValidate {
    private DorteRenValidate() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    /**
     * Granted when either this app or the process calling into it holds the permission.
     */
    public static boolean hasNetworkStatePermission(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Throws when a screen of the SDK is used before DorteRen.sdkInitialize. */
    public static void sdkInitialized() {
        if (!Boolean.TRUE.equals(DorteRen.isInitialized)) {
            throw new AuroraException("The SDK has not been initialized, call DorteRen.sdkInitialize first");
        }
    }
}
