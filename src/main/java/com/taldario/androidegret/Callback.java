/*
 * Generic result callback: an int status code plus a typed payload.
 */
package com.taldario.androidegret;

public interface Callback<E> {
    void callback(int resultCode, E result);
}
