/*
 * AccountManager.saveUser stores it as Gson JSON and getUser reads it back, so every public field,
 * isSave included, survives a restart.
 */
package com.dorteren.android.models;

import java.io.Serializable;

/**
 * An SDK account as the server sends it. isSyn is 0 for a quick-play account not yet linked to a
 * name, 1 once it is.
 */
public class User implements Serializable {
    public String userId;
    public String userName;
    /**
     * AccountManager.paymentIAP sends this with each payment, with a null token sent as an empty
     * string.
     */
    public String accessToken;
    public String displayName;
    public String avata;
    public String birthDay;
    public String gender;
    public String fbId;
    public String primaryMobile;
    public String address;
    public String email;
    public int isSyn;
    public boolean isSave;

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAvata() {
        return avata;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public String getGender() {
        return gender;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFbId() {
        return fbId;
    }

    public String getPrimaryMobile() {
        return primaryMobile;
    }

    public String getAddress() {
        return address;
    }

    public void setSave(boolean save) {
        isSave = save;
    }
}
