/*
 * Screen for asking the server to reset a password for an email or phone entry. A submit click
 * validates the field, then a small state machine makes sure the server configuration is loaded
 * before it calls the forgot-password API with the device ID, the configured endpoint, a time
 * string and a hash of these. The state machine is driven by submitState, fetchConfig and
 * processPendingState through the shared currentState and pendingState fields. The login and
 * register links call into the AuthFragment found in the activity container and then remove this
 * fragment.
 */
package com.dorteren.android.ui.forgetpass

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorteren.android.AccountManager
import com.dorteren.android.DorteRen
import com.dorteren.android.GGameActivity
import com.dorteren.android.R
import com.dorteren.android.base.BaseFragment
import com.dorteren.android.common.DeviceInfo
import com.dorteren.android.common.HashUtils
import com.dorteren.android.common.DateTimeHelper
import com.dorteren.android.auth.AuthFragment
import com.dorteren.android.utils.NetworkUtils
import com.dorteren.android.utils.Utilities

class ForgetPassFragment : BaseFragment<ForgotPasswordApi>() {

    /**
     * STATE_INIT and STATE_COMPLETE both mean idle, so submitState accepts a new request in
     * either. STATE_CONFIG and STATE_FORGET_PASS mark a running request.
     */
    val STATE_INIT = 0
    private val STATE_CONFIG = STATE_INIT + 1
    val STATE_FORGET_PASS = STATE_CONFIG + 1
    val STATE_COMPLETE = -1

    var currentState = STATE_INIT
    /**
     * The step to run once configs are available. processPendingState resets it to STATE_INIT
     * after dispatching it.
     */
    private var pendingState = STATE_INIT

    // Queues the requested state; ignored while another request is still running.
    private fun submitState(state: Int) {
        if (currentState != STATE_INIT && currentState != STATE_COMPLETE) return
        pendingState = state
        // With no cached configs, fetchConfig runs first, and its success callback later runs
        // processPendingState to carry out the queued step.
        if (AccountManager.getInstance().configs != null) processPendingState() else fetchConfig()
    }

    private fun processPendingState() {
        // A pendingState of STATE_INIT sets currentState back to idle and takes the hideLoading
        // branch.
        currentState = pendingState
        if (pendingState == STATE_CONFIG) {
            fetchConfig()
        } else if (pendingState == STATE_FORGET_PASS) {
            requestForgotPassword()
        } else {
            hideLoading()
        }
        pendingState = STATE_INIT
    }

    private fun requestForgotPassword() {
        if (context == null) return
        // The same time string is sent as tickCount and also fed into the hash, so both must come
        // from this one call.
        val tickCount: String = DateTimeHelper.getCurrentTimeString()
        val configs = AccountManager.getInstance().configs ?: return
        val email = requireView().findViewById<EditText>(R.id.fragment_forget_pass_ed_email).text.toString()
        presenter.getForgotPassword(
            email,
            DeviceInfo.getDeviceID(context = requireContext()),
            configs.user_LostPassword,
            tickCount,
            HashUtils.getHashCodeForgotPassword(email, tickCount, DorteRen.getAppSecretKey())
        ) { _, error ->
            currentState = STATE_COMPLETE
            // pendingState was already reset to STATE_INIT when this request was dispatched, so
            // this call sets currentState to STATE_INIT and hides the loading indicator.
            processPendingState()
            // The fragment may have been detached while the request ran; getString and the dialogs
            // need a context.
            if (context != null) {
                showToast(error?.message)
                val title = getString(R.string.dorteren_text_title_forget_pass)
                showAutoDialog(title, error?.message)
            }
        }
    }

    private fun fetchConfig() {
        if (context == null) return
        // Without a network, currentState becomes STATE_COMPLETE, so a later submit is accepted
        // again.
        if (!NetworkUtils.isNetworkConnected(requireContext())) {
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }
        val tickCount = DateTimeHelper.getCurrentTimeString()
        presenter.getConfig(
            tickCount,
            HashUtils.getHashCodeConfig(tickCount, DorteRen.getAppKey(), DorteRen.getAppSecretKey())
        ) { inputConfigs, error ->
            currentState = STATE_INIT
            if (inputConfigs != null) {
                currentState = STATE_COMPLETE
                // The configs are cached in AccountManager so that later calls to submitState skip
                // this fetch. They are also saved as the previous config.
                AccountManager.getInstance().configs = inputConfigs
                AccountManager.getInstance().savePreviousConfig(inputConfigs)
                // The cast assumes the host activity is a GGameActivity.
                if (activity != null) (activity as GGameActivity).updateVisibleNews()
                processPendingState()
            } else {
                hideLoading()
                showToast(error?.message)
            }
        }
    }

    companion object Factory {
        fun newInstance(): ForgetPassFragment {
            return ForgetPassFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.aurora_fragment_forget_pass
    }

    override fun init() {
        bindClickListeners()
    }

    private fun bindClickListeners() {
        requireView().findViewById<LinearLayout>(R.id.fragment_forget_pass_ll_input).setOnClickListener { onInputLayoutClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_foget_pass_submit).setOnClickListener { onSubmitClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_forget_pass_tv_login).setOnClickListener { onLoginLinkClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_forget_pass_tv_register).setOnClickListener { onRegisterLinkClick(it) }
        requireView().findViewById<ImageView>(R.id.fragment_foget_pass_iv_back).setOnClickListener { onBackClick(it) }
    }

    private fun onInputLayoutClick(view: View) {
        Utilities.forceHideKeyboard(activity, null)
    }
    private fun onSubmitClick(view: View) {
        // Only a validated entry starts a request; a submit while a request is running is dropped
        // by submitState.
        if (validateForgetPass()) submitState(STATE_FORGET_PASS)
    }
    private fun onLoginLinkClick(view: View) {
        // Get AuthFragment
        val fragment = activity?.supportFragmentManager?.findFragmentById(R.id.activity_ggame_frContainer)
        // Switches the AuthFragment in the container to its login view before this fragment
        // removes itself. The register link works the same way.
        if (fragment is AuthFragment) (fragment as AuthFragment).onChangeLoginClick()
        removeFragment()
    }
    private fun onRegisterLinkClick(view: View) {
        // Get AuthFragment
        val fragment = activity?.supportFragmentManager?.findFragmentById(R.id.activity_ggame_frContainer)
        if (fragment is AuthFragment) (fragment as AuthFragment).onChangeRegisterClick()
        removeFragment()
    }
    private fun onBackClick(view: View) {
        removeFragment()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is AuthFragment) {

        }
        // Get AuthFragment
        val fragment = activity?.supportFragmentManager?.findFragmentById(R.id.activity_ggame_frContainer)
        if (fragment is AuthFragment) {

        }
    }

    /**
     * The first back press only hides a visible loading indicator. A press with no loading shown
     * removes the fragment. Both cases consume the event.
     */
    override fun onBackPressed(): Boolean {
        if (isShowLoading()) {
            hideLoading()
            return true
        }
        removeFragment()
        return true
    }

    override fun providePresenter(): ForgotPasswordApi = ForgotPasswordApi()

    /**
     * Returns false when Utilities.showCheckTextEmpty returns true. Otherwise it builds a local
     * format message and accepts the entry if it is a phone number, an email address, or has an
     * empty message.
     */
    fun validateForgetPass() : Boolean {
        var isValid = true
        var message: CharSequence?
        if (!Utilities.showCheckTextEmpty(activity, requireView().findViewById<EditText>(R.id.fragment_forget_pass_ed_email), getString(R.string.dorteren_text_warning_empty_email_phone))) {
            val email = requireView().findViewById<EditText>(R.id.fragment_forget_pass_ed_email).text.toString()
            // Entries shorter than 6 or longer than 32 characters get the first warning; for
            // example, "abc" (length 3) is flagged.
            message = if (email.length < 6 || email.length > 32) {
                getString(R.string.dorteren_text_warning_invalid_account1)
            } else {
                var result = ""
                for (i in 0 until email.length) {
                    val char = email[i]
                    if (!(('a' <= char && char <= 'z') || ('0' <= char && char <= '9') || char == '.' || char == '@')) {
                        result = getString(R.string.dorteren_text_warning_invalid_account2)
                    }
                }
                result
            }

            // The three checks are OR-ed, so a failed format message is overridden when either
            // Utilities validator accepts the text.
            if (Utilities.validatePhoneNumber(requireView().findViewById<EditText>(R.id.fragment_forget_pass_ed_email).text.toString()) || Utilities.isEmailAddress(requireView().findViewById<EditText>(R.id.fragment_forget_pass_ed_email).text.toString()) || message.isEmpty()) {

            } else {
                showToast(getString(R.string.dorteren_text_email_or_phone))
                isValid = false
            }
        } else {
            isValid = false
        }
        return isValid
    }
}
