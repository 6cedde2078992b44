/*
 * Result listener with cancel, AuroraException error and typed success outcomes.
 */
package com.dorteren.android;

public interface GGameCallback<RESULT> {
    void onCancel();

    void onError(AuroraException gGameException);

    void onSuccess(RESULT result);
}
