/*
 * Adds username/password login and login by device ID to the LoginApi requests. Both methods
 * reject null arguments, then call AccountRemote.INSTANCE with a caller-supplied endpoint, time
 * and signature. Each wraps the listener in a callback that forwards a user with a null error, or
 * a null user with the error. Inherited methods cover social login, logout and user lookup.
 */
package com.dorteren.android.ui.login;

import com.dorteren.android.models.User;
import com.dorteren.android.network.AccountRemote;
import com.dorteren.android.auth.LoginApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LoginRepository extends LoginApi {
    /**
     * Callback for getLoginQuickDevice; same forwarding rule as LoginCallback.
     */
    final class QuickLoginCallback extends Lambda<Unit> implements Function2<User, Exception, Unit> {
        final Function2<User, Exception, Unit> listener;

        QuickLoginCallback(final Function2<? super User, ? super Exception, Unit> listener) {
            super(2);
            // Unchecked cast from the wildcard type, so invoke can take a User and an Exception.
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
     * Forwards (user, null) when a user came back and drops any error; otherwise forwards (null,
     * error).
     */
    final class LoginCallback extends Lambda<Unit> implements Function2<User, Exception, Unit> {
        final Function2<User, Exception, Unit> listener;

        LoginCallback(final Function2<? super User, ? super Exception, Unit> listener) {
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
     * Unlike the social logins in LoginApi, no device ID is sent; the credentials go to
     * AccountRemote.getLoginUser as given, with no hashing here.
     */
    public final void getLogin(
            String userName,
            String password,
            String linkAPI,
            String time,
            String sign,
            Function2<? super User, ? super Exception, Unit> listener
    ) {
        Intrinsics.checkNotNullParameter(userName, "userName");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(listener, "listener");

        AccountRemote.INSTANCE.getLoginUser(userName, password, linkAPI, time, sign, new LoginRepository.LoginCallback(listener));
    }

    /**
     * Logs in with only a device ID and no user credentials; the result reaches the listener
     * through QuickLoginCallback.
     */
    public final void getLoginQuickDevice(
            String deviceID,
            String linkAPI,
            String time,
            String sign,
            Function2<? super User, ? super Exception, Unit> listener
    ) {
        Intrinsics.checkNotNullParameter(deviceID, "deviceID");
        Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(listener, "listener");
        AccountRemote.INSTANCE.getLoginQuickDevice(deviceID, linkAPI, time, sign, new LoginRepository.QuickLoginCallback(listener));
    }
}
