package com.facebook;

/** Stand-in for the Facebook SDK's state: the stand-in needs no set-up, so it is always ready. */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        // Real SDK: false until initialized.
        return true;
    }
}
