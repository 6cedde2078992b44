package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import stubs.signin.SignInActivity;

/** Stand-in for the Google Sign-In client: its sign-in intent opens the stand-in sign-in screen. */
public final class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class).putExtra("provider", "google");
    }

    /**
     * Does nothing; the real sign-out clears the signed-in account asynchronously.
     */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
