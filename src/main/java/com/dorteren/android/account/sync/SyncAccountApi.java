/*
 * Offers three ways to sync an account with a device: with profile fields and a password, with a
 * Google ID and token, or with a Facebook ID and access token. Each method null-checks its strings
 * and its listener. It then hands them, in parameter order, to the matching
 * DeviceSyncRemote.instance call, together with its own callback wrapping the listener. Results
 * therefore arrive as either a User or an exception.
 */
package com.dorteren.android.account.sync;

import com.dorteren.android.base.AuroraPresenter;
import com.dorteren.android.models.User;
import com.dorteren.android.network.DeviceSyncRemote;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class SyncAccountApi extends AuroraPresenter {

	public final void getSyncAccount(String deviceID, String userName, String password, String email, String primaryMobile, String displayName,
									 String gender, String linkAPI, String time, String sign, Function2<? super User, ? super Exception, Unit> listener) {
		// This variant requires all ten strings. The Google and Facebook variants need only six,
		// because the identity comes from the provider ID and token.
		Intrinsics.checkNotNullParameter(deviceID, "deviceID");
		Intrinsics.checkNotNullParameter(userName, "userName");
		Intrinsics.checkNotNullParameter(password, "password");
		Intrinsics.checkNotNullParameter(email, "email");
		Intrinsics.checkNotNullParameter(primaryMobile, "primaryMobile");
		Intrinsics.checkNotNullParameter(displayName, "displayName");
		Intrinsics.checkNotNullParameter(gender, "gender");
		Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
		Intrinsics.checkNotNullParameter(time, "time");
		Intrinsics.checkNotNullParameter(sign, "sign");
		Intrinsics.checkNotNullParameter(listener, "listener");
		// Arguments keep the parameter order. If the remote signature is reordered, this call must
		// follow it, because every argument is a String and a swap would not be caught by the
		// compiler.
		DeviceSyncRemote.instance.getSynQuickDevice(deviceID, userName, password, email, primaryMobile, displayName, gender, linkAPI, time, sign, new SyncAccountCallback(listener));

	}

	public final void getSyncAccountGoogle(String googleID, String googleTokenID, String deviceID, String linkAPI, String time, String sign,
										   Function2<? super User, ? super Exception, Unit> listener) {
		// The provider ID and token come before deviceID here, which is the reverse of the plain
		// variant, where deviceID is first.
		Intrinsics.checkNotNullParameter(googleID, "googleID");
		Intrinsics.checkNotNullParameter(googleTokenID, "googleTokenID");
		Intrinsics.checkNotNullParameter(deviceID, "deviceID");
		Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
		Intrinsics.checkNotNullParameter(time, "time");
		Intrinsics.checkNotNullParameter(sign, "sign");
		Intrinsics.checkNotNullParameter(listener, "listener");
		// SyncAccountGoogleCallback behaves exactly like SyncAccountCallback: it forwards the User
		// if it is present and the error otherwise.
		DeviceSyncRemote.instance.getSynQuickDeviceGoogle(googleID, googleTokenID, deviceID, linkAPI, time, sign, new SyncAccountGoogleCallback(listener));

	}

	public final void getSyncAccountFacebook(String facebookID, String fbAccesstoken, String deviceID, String linkAPI, String time, String sign,
											 Function2<? super User, ? super Exception, Unit> listener) {
		Intrinsics.checkNotNullParameter(facebookID, "facebookID");
		Intrinsics.checkNotNullParameter(fbAccesstoken, "fbAccesstoken");
		Intrinsics.checkNotNullParameter(deviceID, "deviceID");
		Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
		Intrinsics.checkNotNullParameter(time, "time");
		Intrinsics.checkNotNullParameter(sign, "sign");
		Intrinsics.checkNotNullParameter(listener, "listener");
		// Same flow as the Google variant, with fbAccesstoken in the token position and
		// SyncAccountFacebookCallback wrapping the listener.
		DeviceSyncRemote.instance.getSynQuickDeviceFacebook(facebookID, fbAccesstoken, deviceID, linkAPI, time, sign, new SyncAccountFacebookCallback(listener));

	}


}
