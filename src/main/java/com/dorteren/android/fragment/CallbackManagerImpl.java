/*
 * Implements GGameCallbackManager by declining every activity result.
 */
package com.dorteren.android.fragment;

import android.content.Intent;

import com.dorteren.android.GGameCallbackManager;

/**
 * The manager that GGameCallbackManager.Factory hands out. No SDK screen starts an activity through
 * it, so no result is its own and each is left to the caller.
 */
public final class CallbackManagerImpl implements GGameCallbackManager {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }
}
