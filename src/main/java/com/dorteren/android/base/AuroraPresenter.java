package com.dorteren.android.base;

import com.dorteren.android.models.AdsAurora;
import com.dorteren.android.models.Configs;
import com.dorteren.android.models.User;
import com.dorteren.android.network.AdsApi;
import com.dorteren.android.network.UserApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * This module is presenter of LoadableView.
 * It forwards the api calls below to AdsApi and UserApi and passes the result,
 * or the error when there is no result, to the given listener.
 *
 * @property view: LoadableView to Callback, Default by null
 *
 * @method getAds()
 * getCallback(ArrayList<AdsAurora>, Exception)
 *
 * @method getConfig()
 * getCallback(Configs, Exception)
 *
 * @method trackerIAP()
 * getCallback(Configs, Exception)
 *
 * @method getUserByAccessToken()
 * getCallback(User, Exception)
 *
 */

public class AuroraPresenter {

    private LoadableView view;

    /**
     * Method to attach view with AuroraPresenter
     */
    public final void attachView(LoadableView loadableView) {
        // Throws on a null view.
        Intrinsics.checkNotNullParameter(loadableView, "loadableView");
        this.view = loadableView;
    }

    /**
     * Method to get list ads from API
     */
    public final void getAds(
            long id, String zoneID, String skipAds, String userID,
            String deviceID, String linkAPI, String time, String sign,
            Function2<? super ArrayList<AdsAurora>, ? super Exception, Unit> listener) {

        // Every string and the listener must be non-null and are checked before any request is
        // sent. The primitive id is not checked.
        Intrinsics.checkNotNullParameter(zoneID, "zoneID");
        Intrinsics.checkNotNullParameter(skipAds, "skipAds");
        Intrinsics.checkNotNullParameter(userID, "userID");
        Intrinsics.checkNotNullParameter(deviceID, "deviceID");
        Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(listener, "listener");

        // The listener gets (list, null) whenever the list is non-null, and any error passed with
        // it is dropped. Otherwise it gets (null, error), where the error may itself be null.
        AdsApi.companion.getAds(id, zoneID, skipAds, userID,
                deviceID, linkAPI, time, sign, new AdsCallback(listener));
    }


    /**
     * Method to get config from API
     */
    public final void getConfig(
            String time, String sign, Function2<? super Configs, ? super Exception, Unit> listener) {
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Same rule for the config: a non-null result always arrives with a null error.
        AdsApi.companion.getConfig(time, sign, new ConfigCallback(listener));
    }

    /**
     * Method getUserByAccessToken by API
     */
    public final void getUserByAccessToken(
            String accessToken, String deviceId, String linkAPI,
            String time, String sign,
            Function2<? super User, ? super Exception, Unit> listener) {
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(listener, "listener");

        // Same rule for the user: a non-null user hides any error passed with it.
        UserApi.companion.getUserByAccessToken(accessToken,
                deviceId, linkAPI, time, sign, new UserCallback(listener));
    }

    /**
     * Method to track costing by customer
     */
    public final void trackerIAP(
            String data, String deviceID, String clientOS,
            String clientIP, String linkAPI, String time, String sign,
            Function2<? super Configs, ? super Exception, Unit> listener) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(deviceID, "deviceID");
        Intrinsics.checkNotNullParameter(clientOS, "clientOS");
        Intrinsics.checkNotNullParameter(clientIP, "clientIP");
        Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Uses Configs as its result type and follows the same rule through IapCallback.
        AdsApi.companion.trackerIAP(data, deviceID, clientOS,
                clientIP, linkAPI, time, sign, new IapCallback(listener));
    }
}
