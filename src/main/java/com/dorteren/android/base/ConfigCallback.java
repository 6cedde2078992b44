/*
 * Wraps a config listener as a Kotlin two-argument function: the untyped invoke casts the value
 * and error, and the typed invoke passes a non-null Configs with a null error, otherwise null with
 * the received exception.
 */
package com.dorteren.android.base;

import androidx.annotation.Nullable;

import com.dorteren.android.models.Configs;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ConfigCallback extends Lambda implements Function2 {
    final Function2 listener;

    ConfigCallback(Function2 listener) {
        super(2);
        this.listener = listener;
    }

    public Object invoke(Object value, Object error) {
        Configs config = (Configs) value;
        Exception exception = (Exception)error;
        this.invoke(config, exception);
        return Unit.INSTANCE;
    }

    public final void invoke(Configs config, @Nullable Exception exception) {
        // An error paired with a config is discarded.
        if (config != null) {
           listener.invoke(config, null);
        } else {
           listener.invoke(null, exception);
        }
    }
}
