/*
 * Wraps a framework or an AndroidX fragment so callers can get its activity and start activities
 * for a result either way. Each constructor fills one field, and the methods use the support field
 * when it is set, else the framework one.
 */
package com.dorteren.android.fragment

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import com.dorteren.android.DorteRenValidate

class FragmentWrapper {
    private var frameworkFragment: Fragment? = null
    private var supportFragment: androidx.fragment.app.Fragment? = null

    constructor(fragment: Fragment) {
        DorteRenValidate.notNull(fragment, "fragment")
        frameworkFragment = fragment
    }

    constructor(fragment: androidx.fragment.app.Fragment) {
        DorteRenValidate.notNull(fragment, "fragment")
        supportFragment = fragment
    }

    fun getActivity(): Activity {
        // The fragment must be attached, since a null activity makes the cast below throw.
        val activity = if (supportFragment != null) supportFragment!!.activity else frameworkFragment!!.activity
        return activity as Activity
    }

    fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (supportFragment != null) {
            supportFragment!!.startActivityForResult(intent, requestCode)
        } else {
            frameworkFragment!!.startActivityForResult(intent, requestCode)
        }
    }
}
