/*
 * Callback contract for back presses, returning a boolean to the caller.
 */
package com.dorteren.android.base;

public interface BackPressListener {
    boolean onBackPressed();
}
