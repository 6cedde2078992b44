/*
 * Base activity for screens that own one presenter, one content layout and a fragment container.
 * onCreate makes the window fullscreen and untitled, gets the presenter, sets layoutId() as
 * content and builds loadingDialog, and only then calls init(), so init can use views and
 * loadingDialog. setFragment hides the current fragment, then shows an earlier instance found by
 * its class-name tag or adds the new one. Ask dialogs use their own timer, while auto dialogs go
 * in the shared dialog field and are closed by _handler and _runnable, which onDestroy cancels.
 */
package com.dorteren.android.base

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dorteren.android.DorteRen
import com.dorteren.android.R
import com.dorteren.android.utils.Utilities
import com.dorteren.android.config.AppConfig

abstract class BaseActivity<T : AuroraPresenter> : AppCompatActivity() {
    protected var currentFragment: BaseFragment<*>? = null
    private var dialog: AlertDialog? = null
    lateinit var loadingDialog: LoadingDialog
    private lateinit var presenter: T

    /**
     * _runnable reads the dialog field when it runs, not when it is posted, so it dismisses
     * whichever dialog is stored at that moment.
     */
    var _handler: Handler = Handler()

    val _runnable = Runnable {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * The fragment is added without a tag and is not put in currentFragment, so setFragment's tag
     * lookup will not find it later.
     */
    fun addFragmentToActivity(manager: FragmentManager, fragment: Fragment, frameId: Int) {
        manager.beginTransaction().apply {
            add(frameId, fragment)
        }.commit()
    }

    fun getDialog(): AlertDialog? {
        return dialog
    }

    abstract fun init()

    abstract fun layoutId(): Int

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // requestWindowFeature must come before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        presenter = providePresenter()

        setContentView(layoutId())
        loadingDialog = LoadingDialog(this)
        init()

        // Tapping this button more than six times turns on debug mode
        findViewById<Button>(R.id.btn_enableCheat)?.setOnClickListener {
            // The counter lives on Utilities rather than this instance, so taps on every activity
            // add up, and every tap from the seventh on calls setIsDebugEnabled(true).
            Utilities.counter++
            if (Utilities.counter > 6) {
                DorteRen.setIsDebugEnabled(true)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        if (_handler != null) {
            // Removing the pending auto-dismiss keeps _runnable from running after the activity is
            // gone.
            _handler!!.removeCallbacks(_runnable)
        }
    }

    abstract fun providePresenter(): T

    fun removeCurrentFragment() {
        val manager = supportFragmentManager

        // This only removes the fragment, and currentFragment still refers to it afterwards.
        currentFragment?.let {
            manager.beginTransaction().apply {
                remove(it)
            }.commit()
        }
    }

    fun setDialog(mDialog: AlertDialog?) {
        dialog = mDialog
    }

    open fun setFragment(
        fragment: BaseFragment<*>, reverseAnimation: Boolean = false, withAnimation: Boolean = true
    ) {
        setFragment(fragment, R.id.container, reverseAnimation, withAnimation)
    }

    protected fun setFragment(
        fragment: BaseFragment<*>, layoutId: Int, reverseAnimation: Boolean = false, withAnimation: Boolean = true
    ) {
        // The tag is the fully qualified class name, so only one instance per fragment class is
        // kept and a later call with the same class reuses it.
        val name = fragment.javaClass.name
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()

        // The first fragment appears without animation, and reverseAnimation only chooses which
        // pair of slide resources is used.
        if (withAnimation && currentFragment != null) {
            if (reverseAnimation) {
                transaction.setCustomAnimations(
                    R.anim.aurora_sdk_slide_right_to_center,
                    R.anim.aurora_sdk_slide_center_to_left
                )
            } else {
                transaction.setCustomAnimations(
                    R.anim.aurora_sdk_slide_left_to_center,
                    R.anim.aurora_sdk_slide_center_to_right
                )
            }
        }

        var isNewFragment: Fragment? = null
        currentFragment?.let {
            if (it.isAdded) {
                transaction.hide(it)
            }
        }
        val oldFrag = manager.findFragmentByTag(name)
        if (oldFrag != null) {
            // The passed fragment's arguments replace the old ones only if they are non-null, and
            // the passed instance itself is discarded.
            oldFrag.arguments = fragment.arguments ?: oldFrag.arguments

            // If the found fragment is not a BaseFragment, currentFragment becomes null even
            // though that fragment is shown.
            currentFragment = oldFrag as? BaseFragment<*>

            transaction.show(oldFrag)
            isNewFragment = oldFrag
        }
        // Despite its name, isNewFragment holds the reused fragment, so null here means nothing
        // was found and the fragment must be added.
        if (isNewFragment == null) {
            currentFragment = fragment
            transaction.add(layoutId, fragment, name)
        }

        transaction.commit()
    }

    fun showAskDialog(
        title: String,
        desc: String,
        btn1: String,
        btn2: String,
        discloser1: DialogInterface.OnClickListener? = null,
        discloser2: DialogInterface.OnClickListener? = null,
        timerout: Long = -1
    ) {
        // btn1 is the negative button and btn2 the positive one, and since the dialog cannot be
        // cancelled, it closes only by a button or the timer.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(Utilities.fromHtml(title))
        builder.setMessage(Utilities.fromHtml(desc))

        builder.setNegativeButton(btn1, discloser1)
        builder.setPositiveButton(btn2, discloser2)

        val alert: AlertDialog = builder.create()
        alert.setCancelable(false)
        alert.window?.attributes?.windowAnimations = R.anim.aurora_sdk_slide_left_to_center
        alert.show()

        // Each ask dialog gets its own handler, and the dismiss listener removes its callback, so
        // a timerout of zero or less, including the default -1, never auto-closes.
        val handler = Handler()
        val runnable = Runnable {
            if (alert.isShowing)
                alert.dismiss()
        }
        alert.setOnDismissListener {
            handler.removeCallbacks(runnable)
        }


        if (timerout > 0) {
            handler.postDelayed(runnable, timerout)
        }

    }

    fun showAutoDialog(
        title: String,
        desc: String,
        v: DismissListener? = null,
        timerout: Long = AppConfig.TIMER_CLOSE_DIALOG
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(Utilities.fromHtml(title))
        builder.setMessage(Utilities.fromHtml(desc))
        val closeText = getString(R.string.dorteren_text_close)
        builder.setNegativeButton(closeText, null)
        // The previous dialog reference is overwritten without being dismissed.
        setDialog(builder.create())
        dialog?.setCancelable(true)
        dialog?.window?.attributes?.windowAnimations = R.anim.aurora_sdk_slide_left_to_center
        dialog?.show()

        if (_handler == null)
            _handler = Handler()

        dialog?.setOnDismissListener(DialogInterface.OnDismissListener {
            if (_handler != null) {
                _handler!!.removeCallbacks(_runnable)
            }

            v?.onDimiss()
        })

        // postDelayed takes milliseconds, so a timerout of 3000 closes the dialog after three
        // seconds unless it is dismissed earlier.
        if (timerout > 0) {
            _handler.postDelayed(_runnable, timerout)
        }
    }

    protected fun showToast(message: Int) {
        // runOnUiThread lets callers on background threads show toasts.
        runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
    }

    protected fun showToast(message: String) {
        runOnUiThread { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
    }

}
