/*
 * Declares the callbacks a login screen raises: navigation clicks, login and register outcomes,
 * and the steps of syncing an account.
 */
package com.dorteren.android.ui.login;

import com.dorteren.android.models.User;

public interface LoginListener {
    void onForgotPasswordClick();
    void onChangeLoginClick();
    void onChangeRegisterClick();

    void onLoginSuccess(User account);
    void onLoginFail(String message);

    void onRegisterSuccess(User account);
    void onRegisterFail(String message);

    void needSyncAccount(User account);
    void onSyncSuccess(User account);
    void onSyncCancel();
}
