/*
 * Keeps the SDK's keys and flags in static fields that sdkInitialize fills from the game's
 * activity, and resends pending purchase records. sdkInitialize must run before any AccountManager
 * call, since those check isInitialized and use applicationContext. The remaining flags have
 * setters, so the game may change them after initialization.
 */
package com.dorteren.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.dorteren.android.base.AuroraPresenter;
import com.dorteren.android.common.DateTimeHelper;
import com.dorteren.android.common.DeviceInfo;
import com.dorteren.android.common.HashUtils;
import com.dorteren.android.config.AppConfig;
import com.dorteren.android.models.Configs;

import org.json.JSONArray;

import kotlin.Unit;

/**
 * The SDK's start and its process-wide switches. Each value stands as a static field and a static
 * getter, and Companion gives the same keys to callers that reach them through it.
 */
public final class DorteRen {
    public static final Companion Companion = new Companion();

    public static String appKey;
    public static String appSecretKey;
    public static String appGoogleKey;
    public static String appsflyerKey;
    public static String packageName;
    public static Context applicationContext;
    /**
     * Boxed and compared with Boolean.TRUE in DorteRenValidate, so a null also counts as not
     * initialized.
     */
    public static Boolean isInitialized = false;
    /** Shows the close button of the SDK screens and lets back close them. */
    public static boolean showClose = true;
    /** Asks a saved user whether to go on with that account before the login page opens. */
    public static boolean enableChangeAccount = false;
    public static Boolean isShowPopup = false;
    public static Boolean isDialogMessage = true;
    public static boolean isDebugEnabled = false;

    private DorteRen() {
    }

    public interface InitializeCallback {
        void onInitialized();
    }

    public static void sdkInitialize(Activity activity, String appKey, String appSecretKey, String googleKey,
                                     String appsflyerKey, InitializeCallback callback) {
        // Only the activity is checked; the keys are stored as given, null included.
        DorteRenValidate.notNull(activity, "activity");
        DorteRen.appKey = appKey;
        DorteRen.appSecretKey = appSecretKey;
        DorteRen.appGoogleKey = googleKey;
        DorteRen.appsflyerKey = appsflyerKey;
        DorteRen.packageName = activity.getPackageName();
        // The application context is kept instead of the activity, so the statics do not hold the
        // activity after it closes.
        DorteRen.applicationContext = activity.getApplicationContext();
        AppsFlyerLib.getInstance().init(appsflyerKey, null, applicationContext);
        AppsFlyerLib.getInstance().start(applicationContext);
        // Set only after every field above is in place and before the callback runs, so the
        // callback can already call into AccountManager.
        isInitialized = true;
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecretKey() {
        return appSecretKey;
    }

    public static String getAppGoogleKey() {
        return appGoogleKey;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setShowPopup(boolean show) {
        isShowPopup = show;
    }

    public static void setIsDialogMessage(boolean show) {
        isDialogMessage = show;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        isDebugEnabled = enabled;
    }

    /** Logs only once debug has been turned on. */
    public static void showLog(String tag, String message) {
        if (isDebugEnabled) {
            // String.valueOf turns a null message into the text null before it reaches Log.d.
            Log.d(tag, String.valueOf(message));
        }
    }

    /**
     * Sends the stored purchase records to the server, so that a purchase whose charge failed is
     * reported again. Nothing is sent while there is no record or no config.
     */
    public static void trackerIAP(Context context) {
        JSONArray info = AccountManager.getInstance().getInfoIAP();
        Configs configs = AccountManager.getInstance().getConfigs();
        if (info.length() == 0 || configs == null) {
            return;
        }
        // The sign covers this exact JSON text, then the device id and the time, joined with no
        // separator, before getHashString appends the secret key.
        String data = info.toString();
        String deviceID = DeviceInfo.INSTANCE.getDeviceID(context);
        String time = DateTimeHelper.getCurrentTimeString();
        new AuroraPresenter().trackerIAP(data, deviceID, "android", AppConfig.INSTANCE.getCLIENT_IP(),
                configs.urlIAPTracker, time, HashUtils.INSTANCE.getHashString(data + deviceID + time, appSecretKey),
                (result, error) -> {
                    // The outcome is only logged, and the stored records stay as they are whether
                    // or not the send worked.
                    showLog("trackerIAP", error == null ? "sent" : error.getMessage());
                    // The presenter takes a Kotlin function type, so the Java lambda has to return
                    // Unit.
                    return Unit.INSTANCE;
                });
    }

    public static final class Companion {
        private Companion() {
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecretKey() {
            return appSecretKey;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
