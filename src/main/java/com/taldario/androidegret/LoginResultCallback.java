/*
 * Turns a platform login result into either a success hand-off or a dialog. Code 0 passes the
 * content to the wrapped callback. Code -1 shows a please-login prompt, and any other code shows a
 * failure dialog with a retry button. Both buttons run MainAbroad.loginPlatform again with the
 * same wrapped callback, so login repeats until it succeeds.
 */
package com.taldario.androidegret;

import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import vn.tamquoc.loanchien.tqlc.R;

class LoginResultCallback implements Callback<String> {

    final MainAbroad mainAbroad;
    final Callback callback;

    LoginResultCallback(MainAbroad mainAbroad, Callback callback) {
        this.mainAbroad = mainAbroad;
        this.callback = callback;
    }

    @Override
    public void callback(int type, String content) {
        EgretBridge.hideAllError();
        Log.i("MainActivity", "platform login result:" + type);
        String title;
        SweetAlertDialog.OnSweetClickListener listener;
        String okText;
        // Only -1 gets the prompt wording. Any code other than -1 and 0 counts as a failure, for
        // example 1 or -2.
        if (-1 == type) {
            title = mainAbroad.getString(R.string.pleaseLogin);
            okText = mainAbroad.getString(R.string.login);
            listener = new LoginPromptClickListener(this);
        } else if (type == 0) {
            // Success returns before any dialog is built, so the wrapped callback is reached only
            // with code 0.
            callback.callback(0, content);
            return;
        } else {
            title = mainAbroad.getString(R.string.loginFail);
            okText = mainAbroad.getString(R.string.retry);
            listener = new LoginRetryClickListener(this);
        }
        mainAbroad.showErrorDialog(title, okText, listener);
    }
}
