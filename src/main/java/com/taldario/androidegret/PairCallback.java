/*
 * Two-argument callback with the same shape as PairAction, taking two generic values and returning
 * nothing.
 */
package com.taldario.androidegret;

interface PairCallback<E, T> {
	void call(E a, T b);

}
