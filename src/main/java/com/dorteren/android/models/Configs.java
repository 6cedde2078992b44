/*
 * Gson reads and writes it by field name, so the names, odd casing included, must match the JSON
 * keys. The no-argument constructor runs first, so the initial values below hold for any key the
 * JSON leaves out. AccountManager keeps one in memory and a copy in preferences.
 */
package com.dorteren.android.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The SDK config from config.glx: the endpoint of each call, what the login page shows, and the
 * ads and links of the app.
 */
public class Configs implements Serializable {
    public String user_Login;
    public String user_Register;
    public String user_RegisterDevice;
    public String user_FaceBookLogin;
    public String user_GoogleLogin;
    public String user_Logout;
    public String user_GetByToken;
    public String user_LostPassword;
    public String user_SynDevice_FromUser;
    public String user_SynDevice_FromFacebook;
    public String user_SynDevice_FromGoogle;
    public String urlIAPDefinePackage;
    public String urlIAPCreateTransStore;
    public String urlIAPChargeToGame;
    public String urlIAPTracker;
    public String get_Ads;
    public String urlPolicy;
    /** 1: every field of the register form is asked for; 2: email and phone too; 0: neither. */
    public int isRequireMoreInfo = 1;
    /**
     * Read by AccountManager.getTypePayment, which also falls back to 2.
     */
    public int typePayment = 2;
    /**
     * Has no initial value, so it is null when the JSON has no sdkShowConfig.
     */
    public SdkShowConfig sdkShowConfig;
    /**
     * Starts as an empty ExtraValue, so it is not null when the JSON has no extraValue key.
     */
    public ExtraValue extraValue = new ExtraValue();
    public ArrayList<AdsAurora> adsMigame;

    public String getUser_GetByToken() {
        return user_GetByToken;
    }

    /** 1 shows a way in or the ads, 0 hides it. */
    public static class SdkShowConfig implements Serializable {
        /**
         * Every flag starts at 1, so a missing key shows that option.
         */
        public int isShowAccount = 1;
        public int isShowQuickPlay = 1;
        public int isShowFB = 1;
        public int isShowGG = 1;
        public int isShowAds = 1;
    }

    public static class ExtraValue implements Serializable {
        public String IAP_Android_PublicKey;
        public FlagNews flagNews;

        public String getIAP_Android_PublicKey() {
            return IAP_Android_PublicKey;
        }
    }

    /** The news link shown on the SDK screens. */
    public static class FlagNews implements Serializable {
        public String name;
        public String link;
    }
}
