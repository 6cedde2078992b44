/*
 * Callback that receives LaunchView's touch events; its return value becomes the result of
 * onTouchEvent.
 */
package com.taldario.androidegret;

import android.view.MotionEvent;

public interface TouchListener
{
    public boolean onTouch(MotionEvent event);

}
