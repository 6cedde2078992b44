/*
 * Serves as the base for fragment screens. On creation it gets a presenter from the subclass and
 * attaches itself to it, then inflates the subclass's layout and calls init once the view exists.
 * It also keeps a loading flag alongside a lazily built dialog and swaps child fragments into a
 * container, using the class name as the tag. Its alert dialogs and toasts check for a live
 * context before showing.
 */
package com.dorteren.android.base

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dorteren.android.DorteRen
import com.dorteren.android.R
import com.dorteren.android.utils.Utilities
import com.dorteren.android.config.AppConfig

abstract class BaseFragment<T : AuroraPresenter> : Fragment(), LoadableView, BackPressListener {
    abstract fun getLayoutId(): Int

    abstract fun providePresenter(): T

    abstract fun init()

    /**
     * Assigned only in onCreate, so any read before onCreate throws because the property is
     * lateinit.
     */
    protected lateinit var presenter: T
        private set

    /**
     * The lazy value is fixed on first access. If context is null at that moment, the cached
     * result stays null and every later dialog call is skipped.
     */
    private val loadingDialog by lazy {
        context?.let { LoadingDialog(it) }
    }

    @JvmName("loadingDialog") private fun getLoadingDialog() = loadingDialog
    /**
     * Set before the UI-thread post, so isLoadingData reflects the request at once, while
     * isShowLoading reflects whether the dialog is actually on screen.
     */
    private var loading: Boolean = false

    /**
     * The fragment most recently passed through setFragment, which the next setFragment call
     * hides.
     */
    private var currentFragment: BaseFragment<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = providePresenter()
        presenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after inflation so subclasses can look up views in init.
        init()
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    open fun showLoading() {
        loading = true
        // The show is posted to the UI thread so callers may start loading from any thread. With
        // no activity, the flag stays true but no dialog appears.
        activity?.runOnUiThread {
            if (getLoadingDialog()?.isShowing != true)
                getLoadingDialog()?.show()
        }
    }

    open fun hideLoading() {
        // Hides this progress bar only if the inflated layout contains it; otherwise the lookup
        // yields null and the line does nothing.
        view?.findViewById<ProgressBar?>(R.id.aurora_fragment_auth_loading)?.visibility = View.GONE
        loading = false
        activity?.runOnUiThread {
            if (getLoadingDialog()?.isShowing == true) {
                getLoadingDialog()?.hide()
                getLoadingDialog()?.dismiss()
            }
        }

    }

    fun isShowLoading(): Boolean {
        return getLoadingDialog()?.isShowing ?: false
    }

    fun isLoadingData(): Boolean {
        return loading
    }

    val isLoadingData: Boolean @JvmName("loadingData") get() = loading

    override fun onDestroy() {
        super.onDestroy()
        // Repeats the cleanup from onDestroyView in case the view was never created or destroyed
        // first.
        hideLoading()
        getLoadingDialog()?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideLoading()
        getLoadingDialog()?.dismiss()
    }

    fun removeFragment(isRightToLeft: Boolean = true) {
        val fm = activity?.supportFragmentManager?.beginTransaction()

        if (isRightToLeft) {
            fm?.setCustomAnimations(R.anim.aurora_sdk_slide_right_to_center, R.anim.aurora_sdk_slide_center_to_left)
        } else {
            fm?.setCustomAnimations(R.anim.aurora_sdk_slide_left_to_center, R.anim.aurora_sdk_slide_center_to_right)
        }

        // With no activity, fm is null and the whole removal is skipped.
        fm?.remove(this)?.commit()
    }

    protected fun setFragment(fragment: BaseFragment<*>, container: Int, isRightToLeft: Boolean = false, animate: Boolean = true) {
        // Because the tag is the class name, each container keeps at most one instance per
        // fragment class. A second instance of the same class only passes its arguments to the
        // existing one.
        val tag = fragment::class.java.name
        val fm = activity?.supportFragmentManager
        val ft = fm?.beginTransaction()
        if (animate) {
            if (isRightToLeft)
                ft?.setCustomAnimations(R.anim.aurora_sdk_slide_right_to_center, R.anim.aurora_sdk_slide_center_to_left)
            else
                ft?.setCustomAnimations(R.anim.aurora_sdk_slide_left_to_center, R.anim.aurora_sdk_slide_center_to_right)

        }
        var localFragment: Fragment? = null
        // The previous fragment is hidden rather than removed, so its state survives and only one
        // fragment is visible at a time.
        if (currentFragment?.isAdded == true) ft?.hide(currentFragment as Fragment)
        localFragment = fm?.findFragmentByTag(tag)

        // Reuse an already added fragment with the same tag instead of adding a new one
        localFragment?.let {
            localFragment.arguments = fragment.arguments ?: localFragment.arguments
            ft?.show(localFragment)
        }

        if (localFragment == null)
            ft?.add(container, fragment, tag)
        // The fragment shown now is the one the next call hides.
        currentFragment = (localFragment ?: fragment) as? BaseFragment<*>
        ft?.commit()
    }

    /**
     * btn1 is the negative button and btn2 the positive one. autoDismissAfter of zero or less,
     * including the default -1, means no timer.
     */
    fun showAskDialog(title: String, desc: String, btn1: String, btn2: String, listenerCancel: DialogInterface.OnClickListener? = null, listenerOK: DialogInterface.OnClickListener? = null, autoDismissAfter: Long = -1) {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(Utilities.fromHtml(title))
            builder.setMessage(Utilities.fromHtml(desc))
            builder.setNegativeButton(btn1, listenerCancel)
            builder.setPositiveButton(btn2, listenerOK)
            val dialog = builder.create()
            dialog.setCancelable(false)
            dialog.window?.attributes?.windowAnimations = R.anim.aurora_sdk_slide_left_to_center
            dialog.show()

            // The dismiss listener removes the pending runnable, so closing the dialog by a button
            // stops the timer from firing later.
            val handler = Handler()
            val autoDismiss = Runnable {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            dialog.setOnDismissListener {
                handler.removeCallbacks(autoDismiss)
            }
            // For example, 3000 closes the dialog after three seconds unless a button closed it
            // first.
            if (autoDismissAfter > 0) handler.postDelayed(autoDismiss, autoDismissAfter)
        }
    }

    /**
     * The listener fires on every dismissal, whether by the OK button, by cancelling, or by the
     * timer, whose default delay comes from AppConfig.
     */
    fun showAutoDialog(title: String, desc: String?, listener: DismissListener? = null, autoDismissAfter: Long = AppConfig.TIMER_CLOSE_DIALOG) {
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(Utilities.fromHtml(title))
            builder.setMessage(Utilities.fromHtml(desc))
            builder.setNegativeButton("OK", null)
            val dialog = builder.create()
            dialog.setCancelable(true)
            dialog.window?.attributes?.windowAnimations = R.anim.aurora_sdk_slide_left_to_center
            context?.let { dialog.show() }

            val handler = Handler()
            val autoDismiss = Runnable {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            dialog.setOnDismissListener {
                handler.removeCallbacks(autoDismiss)
                listener?.onDimiss()
            }
            if (autoDismissAfter > 0) handler.postDelayed(autoDismiss, autoDismissAfter)
        }
    }

    protected fun showToast(message: String?) {
        context?.let {
            activity?.runOnUiThread {
                context?.let {
                    Toast.makeText(it, Utilities.fromHtml(message), Toast.LENGTH_SHORT).show()
                }
            }
        }
        // The log is written even when no toast could be shown.
        DorteRen.showLog("Toast", message)
    }

    protected fun showToast(message: Int) {
        context?.let {
            activity?.runOnUiThread {
                // As above, the fragment may detach before the posted runnable runs.
                context?.let {
                    Toast.makeText(it, Utilities.fromHtml(it.getString(message)), Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Unlike the guarded toast above, getString needs the fragment to be attached, so it
        // throws when called after detachment.
        DorteRen.showLog("Toast", getString(message))
    }
}
