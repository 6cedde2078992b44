/*
 * A dialog with no title that holds only a progress bar on a transparent background.
 */
package com.dorteren.android.base

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ProgressBar

/**
 * The spinner shown over an SDK screen while a request runs; it stays until the screen hides it.
 */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        // The title feature has to be dropped before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        // Back and outside taps cannot dismiss it; only dismiss() from code can.
        setCancelable(false)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
