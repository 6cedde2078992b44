package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/** Stand-in for Google Sign-In: reads the account from the sign-in screen's result. */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Every result without an id is reported as a cancel, whatever went wrong.
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(12501, "Sign in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("token")), null);
    }
}
