/*
 * Builds alpha fade animations for a View: flashAnimation attaches an endless fade-out/fade-in
 * loop, and showAndHiddenAnimation fades a view in or out once. When a one-shot fade ends at alpha
 * 0, the view is set GONE. Neither method keeps state of its own; each acts only on the view
 * passed in.
 */
package com.taldario.androidegret;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class AnimationUtils
{

    /**
     * Fades from 1 to 0 over duration ms, then REVERSE plays it back from 0 to 1, forever. With
     * 500 ms, one full blink takes 1000 ms. The animation is attached with setAnimation and never
     * started explicitly.
     */
    public static void flashAnimation(View target, long duration)
    {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        target.setAnimation(animation);
    }

    public enum VisibilityState {
        STATE_SHOW,
        STATE_HIDDEN;
    }

    /**
     * lastVisibility is the state to move to. STATE_SHOW fades 0 to 1, and STATE_HIDDEN fades 1 to
     * 0. A null value falls to the else branch, a 0 to 0 fade that still ends with the view GONE.
     */
    public static void showAndHiddenAnimation(final View target, final VisibilityState lastVisibility, final long duration)
    {
        float fromAlpha = 0;
        float targetAlpha = 0;

        if (VisibilityState.STATE_SHOW == lastVisibility)
        {
            target.setVisibility(View.VISIBLE);
            fromAlpha = 0.0f;
            targetAlpha = 1.0f;
        }
        else if (VisibilityState.STATE_HIDDEN == lastVisibility)
        {
            target.setVisibility(View.INVISIBLE);
            fromAlpha = 1.0f;
            targetAlpha = 0.0f;
        }
        else
        {
            fromAlpha = 0.0f;
            targetAlpha = 0.0f;
        }

        // Copied into a final local so the listener can test it when the fade ends.
        final float endAlpha = targetAlpha;

        final AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, targetAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // fillAfter holds the end alpha only until this clearAnimation, so from here the
                // view's own visibility decides what shows.
                target.clearAnimation();
                if (endAlpha == 0)
                {
                    target.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        target.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }
}
