/*
 * Adapts a package-list outcome for the caller's listener: a non-null list goes through with a
 * null error, and otherwise null goes through with the received error.
 */
package com.dorteren.android.payment;

import com.dorteren.android.models.Package;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class ListPackageCallback extends Lambda implements Function2{
	final Function2<List<Package>, Exception, Unit> listener;
	ListPackageCallback(Function2<? super List<Package>, ? super Exception, Unit> listener) {
        super(2);
        this.listener = (Function2<List<Package>, Exception, Unit>) listener;
    }

	@Override
	public Object invoke(Object list, Object error) {
		// This cast to List<Package> is unchecked, so the element types are not verified here. A
		// wrong element type only fails later, when an element is read.
		invoke((List<Package>) list, (Exception) error);
		return Unit.INSTANCE;
	}

	public final void invoke(List<Package> list,  Exception error) {
		if(list != null){
			listener.invoke(list, null);
		}else{
			listener.invoke(null, error);
		}
	}
}
