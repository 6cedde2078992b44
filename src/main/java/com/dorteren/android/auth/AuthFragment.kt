/*
 * Hosts the sign-in screen, with login and register tabs in a pager and a child container for
 * forgot-password and account-sync screens, and reports each outcome to the host activity through
 * an AccountEventListener. On start it picks one step from the request: a logout, a silent check
 * of a stored access token, or a plain config load. Those steps are driven by two ints:
 * currentState is the step now running and nextState is the one waiting. advanceState only starts
 * a step when nothing is running, loads the config first if none is cached, and handleState then
 * runs the waiting step. Login, register and sync results either go to a payment screen or are
 * forwarded to the listener.
 */
package com.dorteren.android.auth

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dorteren.android.AccountManager
import com.dorteren.android.DorteRen
import com.dorteren.android.GGameActivity
import com.dorteren.android.ParamsIAP
import com.dorteren.android.R
import com.dorteren.android.Request
import com.dorteren.android.base.BackPressListener
import com.dorteren.android.base.BaseFragment
import com.dorteren.android.common.DateTimeHelper
import com.dorteren.android.common.DeviceInfo
import com.dorteren.android.common.HashUtils
import com.dorteren.android.models.User
import com.dorteren.android.ui.forgetpass.ForgetPassFragment
import com.dorteren.android.ui.login.LoginFragment
import com.dorteren.android.ui.login.LoginListener
import com.dorteren.android.account.register.RegisterFragment
import com.dorteren.android.account.sync.SyncAccountFragment
import com.dorteren.android.callback.AccountEventListener
import com.dorteren.android.payment.PaymentFragment
import com.dorteren.android.utils.NetworkUtils
import com.dorteren.android.utils.Utilities
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject

class AuthFragment : BaseFragment<LoginApi>(), LoginListener {

    private lateinit var authAdapter: LoginPagerAdapter
    /**
     * Set by newInstance before the fragment is attached; its action and isForceShowLogin flag
     * choose the start-up step, and a ParamsIAP in paramsData decides whether a payment follows
     * sign-in.
     */
    var request: Request? = null
    /**
     * Null unless the host activity is a GGameActivity (see onAttach); every report then goes
     * through safe calls and is silently dropped.
     */
    private var authListener: AccountEventListener? = null
    /**
     * Token used for verify and logout; when empty, init and handleState fill it from the stored
     * AccountManager user.
     */
    var accessTokenCustom: String? = null
        private set
    val STATE_INIT = 0
    /**
     * Public so a caller can set it before init runs, which reads it once to choose the first
     * visible screen and again in verifyAccessToken to route the result.
     */
    var focusFragment = FOCUS_LOGIN
    val STATE_COMPLETE = -1
    private val stateConfig = 1
    /**
     * Values: STATE_INIT 0, STATE_COMPLETE -1, stateConfig 1, STATE_VERIFY 2, STATE_LOGOUT 3.
     */
    val STATE_VERIFY = stateConfig + 1
    val STATE_LOGOUT = STATE_VERIFY + 1

    /**
     * currentState is the step in progress; only STATE_INIT or STATE_COMPLETE lets advanceState
     * start another. nextState is the step that handleState will run once a config is available.
     */
    private var currentState = STATE_INIT
    var nextState = STATE_INIT

    /**
     * Lets outside code set the running step directly, for example back to STATE_INIT so the
     * advanceState gate opens again.
     */
    fun setCurrentState(currentState: Int) {
        this.currentState = currentState
    }

    // Runs the pending step (config, token check or logout) and clears it.
    private fun handleState() {
        // Copying nextState here marks the step as running, so advanceState refuses new work until
        // a callback moves currentState back to STATE_INIT or STATE_COMPLETE. Example: nextState 2
        // becomes currentState 2 and the token is verified.
        currentState = nextState
        if (currentState == stateConfig) {
            fetchConfig()
        } else if (currentState == STATE_VERIFY) {
            if (Utilities.isStringNullOrEmpty(accessTokenCustom)) {
                val user = AccountManager.getInstance().user
                if (user != null && user.accessToken != null) {
                    accessTokenCustom = user.accessToken
                }
            }
            if (!Utilities.isStringNullOrEmpty(accessTokenCustom)) {
                verifyAccessToken(accessTokenCustom!!)
            } else {
                // With no token there is nothing to verify, so the login form is shown straight
                // away.
                val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
                auth!!.visibility = View.VISIBLE
                hideLoading()
            }
        } else if (currentState == STATE_LOGOUT) {
            if (Utilities.isStringNullOrEmpty(accessTokenCustom)) {
                val user = AccountManager.getInstance().user
                if (user != null && user.accessToken != null) {
                    accessTokenCustom = user.accessToken
                }
            }
            if (!Utilities.isStringNullOrEmpty(accessTokenCustom)) {
                performLogout(accessTokenCustom!!)
            } else {
                // No token to revoke is treated as already logged out, so success is reported
                // without a network call.
                val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
                auth!!.visibility = View.VISIBLE
                authListener?.onLogoutSuccess()
            }
        } else {
            // Reached for STATE_INIT, which is the plain config load from resolveInitialState: the
            // form is shown and currentState goes back to STATE_INIT.
            val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
            auth!!.visibility = View.VISIBLE
            hideLoading()
        }
        // Cleared so that a later config load does not run the same step a second time.
        nextState = STATE_INIT
    }

    override fun providePresenter(): LoginApi {
        return LoginApi()
    }

    override fun getLayoutId(): Int {
        return R.layout.aurora_fragment_auth
    }

    /**
     * Wires the tabs to the pager, hides the auth layout until a start-up step decides what to
     * show, then opens the screen named by focusFragment. Network callbacks from
     * resolveInitialState arrive after this method returns.
     */
    override fun init() {
        if (Utilities.isStringNullOrEmpty(accessTokenCustom)) {
            val user = AccountManager.getInstance().user
            if (user != null && user.accessToken != null) {
                accessTokenCustom = user.accessToken
            }
        }

        // Enables the popup flag here; handleLoginResult turns it off again after a silent login
        // succeeds.
        DorteRen.setShowPopup(true)
        authAdapter = LoginPagerAdapter(childFragmentManager)
        view?.findViewById<TabLayout>(R.id.fragment_auth_tlAuth)!!.setupWithViewPager(view?.findViewById(R.id.fragment_auth_vpAuth))
        view?.findViewById<ViewPager>(R.id.fragment_auth_vpAuth)!!.adapter = authAdapter
        authAdapter.notifyDataSetChanged()
        val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
        // INVISIBLE keeps the layout measured but hidden, so the form does not flash while a token
        // check or logout may still finish the flow.
        auth!!.visibility = View.INVISIBLE
        resolveInitialState()
        if (focusFragment == FOCUS_REGISTER) {
            onChangeRegisterClick()
        } else if (focusFragment == FOCUS_FORGET_PASS) {
            onForgotPasswordClick()
        } else if (focusFragment == FOCUS_SYNC_ACCOUNT) {
            val user = AccountManager.getInstance().user
            needSyncAccount(user)
        } else if (focusFragment == FOCUS_PAYMENT) {
            // In payment mode the tabs are hidden because a successful sign-in goes to
            // PaymentFragment instead.
            view?.findViewById<ViewPager>(R.id.fragment_auth_vpAuth)!!.visibility = View.GONE
        }
    }

    /**
     * Shows a yes/no retry dialog. Both listeners report onLogoutFail. One of them retries through
     * advanceState(STATE_LOGOUT), which only runs if currentState is STATE_INIT or STATE_COMPLETE,
     * as the failure paths of performLogout and fetchConfig leave it. The other closes the
     * activity unless login is forced. The accessToken argument is not read here.
     */
    fun logoutFailed(accessToken: String, error: String?) {
        val cancelListener = DialogInterface.OnClickListener { dialog, which ->
            authListener?.onLogoutFail(error)
            advanceState(STATE_LOGOUT)
        }

        val confirmListener = DialogInterface.OnClickListener { dialog, which ->
            authListener?.onLogoutFail(error)
            if (request?.isForceShowLogin == false)
                activity?.finish()
        }
        val title = getString(R.string.dorteren_text_title_logout)
        showAskDialog(
            title,
            "Đăng xuất thất bại.Bạn có muốn thử lại không",
            "Có",
            "Không",
            cancelListener,
            confirmListener
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GGameActivity) {
            authListener = context
        }
    }

    /**
     * Back first closes a visible loading indicator. Otherwise a child shown in
     * fragment_auth_frContainer that implements BackPressListener decides. Any other child
     * consumes the press (true), and with no child the press is not handled (false).
     */
    override fun onBackPressed(): Boolean {
        if (isShowLoading()) {
            hideLoading()
            return true
        }
        val fragment: Fragment? =
            activity?.supportFragmentManager?.findFragmentById(R.id.fragment_auth_frContainer)
        val backPressListener: BackPressListener? = fragment as? BackPressListener
        if (backPressListener == null)
            return fragment != null
        return backPressListener.onBackPressed()
    }

    /**
     * Position 0 is the login tab; fetchConfig also casts adapter item 0 to LoginFragment, so the
     * adapter order must stay login then register.
     */
    override fun onChangeLoginClick() {
        val tlAuth = view?.findViewById<TabLayout>(R.id.fragment_auth_tlAuth)
        tlAuth!!.setScrollPosition(0, 0f, true)
        val vpAuth = view?.findViewById<ViewPager>(R.id.fragment_auth_vpAuth)
        vpAuth!!.currentItem = 0
    }

    /**
     * Hides the loading bar as well, because init calls this while a start-up request may have
     * shown it.
     */
    override fun onChangeRegisterClick() {
        val loading = view?.findViewById<ProgressBar>(R.id.aurora_fragment_auth_loading)
        loading!!.visibility = View.GONE
        val tlAuth = view?.findViewById<TabLayout>(R.id.fragment_auth_tlAuth)
        tlAuth!!.setScrollPosition(1, 0f, true)
        val vpAuth = view?.findViewById<ViewPager>(R.id.fragment_auth_vpAuth)
        vpAuth!!.currentItem = 1
    }

    override fun onForgotPasswordClick() {
        setFragment(ForgetPassFragment.newInstance(), R.id.fragment_auth_frContainer)
    }

    override fun onLoginFail(error: String?) {
        authListener?.onLoginFail(error)
    }

    /**
     * Interface entry point; always takes the two-argument form with needSyncAccount set to true.
     */
    override fun onLoginSuccess(user: User?) {
        onLoginSuccess(user, true)
    }


    /**
     * Saves the user before branching, so the user is stored even when the payment branch then
     * reports a failure. In payment mode (action "sdk-payment" or FOCUS_PAYMENT) this fragment is
     * replaced by PaymentFragment only when a user exists and continueAfterLogin is set; otherwise
     * a generic payment failure is sent even for a valid user.
     */
    fun onLoginSuccess(user: User?, needSyncAccount: Boolean) {

        AccountManager.getInstance().saveUser(user)
        val paramsIAP = request?.paramsData as? ParamsIAP
        if (request?.action == "sdk-payment" || focusFragment == FOCUS_PAYMENT) {
            if (user != null && paramsIAP != null && paramsIAP.continueAfterLogin) {
                removeFragment()
                val paymentFragment = PaymentFragment.newInstance(request!!, user.accessToken)
                setFragment(paymentFragment, R.id.activity_ggame_frContainer)
            } else {
                authListener?.onPaymentFail(getString(R.string.dorteren_text_unknown_error))
            }
        } else {
            if (user != null) {
                authListener?.onLoginSuccess(user)
            } else {
                authListener?.onLoginFail(getString(R.string.dorteren_text_unknown_error))
            }
        }
    }

    override fun onRegisterFail(error: String?) {
        authListener?.onRegisterAccountFail(error)
    }

    /**
     * Same payment routing as onLoginSuccess, but it does not save the user and reports register
     * events instead of login events.
     */
    override fun onRegisterSuccess(user: User?) {
        val paramsIAP = request?.paramsData as? ParamsIAP
        if (request?.action == "sdk-payment" || focusFragment == FOCUS_PAYMENT) {
            if (user != null && paramsIAP != null && paramsIAP.continueAfterLogin) {
                removeFragment()
                val paymentFragment = PaymentFragment.newInstance(request!!, user.accessToken)
                setFragment(paymentFragment, R.id.activity_ggame_frContainer)
            } else {
                authListener?.onPaymentFail(getString(R.string.dorteren_text_unknown_error))
            }
        } else {
            if (user != null) {
                authListener?.onRegisterAccountSuccess(user)
            } else {
                authListener?.onRegisterAccountFail(getString(R.string.dorteren_text_unknown_error))
            }
        }
    }

    /**
     * Makes the auth layout visible first, since it may still be INVISIBLE from init or
     * verifyAccessToken. Outside payment mode it opens SyncAccountFragment in the child container
     * and also tells the listener that sync is needed.
     */
    override fun needSyncAccount(user: User?) {
        val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
        auth!!.visibility = View.VISIBLE
        val paramsIAP = request?.paramsData as? ParamsIAP
        if (request?.action == "sdk-payment" || focusFragment == FOCUS_PAYMENT) {
            if (user != null && paramsIAP != null && paramsIAP.continueAfterLogin) {
                removeFragment()
                val paymentFragment = PaymentFragment.newInstance(request!!, user.accessToken)
                setFragment(paymentFragment, R.id.activity_ggame_frContainer)
            } else {
                authListener?.onPaymentFail(getString(R.string.dorteren_text_unknown_error))
            }
        } else {
            if (user != null) {
                setFragment(SyncAccountFragment.newInstance(user), R.id.fragment_auth_frContainer)
                authListener?.needSyncAccount(user)
            } else {
                authListener?.onSyncAccountFail(getString(R.string.dorteren_text_unknown_error))
            }
        }
    }


    override fun onSyncCancel() {
        // Passes the stored user, not one from the sync screen, so the listener gets whatever
        // AccountManager holds at cancel time.
        authListener?.onSyncCancel(AccountManager.getInstance().user)
    }

    override fun onSyncSuccess(user: User?) {
        onSyncSuccess(user, true)
    }

    /**
     * Saves the user and then follows the same payment routing as onLoginSuccess; outside payment
     * mode it reports sync success, or sync failure for a null user.
     */
    fun onSyncSuccess(user: User?, needUpdateUI: Boolean) {
        AccountManager.getInstance().saveUser(user)
        val paramsIAP = request?.paramsData as? ParamsIAP
        if (request?.action == "sdk-payment" || focusFragment == FOCUS_PAYMENT) {
            if (user != null && paramsIAP != null && paramsIAP.continueAfterLogin) {
                removeFragment()
                val paymentFragment = PaymentFragment.newInstance(request!!, user.accessToken)
                setFragment(paymentFragment, R.id.activity_ggame_frContainer)
            } else {
                authListener?.onPaymentFail(getString(R.string.dorteren_text_unknown_error))
            }
        } else {
            if (user != null) {
                authListener?.onSyncAccountSuccess(user)
            } else {
                authListener?.onSyncAccountFail(getString(R.string.dorteren_text_unknown_error))
            }
        }
    }


    /**
     * Handles the outcome of the silent token check. A user who is not synced (isSyn 0) while
     * quick play is on is sent to sync. Otherwise success is reported only when isForceShowLogin
     * is exactly false; a null request or forced login leaves the login form open and reports
     * nothing.
     */
    private fun handleLoginResult(user: User?, error: String?) {
        val vpAuth = view?.findViewById<ViewPager>(R.id.fragment_auth_vpAuth)
        vpAuth!!.visibility = View.VISIBLE
        if (user != null) {
            if (user.isSyn == 0 && AccountManager.getInstance().statusQuickPlay) {
                needSyncAccount(user)
            } else {
                if (request?.isForceShowLogin == false) {
                    DorteRen.setShowPopup(false)
                    onLoginSuccess(user, false)
                }
            }
        } else {
            val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
            auth!!.visibility = View.VISIBLE
            onLoginFail(error)
        }
    }


    /**
     * Unlike handleLoginResult, any user with isSyn 0 goes back to sync without checking
     * quick-play status, and success uses the one-argument onLoginSuccess.
     */
    private fun handleSyncResult(user: User?, error: String?) {
        if (user != null) {
            if (user.isSyn == 0) {
                needSyncAccount(user)
            } else {
                onLoginSuccess(user)
            }
        } else {
            onLoginFail(error)
        }
    }

    /**
     * Does nothing without a context. The request is signed with a hash of the current time
     * string, app key and secret key, and the same time value is sent, so both must come from the
     * single getCurrentTimeString call.
     */
    private fun fetchConfig() {
        if (context != null) {
            if (NetworkUtils.isNetworkConnected(context!!)) {
                showLoading()
                val time = DateTimeHelper.getCurrentTimeString()
                val hashCode =
                    HashUtils.getHashCodeConfig(
                        time,
                        DorteRen.appKey,
                        DorteRen.appSecretKey
                    )
                presenter.getConfig(time, hashCode) { config, error ->
                    hideLoading()
                    // Reset first so that a failed load leaves the gate open; it only moves to
                    // STATE_COMPLETE on success.
                    currentState = STATE_INIT
                    if (config != null) {
                        currentState = STATE_COMPLETE
                        AccountManager.getInstance().configs = config
                        // Stores the config both as the live value, which advanceState checks, and
                        // as the saved copy.
                        AccountManager.getInstance().savePreviousConfig(config)
                        val activity = activity
                        activity?.let {
                            val activityGGame = it as GGameActivity
                            activityGGame.updateVisibleNews()
                        }
                        (authAdapter.getItem(0) as LoginFragment).updateViewLogin()
                        (authAdapter.getItem(1) as RegisterFragment).updateFieldsVisibility()
                        // Runs whatever step advanceState left pending; for a plain start-up load
                        // nextState is STATE_INIT and only the form is shown.
                        handleState()
                    } else {
                        val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
                        auth?.visibility = View.VISIBLE
                        // A failed load drops a pending token check so it is not run later on its
                        // own. A pending logout stays in nextState and gets the retry dialog.
                        if (nextState == STATE_VERIFY) {
                            nextState = STATE_INIT
                        }
                        hideLoading()
                        if (nextState == STATE_LOGOUT && accessTokenCustom != null) {
                            logoutFailed(accessTokenCustom!!, error?.message)
                        } else {
                            authListener?.onLoginFail(error?.message)
                        }
                    }
                }
            } else {
                // Offline with a pending logout opens the retry dialog; the toast and layout
                // changes below still run after it.
                if (nextState == STATE_LOGOUT && accessTokenCustom != null) {
                    logoutFailed(
                        accessTokenCustom!!,
                        getString(R.string.dorteren_text_no_network)
                    )
                }
                val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
                auth!!.visibility = View.VISIBLE
                if (nextState == STATE_VERIFY) {
                    nextState = STATE_INIT
                }
                // Marks the step finished even though no config was loaded, so a later
                // advanceState can try again.
                currentState = STATE_COMPLETE
                showToast(getString(R.string.dorteren_text_no_network))
            }
        }
    }

    // Logout request, silent token check, or plain config load.
    private fun resolveInitialState() {
        val nextAction = when {
            request?.action == "sdk-logout" -> STATE_LOGOUT
            request?.isForceShowLogin == false -> STATE_VERIFY
            else -> {
                fetchConfig()
                return
            }
        }

        advanceState(nextAction)
    }

    /**
     * Requires a cached config because the logout endpoint comes from configs.user_Logout. The
     * hash covers the token, time and secret key, and the same time value is sent.
     */
    private fun performLogout(accessToken: String) {
        if (context != null) {
            if (NetworkUtils.isNetworkConnected(context!!)) {
                showLoading()
                val currentTime = DateTimeHelper.getCurrentTimeString()
                val configs = AccountManager.getInstance().configs
                if (configs != null) {
                    val deviceID = DeviceInfo.getDeviceID(context!!)
                    val hashcode = HashUtils
                        .getHashCodeLogout(accessToken, currentTime, DorteRen.appSecretKey)
                    presenter.logout(
                        accessToken,
                        deviceID,
                        configs.user_Logout,
                        currentTime,
                        hashcode
                    ) { result, error ->
                        val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
                        auth!!.visibility = View.VISIBLE
                        hideLoading()
                        // Failure leaves currentState at STATE_INIT so the retry button can pass
                        // the advanceState gate; success marks it STATE_COMPLETE.
                        currentState = STATE_INIT
                        if (result) {
                            currentState = STATE_COMPLETE
                            authListener?.onLogoutSuccess()
                        } else {
                            logoutFailed(accessToken, error?.message)
                        }
                    }
                }
            } else {
                // Offline shows the retry dialog at once. currentState is set to STATE_COMPLETE
                // below, before any button can be tapped, so a retry is still allowed.
                logoutFailed(
                    accessToken,
                    getString(R.string.dorteren_text_no_network)
                )
                val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
                auth!!.visibility = View.VISIBLE
                currentState = STATE_COMPLETE
                showToast(getString(R.string.dorteren_text_no_network))
            }
        }
    }

    // Only starts a new step when no other one is running.
    private fun advanceState(action: Int) {
        // A call made while another step is running is ignored, not queued. With a cached config
        // the step runs now; otherwise fetchConfig runs and, on success, calls handleState to run
        // the saved nextState.
        if (currentState == STATE_INIT || currentState == STATE_COMPLETE) {
            nextState = action
            if (AccountManager.getInstance().configs != null) {
                handleState()
            } else {
                fetchConfig()
            }
        }
    }

    /**
     * Hides the auth layout while the token is checked, logs analytics events for the attempt and
     * its result, and routes the result by focusFragment.
     */
    private fun verifyAccessToken(token: String) {
        if (context != null) {
            Utilities.trackEventCount(context, getString(R.string.dorteren_event_verify_token), null)
        }
        context?.let {
            val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
            auth!!.visibility = View.INVISIBLE
            if (NetworkUtils.isNetworkConnected(it)) {
                val deviceID = DeviceInfo.getDeviceID(it)
                presenter.getUser(token, deviceID) { user, error ->
                    hideLoading()
                    if (user != null) {
                        // Copies the checked token onto the returned user so the payment hand-off
                        // and later saveUser calls carry it.
                        user.accessToken = token
                        if (context != null) {
                            Utilities.trackEventCount(
                                context,
                                getString(R.string.dorteren_event_verify_token_success),
                                null
                            )
                        }
                    } else {
                        if (context != null) {
                            val jObjError = JSONObject()
                            // The failure event carries the error message under the key "error"; a
                            // null error puts a null value.
                            jObjError.put("error", error?.message)
                            Utilities.trackEventCount(
                                context,
                                getString(R.string.dorteren_event_verify_token_failed),
                                jObjError
                            )
                        }
                    }
                    // In payment mode a null user only makes the form visible; no failure is
                    // reported to the listener.
                    if (focusFragment == FOCUS_PAYMENT) {
                        val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
                        auth!!.visibility = View.VISIBLE
                        if (user != null) {
                            removeFragment()
                            val paymentFragment =
                                PaymentFragment.newInstance(request!!, user.accessToken)
                            setFragment(paymentFragment, R.id.activity_ggame_frContainer)
                        }
                    } else if (focusFragment == FOCUS_LOGIN) {
                        handleLoginResult(user, error?.message)
                    } else if (focusFragment == FOCUS_FORGET_PASS) {
                        // nothing to do while the forgot-password screen is shown
                    } else if (focusFragment == FOCUS_REGISTER) {
                        handleLoginResult(user, error?.message)
                    } else if (focusFragment == FOCUS_SYNC_ACCOUNT) {
                        val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
                        auth!!.visibility = View.VISIBLE
                        handleSyncResult(user, error?.message)
                    }
                }
            } else {
                val auth = view?.findViewById<ConstraintLayout>(R.id.aurora_fragment_auth)
                auth!!.visibility = View.VISIBLE
                // Offline ends the step as STATE_COMPLETE and shows the form so the user can sign
                // in by hand.
                currentState = STATE_COMPLETE
                showToast(getString(R.string.dorteren_text_no_network))
            }
        }
    }


    companion object {
        /**
         * Sets the request through apply on the new instance, so it is in place before init reads
         * it.
         */
        fun newInstance(request: Request): AuthFragment {
            return AuthFragment().apply {
                this.request = request
            }
        }

        /**
         * Keys for focusFragment; they are compared with == in init and verifyAccessToken, so any
         * other value matches no branch there.
         */
        val FOCUS_LOGIN = "focus_login"
        val FOCUS_REGISTER = "focus_register"
        val FOCUS_FORGET_PASS = "focus_forget_pass"
        val FOCUS_SYNC_ACCOUNT = "focus_sync_account"
        val FOCUS_PAYMENT = "focus_payment"
    }
}
