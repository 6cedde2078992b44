/*
 * Adapts a charge outcome for the caller's listener: a non-null IAPGameResult goes through with a
 * null error, and otherwise null goes through with the received error.
 */
package com.dorteren.android.payment;

import com.dorteren.android.models.IAPGameResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ChargeToGameCallback extends Lambda implements Function2 {
	final Function2<IAPGameResult, Exception, Unit> listener;
	ChargeToGameCallback(Function2<? super IAPGameResult, ? super Exception, Unit> listener) {
        super(2);
        this.listener = (Function2<IAPGameResult, Exception, Unit>) listener;
    }

	@Override
	public Object invoke(Object result, Object error) {
		invoke((IAPGameResult) result, (Exception) error);
		return Unit.INSTANCE;
	}

	public final void invoke(IAPGameResult result,  Exception error) {
		if(result != null){
			listener.invoke(result, null);
		}else{
			listener.invoke(null, error);
		}
	}
}
