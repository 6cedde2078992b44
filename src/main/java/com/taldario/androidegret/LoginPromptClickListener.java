/*
 * Button handler for the login prompt dialog. Clicking it starts platform login again through
 * MainAbroad.loginPlatform, passing the caller's original callback kept in the
 * LoginResultCallback.
 */
package com.taldario.androidegret;

import cn.pedant.SweetAlert.SweetAlertDialog;

class LoginPromptClickListener implements SweetAlertDialog.OnSweetClickListener {
    final LoginResultCallback loginResult;

    LoginPromptClickListener(LoginResultCallback loginResultCallback) {
        this.loginResult = loginResultCallback;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        loginResult.mainAbroad.loginPlatform(loginResult.callback);
    }
}
