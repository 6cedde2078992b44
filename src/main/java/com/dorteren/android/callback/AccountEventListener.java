package com.dorteren.android.callback;

import com.dorteren.android.models.IAPGameResult;
import com.dorteren.android.models.User;

/**
 * Events the host app receives for account and payment actions. Failures carry only a message
 * string, never an exception.
 */
public interface AccountEventListener {

	// Callback operating login
	void onLoginSuccess(User result);

	void onLoginFail(String error);

	// Callback operating logout
	void onLogoutSuccess();

	void onLogoutFail(String error);

	// Callback operating create an account
	void onRegisterAccountSuccess(User result);

	void onRegisterAccountFail(String error);

	// Callback operating sync account
	void onSyncAccountFail(String error);

	void onSyncAccountSuccess(User result);

	void onSyncCancel(User result);

	void needSyncAccount(User result);

	// Callback operating charge to game
	void onPaymentSuccess(IAPGameResult result);

	void onPaymentFail(String error);

}
