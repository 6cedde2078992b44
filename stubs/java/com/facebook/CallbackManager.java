package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's callback manager: it takes the result of the sign-in screen that
 * LoginManager started and hands it to the callback registered with it.
 */
public interface CallbackManager {
    int LOGIN_REQUEST_CODE = 64206;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * In the Facebook SDK, login callbacks are registered through LoginManager.registerCallback
     * together with the manager; this stub's manager keeps the single callback itself, and a later
     * registration replaces it.
     */
    void registerCallback(FacebookCallback<LoginResult> callback);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                private FacebookCallback<LoginResult> callback;

                @Override
                public void registerCallback(FacebookCallback<LoginResult> callback) {
                    this.callback = callback;
                }

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
                        return false;
                    }
                    if (resultCode != Activity.RESULT_OK) {
                        callback.onCancel();
                    } else if (data == null || data.getStringExtra("token") == null) {
                        callback.onError(new FacebookException("No access token"));
                    } else {
                        callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), data.getStringExtra("id"))));
                    }
                    return true;
                }
            };
        }
    }
}
