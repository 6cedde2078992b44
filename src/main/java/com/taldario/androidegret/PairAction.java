/*
 * Two-argument action over two generic types, returning nothing.
 */
package com.taldario.androidegret;

interface PairAction<E, T> {
	void call(E a, T b);

}
