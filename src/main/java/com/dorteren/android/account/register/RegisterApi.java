/*
 * Checks that every registration field and the listener are non-null, then passes them unchanged
 * and in the same order to AccountRemote.instance.getRegister. The listener is wrapped in a
 * RegisterCallback, so whatever that remote call reports reaches the caller either as a User or as
 * an exception.
 */
package com.dorteren.android.account.register;

import com.dorteren.android.auth.LoginApi;
import com.dorteren.android.models.User;
import com.dorteren.android.network.AccountRemote;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class RegisterApi extends LoginApi {

	public final void getRegister(String userName, String password, String primaryMobile, String displayName, String email, String dob,
								  String cardID, String dateCard, String address, String gender, String linkAPI, String time, String sign,
								  Function2<? super User, ? super Exception, Unit> listener) {
		// Each check throws before the remote call is made, so one null argument means no request
		// is sent and the listener is never called.
		Intrinsics.checkNotNullParameter(userName, "userName");
		Intrinsics.checkNotNullParameter(password, "password");
		Intrinsics.checkNotNullParameter(primaryMobile, "primaryMobile");
		Intrinsics.checkNotNullParameter(displayName, "displayName");
		Intrinsics.checkNotNullParameter(email, "email");
		Intrinsics.checkNotNullParameter(dob, "dob");
		Intrinsics.checkNotNullParameter(cardID, "cardID");
		Intrinsics.checkNotNullParameter(dateCard, "dateCard");
		Intrinsics.checkNotNullParameter(address, "address");
		Intrinsics.checkNotNullParameter(gender, "gender");
		Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
		Intrinsics.checkNotNullParameter(time, "time");
		Intrinsics.checkNotNullParameter(sign, "sign");
		Intrinsics.checkNotNullParameter(listener, "listener");
		// All arguments are Strings passed by position, so swapping two of them, such as email and
		// primaryMobile, still compiles.
		AccountRemote.instance.getRegister(userName, password, primaryMobile, displayName, email, dob, cardID, dateCard, address, gender, linkAPI, time, sign, new RegisterCallback(listener));
	}

}
