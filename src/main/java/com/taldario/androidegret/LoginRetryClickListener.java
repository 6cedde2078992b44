/*
 * Retry button handler for the login failure dialog. It restarts platform login through
 * MainAbroad.loginPlatform with the caller's original callback, the same as the prompt button.
 */
package com.taldario.androidegret;

import cn.pedant.SweetAlert.SweetAlertDialog;

class LoginRetryClickListener implements SweetAlertDialog.OnSweetClickListener {
    final LoginResultCallback loginResult;

    LoginRetryClickListener(LoginResultCallback loginResultCallback) {
        this.loginResult = loginResultCallback;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        loginResult.mainAbroad.loginPlatform(loginResult.callback);
    }
}
