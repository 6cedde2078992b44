/*
 * Adapts a device-sync outcome for the caller's listener: a non-null User goes through with a null
 * error, and otherwise null goes through with the received error.
 */
package com.dorteren.android.account.sync;

import com.dorteren.android.models.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SyncAccountCallback extends Lambda implements Function2 {
	final Function2<User, Exception, Unit> listener;
	SyncAccountCallback(Function2<? super User, ? super Exception, Unit> listener) {
        super(2);
        this.listener = (Function2<User, Exception, Unit>) listener;
    }

	@Override
	public Object invoke(Object user, Object error) {
		invoke((User) user, (Exception) error);
		return Unit.INSTANCE;
	}

	/**
	 * If both arguments are set, the error is discarded; if both are null, the listener receives
	 * (null, null).
	 */
	public final void invoke(User user,  Exception error) {
		if(user != null){
			listener.invoke(user, null);
		}else{
			listener.invoke(null, error);
		}
	}
}
