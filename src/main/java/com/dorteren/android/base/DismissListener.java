/*
 * Single-method callback interface for a dismissal notification, with no arguments.
 */
package com.dorteren.android.base;

public interface DismissListener {
    void onDimiss();
}
