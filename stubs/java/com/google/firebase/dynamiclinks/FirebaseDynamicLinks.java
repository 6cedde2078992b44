package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for Firebase Dynamic Links: the link is the data of the launch intent, if any. */
public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // Any intent data counts as a link, even plain URIs.
        return new Task<>(intent == null || intent.getData() == null ? null : new PendingDynamicLinkData(intent.getData()), null);
    }
}
