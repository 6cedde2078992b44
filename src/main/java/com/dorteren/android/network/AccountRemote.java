/*
 * Builds the account requests of the API and hands each one to BaseApi.post, which sends it on a
 * worker thread and calls the listener on the main thread. Each method only pairs its arguments
 * with the form field names the server expects. It also names the type the "r" payload is read as:
 * User for logins and register, Boolean for logout. linkAPI is the path placed after the domain
 * and a slash, and time and sign are sent as given, so the caller must compute them. One shared
 * object serves every call.
 */
package com.dorteren.android.network;

import com.dorteren.android.models.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The account calls of the API: logins, register and logout. Each answers with the user, or null
 * and the error.
 */
public final class AccountRemote extends BaseApi {
    /**
     * Both fields hold the same single object, so callers may use either name.
     */
    public static final AccountRemote INSTANCE = new AccountRemote();
    public static final AccountRemote instance = INSTANCE;

    private AccountRemote() {
    }

    public void getLoginUser(String userName, String password, String linkAPI, String time, String sign,
                             Function2<? super User, ? super Exception, Unit> listener) {
        // Field names and values alternate, so the list must keep an even length; post appends the
        // app-wide fields after these.
        post(linkAPI, User.class, listener, "UserName", userName, "Password", password, "Time", time, "Sign", sign);
    }

    public void getLoginQuickDevice(String deviceID, String linkAPI, String time, String sign,
                                    Function2<? super User, ? super Exception, Unit> listener) {
        post(linkAPI, User.class, listener, "DeviceID", deviceID, "Time", time, "Sign", sign);
    }

    public void getLoginFacebook(String facebookID, String facebookAccessToken, String deviceID, String linkAPI,
                                 String time, String sign, Function2<? super User, ? super Exception, Unit> listener) {
        post(linkAPI, User.class, listener, "FacebookID", facebookID, "FacebookToken", facebookAccessToken,
                "DeviceID", deviceID, "Time", time, "Sign", sign);
    }

    public void getLoginGoogle(String googleID, String googleTokenID, String deviceID, String linkAPI,
                               String time, String sign, Function2<? super User, ? super Exception, Unit> listener) {
        post(linkAPI, User.class, listener, "GoogleID", googleID, "GoogleToken", googleTokenID,
                "DeviceID", deviceID, "Time", time, "Sign", sign);
    }

    /**
     * The payload is read as a Boolean rather than a user; on failure the listener gets null and
     * the error.
     */
    public void getLogoutByAccessToken(String accessToken, String deviceID, String linkAPI, String time, String sign,
                                       Function2<? super Boolean, ? super Exception, Unit> listener) {
        post(linkAPI, Boolean.class, listener, "AccessToken", accessToken, "DeviceID", deviceID,
                "Time", time, "Sign", sign);
    }

    public void getRegister(String userName, String password, String primaryMobile, String displayName, String email,
                            String dob, String cardID, String dateCard, String address, String gender, String linkAPI,
                            String time, String sign, Function2<? super User, ? super Exception, Unit> listener) {
        // Birthday carries dob exactly as the caller formatted it; a null argument goes out as an
        // empty value, because FormRequest sends null as "".
        post(linkAPI, User.class, listener, "UserName", userName, "Password", password, "PrimaryMobile", primaryMobile,
                "DisplayName", displayName, "Email", email, "Birthday", dob, "CardID", cardID, "DateCard", dateCard,
                "Address", address, "Gender", gender, "Time", time, "Sign", sign);
    }
}
