/*
 * Checked exception built from a numeric code and a message that must be non-null; the message
 * becomes the exception's message.
 */
package com.dorteren.android.concurrent;

import kotlin.jvm.internal.Intrinsics;

public final class AppException extends Exception {
    public AppException(int code, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
