/*
 * Catches the finger-up over the start or end drawable of the text field and reports which side
 * was tapped. Every other event goes to normal EditText handling.
 */
package com.dorteren.android.customviews

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText whose start or end drawable is a button: a tap on it, within the drawable widened by
 * the action padding, goes to the listener instead of the text.
 */
class EditViewClickDrawable(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    interface DrawableClickListener {
        enum class DrawablePosition { LEFT, RIGHT }

        fun onClick(target: DrawablePosition)
    }

    private var listener: DrawableClickListener? = null
    /**
     * Its left widens the end hit zone inward and its right widens the start hit zone; top and
     * bottom are not used.
     */
    private var actionPadding = Rect()

    fun setPaddingActionDrawable(padding: Rect) {
        actionPadding = padding
    }

    fun setDrawableClickListener(listener: DrawableClickListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clickListener = listener
        // Only ACTION_UP is caught, so down and move still reach the EditText. With no listener
        // nothing is caught.
        if (clickListener != null && event.action == MotionEvent.ACTION_UP) {
            val drawables = compoundDrawables
            // Index 2 is the end drawable. Example: width 500, totalPaddingRight 60 and
            // actionPadding.left 20 send taps at x 420 or more to RIGHT.
            if (drawables[2] != null && event.x >= width - totalPaddingRight - actionPadding.left) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT)
                // Returning true keeps this up event from reaching the EditText.
                return true
            }
            // Index 0 is the start drawable. It is checked after the end one, so where the zones
            // overlap RIGHT wins.
            if (drawables[0] != null && event.x <= totalPaddingLeft + actionPadding.right) {
                clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT)
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
