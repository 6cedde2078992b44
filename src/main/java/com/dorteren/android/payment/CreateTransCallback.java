/*
 * Adapts a transaction-creation outcome for the caller's listener: a non-null Transaction goes
 * through with a null error, and otherwise null goes through with the received error.
 */
package com.dorteren.android.payment;

import com.dorteren.android.models.Transaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class CreateTransCallback extends Lambda implements Function2 {
	final Function2<Transaction, Exception, Unit> listener;
	CreateTransCallback(Function2<? super Transaction, ? super Exception, Unit> listener) {
        super(2);
        this.listener = (Function2<Transaction, Exception, Unit>) listener;
    }

	@Override
	public Object invoke(Object transaction, Object error) {
		invoke((Transaction) transaction, (Exception) error);
		return Unit.INSTANCE;
	}

	/**
	 * If both arguments are set, the error is discarded; if both are null, the listener receives
	 * (null, null).
	 */
	public final void invoke(Transaction transaction,  Exception error) {
		if(transaction != null){
			listener.invoke(transaction, null);
		}else{
			listener.invoke(null, error);
		}
	}
}
