/*
 * Receives activity results and reports whether they were consumed. Factory.INSTANCE.create()
 * returns a new CallbackManagerImpl on every call, so each caller gets its own manager.
 */
package com.dorteren.android;

import android.content.Intent;

import com.dorteren.android.fragment.CallbackManagerImpl;

public interface GGameCallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public final class Factory {
        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public final GGameCallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
