/*
 * Sends a forgot-password request for an email through AccountApi.companion and passes the Boolean
 * outcome to the caller's listener via ForgotPasswordCallback. The caller supplies the endpoint,
 * time and signature; this class only checks that no argument is null and forwards them.
 */
package com.dorteren.android.ui.forgetpass;

import com.dorteren.android.base.AuroraPresenter;
import com.dorteren.android.network.AccountApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ForgotPasswordApi extends AuroraPresenter {
    /**
     * With a result, the listener gets (result, null) and any error is dropped; without one it
     * gets (null, error), so unlike the logout callback a missing result stays null rather than
     * becoming false.
     */
    final class ForgotPasswordCallback extends Lambda<Unit> implements Function2<Boolean, Exception, Unit> {
        final Function2<Boolean, Exception, Unit> listener;

        ForgotPasswordCallback(final Function2<? super Boolean, ? super Exception, Unit> listener) {
            super(2);
            this.listener = (Function2<Boolean, Exception, Unit>) listener;
        }

        @Override
        public final Unit invoke(Boolean isTrue, Exception error) {
            if (isTrue != null) {
                this.listener.invoke(isTrue, null);
            } else {
                this.listener.invoke(null, error);
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Each argument must be non-null, or checkNotNullParameter throws before any request is made.
     */
    public final void getForgotPassword(
            String email,
            String deviceID,
            String linkAPI,
            String time,
            String sign,
            Function2<? super Boolean, ? super Exception, Unit> listener
    ) {
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(deviceID, "deviceID");
        Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(listener, "listener");
        AccountApi.companion.getForgotPassword(email, deviceID, linkAPI, time, sign, new ForgotPasswordApi.ForgotPasswordCallback(listener));
    }
}
