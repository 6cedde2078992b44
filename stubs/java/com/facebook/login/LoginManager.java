package com.facebook.login;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import stubs.signin.SignInActivity;

/** Stand-in for the Facebook login manager: opens the stand-in sign-in screen from a fragment. */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(callback);
    }

    /**
     * The permissions are ignored; the real manager asks the user to grant them.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(fragment.requireContext(), SignInActivity.class).putExtra("provider", "facebook");
        fragment.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }
}
