/*
 * Holds the SDK's shared state. The callbacks the game registers and the current Configs live in
 * memory, and everything that must survive a restart lives in one private preferences file. Each
 * public entry builds a Request, with a ParamsIAP for payments, checks that the SDK is initialized
 * and starts GGameActivity with it. The screens then read the callbacks back through the getters.
 * Objects are stored as Gson JSON text and id lists as JSONArray text, always through prefs().
 */
package com.dorteren.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorteren.android.models.AdsAurora;
import com.dorteren.android.models.Configs;
import com.dorteren.android.models.IAPGameResult;
import com.dorteren.android.models.LoginResult;
import com.dorteren.android.models.Package;
import com.dorteren.android.models.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry for the game: opens its screens in GGameActivity and holds the game's callbacks.
 * The user, the previous config, saved passwords, the quick-play status, skipped ads, the package
 * list and the purchase records outlive a restart in SharedPreferences.
 */
public final class AccountManager {
    /**
     * The only instance, since the constructor is private, so every screen reads and writes the
     * same callbacks and config.
     */
    public static final AccountManager instance = new AccountManager();

    /**
     * Name of the single preferences file that holds every key used below.
     */
    private static final String PREFS = "dorteren_sdk";
    private final Gson gson = new Gson();

    private AuthCallback authenListener;
    private PaymentCallback paymentCallback;
    private AdsCallback adsCallback;
    private CreateOrderIDCallback createOrderIDCallback;
    private Configs configs;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Gives callers the same instance under Companion.instance, the way Kotlin code reaches a
     * companion object.
     */
    public static final class Companion {
        public static final AccountManager instance = AccountManager.instance;

        private Companion() {
        }

        public static AccountManager getInstance() {
            return instance;
        }
    }

    public interface AuthCallback {
        void onCancel();

        void onLoginFail(String message);

        void onLoginSuccess(LoginResult loginResult);

        void onLogoutFail(String message);

        void onLogoutSuccess();

        void onSyncCancel(LoginResult loginResult);

        void onSyncSuccess(LoginResult loginResult);
    }

    public interface PaymentCallback {
        void onCancel();

        void onPaymentFail(String message);

        void onPaymentSuccess(IAPGameResult result);
    }

    public interface AdsCallback {
        void onShow(AdsAurora ads);

        void onFailed(String message);

        void onClose();
    }

    public interface CreateOrderIDCallback {
        String onCreateOrderID();
    }

    public void logIn(Activity activity, String action, boolean isForceShowLogin) {
        open(activity, new Request(action, isForceShowLogin, null));
    }

    public void logout(Activity activity, boolean isForceShowLogin) {
        open(activity, new Request("sdk-logout", isForceShowLogin, null));
    }

    public void paymentIAP(Activity activity, String packageId, String orderId, String serverId, String roleId,
                           String roleName, String extraData, boolean continueAfterLogin) {
        // The token comes from the saved user, and with no user or no token an empty string is
        // sent rather than null.
        User user = getUser();
        ParamsIAP params = new ParamsIAP();
        params.setPackageId(packageId);
        params.setOrderId(orderId);
        params.setServerId(serverId);
        params.setAccessToken(user != null && user.accessToken != null ? user.accessToken : "");
        params.setRoleID(roleId);
        params.setRoleName(roleName);
        params.setOtherData(extraData);
        params.setContinueAfterLogin(continueAfterLogin);
        // Payments never force the login page, so the flag in this Request is always false.
        open(activity, new Request("sdk-payment", false, params));
    }

    /** Opens the ads popup of a zone; the callback hears what it shows and when it closes. */
    public void showAds(Activity activity, String zoneID, boolean isAdsConfig, AdsCallback callback) {
        // Stored before the screen starts so AdsAuroraActivity can reach it through
        // getAdsCallback, and a later call replaces it. Unlike open, this path does not check
        // initialization.
        adsCallback = callback;
        activity.startActivity(new Intent(activity, AdsAuroraActivity.class)
                .putExtra("ZoneID", zoneID)
                .putExtra("isAdsConfig", isAdsConfig));
    }

    /**
     * Throws AuroraException before anything starts when sdkInitialize has not run. The Request
     * travels as the extra named request.
     */
    private void open(Activity activity, Request request) {
        DorteRenValidate.sdkInitialized();
        activity.startActivity(new Intent(activity, GGameActivity.class).putExtra("request", request));
    }

    public AuthCallback getAuthenListener() {
        return authenListener;
    }

    public void setAuthenListener(AuthCallback listener) {
        authenListener = listener;
    }

    public PaymentCallback getPaymentCallback() {
        return paymentCallback;
    }

    public void setPaymentCallback(PaymentCallback callback) {
        paymentCallback = callback;
    }

    public AdsCallback getAdsCallback() {
        return adsCallback;
    }

    public CreateOrderIDCallback getCreateOrderIDCallback() {
        return createOrderIDCallback;
    }

    public Configs getConfigs() {
        return configs;
    }

    public void setConfigs(Configs configs) {
        this.configs = configs;
    }

    public void savePreviousConfig(Configs configs) {
        prefs().edit().putString("previous_config", gson.toJson(configs)).apply();
    }

    /** 1 lists the packages to choose from, 2 pays the package the game names, 3 pays at once. */
    public int getTypePayment() {
        // The in-memory config wins, and only when none is set does it fall back to the copy saved
        // by savePreviousConfig. With neither, the type is 2.
        Configs current = configs != null ? configs
                : gson.fromJson(prefs().getString("previous_config", null), Configs.class);
        return current != null ? current.typePayment : 2;
    }

    public User getUser() {
        // Null when no user is saved, because Gson returns null for a null string.
        return gson.fromJson(prefs().getString("user", null), User.class);
    }

    public void saveUser(User user) {
        // Saving null acts as clearUser, so the key never holds the JSON text null.
        if (user == null) {
            clearUser();
        } else {
            prefs().edit().putString("user", gson.toJson(user)).apply();
        }
    }

    public void clearUser() {
        prefs().edit().remove("user").apply();
    }

    /** A null password forgets the saved one; the name is kept as the last user either way. */
    public void savePassword(String userName, String password) {
        // Each password is kept under password_ plus the name, so several accounts can each keep
        // their own.
        SharedPreferences.Editor editor = prefs().edit().putString("last_user_name", userName);
        if (password == null) {
            editor.remove("password_" + userName);
        } else {
            editor.putString("password_" + userName, password);
        }
        editor.apply();
    }

    public String getPassword(String userName) {
        return prefs().getString("password_" + userName, null);
    }

    public String getLastUserName() {
        return prefs().getString("last_user_name", null);
    }

    public boolean getStatusQuickPlay() {
        return prefs().getBoolean("status_quick_play", false);
    }

    public void saveStatusQuickPlay(boolean status) {
        prefs().edit().putBoolean("status_quick_play", status).apply();
    }

    /** The ids of the ads the user chose not to see again. */
    public JSONArray getAdsSkip() {
        return readArray("ads_skip");
    }

    /**
     * Rebuilds the list without idAds and appends it only when skip is true, so an id is never
     * stored twice. Example: stored [5, 7], saveAdsSkip("5", true) gives [7, 5], and with false it
     * gives [7].
     */
    public void saveAdsSkip(String idAds, boolean skip) {
        JSONArray old = getAdsSkip();
        JSONArray ids = new JSONArray();
        for (int i = 0; i < old.length(); i++) {
            if (!idAds.equals(old.optString(i))) {
                ids.put(old.optString(i));
            }
        }
        if (skip) {
            ids.put(idAds);
        }
        prefs().edit().putString("ads_skip", ids.toString()).apply();
    }

    /**
     * Works on a copy and leaves the argument unchanged. Ids are compared as text, so idAds 12
     * matches a stored "12".
     */
    public ArrayList<AdsAurora> removeSkipAds(ArrayList<AdsAurora> ads) {
        JSONArray skipped = getAdsSkip();
        ArrayList<AdsAurora> shown = new ArrayList<>(ads);
        for (int i = 0; i < skipped.length(); i++) {
            String id = skipped.optString(i);
            shown.removeIf(ad -> id.equals(String.valueOf(ad.idAds)));
        }
        return shown;
    }

    public List<Package> getListPackage() {
        // Null when no list has been saved yet.
        return gson.fromJson(prefs().getString("list_package", null), new TypeToken<List<Package>>() {}.getType());
    }

    public void saveListPackage(List<Package> packages) {
        prefs().edit().putString("list_package", gson.toJson(packages)).apply();
    }

    /** The store purchases not yet charged to the game, each with its TransactionID. */
    public JSONArray getInfoIAP() {
        return readArray("info_iap");
    }

    public void saveInfoIAP(JSONArray info) {
        prefs().edit().putString("info_iap", info.toString()).apply();
    }

    /**
     * A missing key reads as "[]", and text that is not a JSON array also gives an empty array, so
     * callers always get an array they can take length() of.
     */
    private JSONArray readArray(String key) {
        try {
            return new JSONArray(prefs().getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Every preferences access checks initialization first, because applicationContext is set only
     * by sdkInitialize.
     */
    private SharedPreferences prefs() {
        DorteRenValidate.sdkInitialized();
        return DorteRen.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
