/*
 * Lets callers launch an activity for a result through any host activity.
 */
package com.dorteren.android;

import android.app.Activity;
import android.content.Intent;

public interface DorteRenStartActivityDelegate {
    Activity getActivityContext();

    void startActivityForResult(Intent intent, int requestCode);
}
