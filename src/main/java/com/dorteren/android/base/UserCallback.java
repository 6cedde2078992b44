/*
 * Turns a User lookup result into a single listener call: the untyped invoke casts its arguments,
 * and the typed invoke delivers the user with a null error when present, otherwise null and the
 * exception.
 */
package com.dorteren.android.base;

import androidx.annotation.Nullable;

import com.dorteren.android.models.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class UserCallback extends Lambda implements Function2 {
    final Function2 listener;

    UserCallback(Function2 listener) {
        super(2);
        this.listener = listener;
    }

    public Object invoke(Object value, Object exception) {
        User user = (User) value;
        Exception error = (Exception)exception;
        this.invoke(user, error);
        return Unit.INSTANCE;
    }

    public final void invoke(User user, @Nullable Exception exception) {
        // A user returned together with an error hides the error.
        if (user != null) {
            this.listener.invoke(user, null);
        } else {
            this.listener.invoke(null, exception);
        }
    }
}
