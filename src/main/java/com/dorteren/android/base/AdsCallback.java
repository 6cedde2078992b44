/*
 * Adapts an ads listener to the Kotlin two-argument function type: the untyped invoke casts the
 * result and error, then the typed invoke makes exactly one listener call.
 */
package com.dorteren.android.base;

import androidx.annotation.Nullable;

import com.dorteren.android.models.AdsAurora;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

final class AdsCallback extends Lambda implements Function2 {
    final Function2 listener;
    AdsCallback(Function2 listener) {
        super(2);
        this.listener = listener;
    }

    public Object invoke(Object value, Object error) {
        ArrayList listOfAds = (ArrayList) value;
        Exception exception = (Exception)error;
        invoke( (ArrayList<AdsAurora>)listOfAds, exception);
        return Unit.INSTANCE;
    }

    public final void invoke(ArrayList<AdsAurora> ads, @Nullable Exception exception) {

        // A non-null list wins, and any exception that arrives alongside it is dropped; otherwise
        // null is passed with the received exception.
        if (ads != null) {
            listener.invoke(ads, null);
        } else {
            listener.invoke(null, exception);
        }

    }
}
