/*
 * Sends account requests (Facebook login, Google login, logout, user lookup by access token) and
 * reports each outcome to a caller's two-argument listener, which takes a result and an error. The
 * public methods reject null arguments. They then hand them to AccountRemote.INSTANCE or
 * AuroraPresenter together with a nested callback that adapts the network result before calling
 * the listener. The social logins and logout take their endpoint, time and signature from the
 * caller, while getUser builds them itself from the loaded configs, the current time and the app
 * secret key. The user callbacks pass an error only when no user came back; the logout callback
 * maps a missing result to false.
 */
package com.dorteren.android.auth;

import com.dorteren.android.AccountManager;
import com.dorteren.android.DorteRen;
import com.dorteren.android.base.AuroraPresenter;
import com.dorteren.android.common.DateTimeHelper;
import com.dorteren.android.common.HashUtils;
import com.dorteren.android.concurrent.AppException;
import com.dorteren.android.models.Configs;
import com.dorteren.android.models.User;
import com.dorteren.android.network.AccountRemote;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public class LoginApi extends AuroraPresenter {

    /**
     * Facebook login: the caller supplies linkAPI, time and sign already computed, since nothing
     * is signed here; the result arrives through FacebookLoginCallback.
     */
    public final void getLoginFacebook(
            String facebookID,
            String facebookAccessToken,
            String deviceId,
            String linkAPI,
            String time,
            String sign,
            Function2<? super User, ? super Exception, Unit> listener
    ) {
        Intrinsics.checkNotNullParameter(facebookID, "facebookID");
        Intrinsics.checkNotNullParameter(facebookAccessToken, "facebookAccessToken");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(listener, "listener");
        AccountRemote.INSTANCE.getLoginFacebook(facebookID, facebookAccessToken, deviceId, linkAPI, time, sign, new LoginApi.FacebookLoginCallback(listener));
    }

    /**
     * Same flow as getLoginFacebook with Google credentials, routed through GoogleLoginCallback.
     */
    public final void getLoginGoogle(
            String googleID,
            String googleTokenID,
            String deviceId,
            String linkAPI,
            String time,
            String sign,
            Function2<? super User, ? super Exception, Unit> listener
    ) {
        Intrinsics.checkNotNullParameter(googleID, "googleID");
        Intrinsics.checkNotNullParameter(googleTokenID, "googleTokenID");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(listener, "listener");
        AccountRemote.INSTANCE.getLoginGoogle(googleID, googleTokenID, deviceId, linkAPI, time, sign, new LoginApi.GoogleLoginCallback(listener));
    }

    /**
     * Logout by access token; the listener receives a Boolean result rather than a user.
     */
    public final void logout(String accessToken, String deviceId, String linkAPI, String time, String sign, Function2<? super Boolean, ? super Exception, Unit> listener) {
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(listener, "listener");
        AccountRemote.INSTANCE.getLogoutByAccessToken(accessToken, deviceId, linkAPI, time, sign, new LoginApi.LogoutCallback(listener));
    }

    public final void getUser(String accessToken,
                              String deviceId,
                              Function2<? super User, ? super Exception, Unit> listener) {
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(listener, "listener");

        // The time is read once so that the value sent in the request and the value hashed into
        // the signature below are identical; reading it twice could let them differ.
        String time = DateTimeHelper.INSTANCE.getCurrentTimeString();
        Configs configs = AccountManager.Companion.getInstance().getConfigs();
        // Without loaded configs there is no endpoint, so nothing is requested and the listener
        // gets the error.
        if (configs == null) {
            listener.invoke(null, new AppException(0, "Chưa tải được cấu hình, vui lòng thử lại"));
        } else {
            // A fresh AuroraPresenter performs the request; the endpoint comes from configs, and
            // the signature is a hash of the access token, this time and the app secret key.
            new AuroraPresenter().getUserByAccessToken(accessToken, deviceId,
                    configs.getUser_GetByToken(),
                    time, HashUtils.INSTANCE.getHashCodeGetUser(
                    accessToken,
                    time,
                    DorteRen.Companion.getAppSecretKey()
            ), new LoginApi.GetUserCallback(listener));
        }
    }

    /**
     * Forwards the login result: with a user, any error is dropped and the listener gets (user,
     * null); without one it gets (null, error), where error may itself be null if the remote call
     * gave none.
     */
    final class FacebookLoginCallback extends Lambda<Unit> implements Function2<User, Exception, Unit> {
        final Function2<User, Exception, Unit> listener;

        FacebookLoginCallback(final Function2<? super User, ? super Exception, Unit> listener) {
            // Arity 2 matches the two-argument invoke.
            super(2);
            // Unchecked cast from the wildcard type, so invoke can be called with a User and an
            // Exception.
            this.listener = (Function2<User, Exception, Unit>) listener;
        }

        @Override
        public final Unit invoke(User account, Exception error) {
            if (account != null) {
                this.listener.invoke(account, null);
            } else {
                this.listener.invoke(null, error);
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Same forwarding rule as FacebookLoginCallback, used for Google login.
     */
    final class GoogleLoginCallback extends Lambda<Unit> implements Function2<User, Exception, Unit> {
        final Function2<User, Exception, Unit> listener;

        GoogleLoginCallback(final Function2<? super User, ? super Exception, Unit> listener) {
            super(2);
            this.listener = (Function2<User, Exception, Unit>) listener;
        }

        @Override
        public final Unit invoke(User account, Exception error) {
            if (account != null) {
                this.listener.invoke(account, null);
            } else {
                this.listener.invoke(null, error);
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Adapts the logout result for the caller's Boolean listener.
     */
    final class LogoutCallback extends Lambda<Unit> implements Function2<Boolean, Exception, Unit> {
        final Function2<Boolean, Exception, Unit> listener;

        LogoutCallback(final Function2<? super Boolean, ? super Exception, Unit> listener) {
            super(2);
            this.listener = (Function2<Boolean, Exception, Unit>) listener;
        }

        // A missing result is reported as false; the error is always passed on.
        @Override
        public final Unit invoke(Boolean isTrue, Exception error) {
            if (isTrue != null) {
                // Unlike the user callbacks, the error is passed along even when a result is
                // present.
                this.listener.invoke(isTrue, error);
            } else {
                this.listener.invoke(Boolean.valueOf(false), error);
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Same forwarding rule as the login callbacks, used by getUser.
     */
    final class GetUserCallback extends Lambda<Unit> implements Function2<User, Exception, Unit> {
        final Function2<User, Exception, Unit> listener;

        GetUserCallback(final Function2<? super User, ? super Exception, Unit> listener) {
            super(2);
            this.listener = (Function2<User, Exception, Unit>) listener;
        }

        @Override
        public final Unit invoke(User account, Exception error) {
            if (account != null) {
                this.listener.invoke(account, null);
            } else {
                this.listener.invoke(null, error);
            }
            return Unit.INSTANCE;
        }
    }

}
