/*
 * Sends the sync requests that attach a device's quick-play account to credentials or to a social
 * login, each through BaseApi.post, and reads the "r" payload as a User. The methods only pair
 * arguments with field names; time, sign and linkAPI come from the caller. The listener is called
 * on the main thread with the user or with null and the error.
 */
package com.dorteren.android.network;

import com.dorteren.android.models.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Turns the quick-play account of a device into a named, a Facebook or a Google account.
 */
public final class DeviceSyncRemote extends BaseApi {
    /**
     * The only instance of this class, since the constructor is private.
     */
    public static final DeviceSyncRemote instance = new DeviceSyncRemote();

    private DeviceSyncRemote() {
    }

    public void getSynQuickDevice(String deviceID, String userName, String password, String email, String primaryMobile,
                                  String displayName, String gender, String linkAPI, String time, String sign,
                                  Function2<? super User, ? super Exception, Unit> listener) {
        // DeviceID comes first and identifies the account being converted; the rest are the new
        // account's details.
        post(linkAPI, User.class, listener, "DeviceID", deviceID, "UserName", userName, "Password", password,
                "Email", email, "PrimaryMobile", primaryMobile, "DisplayName", displayName, "Gender", gender,
                "Time", time, "Sign", sign);
    }

    public void getSynQuickDeviceGoogle(String googleID, String googleTokenID, String deviceID, String linkAPI,
                                        String time, String sign, Function2<? super User, ? super Exception, Unit> listener) {
        // The Google and Facebook variants send the provider's ID and token together with
        // DeviceID.
        post(linkAPI, User.class, listener, "GoogleID", googleID, "GoogleToken", googleTokenID, "DeviceID", deviceID,
                "Time", time, "Sign", sign);
    }

    public void getSynQuickDeviceFacebook(String facebookID, String facebookAccessToken, String deviceID, String linkAPI,
                                          String time, String sign, Function2<? super User, ? super Exception, Unit> listener) {
        post(linkAPI, User.class, listener, "FacebookID", facebookID, "FacebookToken", facebookAccessToken,
                "DeviceID", deviceID, "Time", time, "Sign", sign);
    }
}
