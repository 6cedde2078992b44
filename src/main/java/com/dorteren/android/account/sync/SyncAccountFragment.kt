/*
 * Lets the user whose id is shown attach a permanent login to their account in one of three ways:
 * a username and password form, Facebook login, or Google sign-in. Every action goes through
 * requestState, which stores the wanted step in nextState. If AccountManager already holds
 * configs, handleState runs the step at once; otherwise loadConfig fetches them and its callback
 * calls handleState. currentState works as a busy lock: new requests are accepted only in
 * STATE_INIT or STATE_COMPLETE, and the success, failure, cancel and no-network paths set it back
 * to one of those. Facebook and Google results come back through onActivityResult, and each sync
 * request is signed with a hash over its fields, a timestamp and the app secret before the
 * presenter sends it.
 */
package com.dorteren.android.account.sync

import android.content.Context
import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.util.Log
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
import com.dorteren.android.common.DateTimeHelper
import com.dorteren.android.common.DeviceInfo
import com.dorteren.android.common.HashUtils
import com.dorteren.android.config.AppConfig
import com.dorteren.android.models.User
import com.dorteren.android.auth.AuthFragment
import com.dorteren.android.ui.login.LoginListener
import com.dorteren.android.utils.NetworkUtils
import com.dorteren.android.utils.Utilities
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import org.json.JSONObject

class SyncAccountFragment : BaseFragment<SyncAccountApi>() {
    companion object Factory {
        /**
         * Puts the user directly on the new instance; bindViews later reads it with !!, so the
         * fragment must get its user through this factory before its view is bound.
         */
        fun newInstance(user: User): SyncAccountFragment {
            val fragment = SyncAccountFragment()
            fragment.user = user
            return fragment
        }
    }

    /**
     * Set in onAttach and called with onSyncSuccess or onSyncCancel; it stays null when neither
     * the parent nor the container fragment is an AuthFragment, and then those calls are skipped.
     */
    private var syncListener: LoginListener? = null
    /**
     * The Google client and the Facebook callback manager are created in init; as lateinit
     * properties, reading them before init throws.
     */
    private lateinit var signInOptions: GoogleSignInOptions
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var callbackManager: CallbackManager

    var user: User? = null
    /**
     * Flipped on each eye click; true means the password field currently shows plain text.
     * isShowPassConfirmPass does the same for the confirm field.
     */
    var isShowPass = false
    var isShowPassConfirmPass = false
    /**
     * Each state after STATE_INIT adds one to the previous one, giving COMPLETE -1, INIT 0, CONFIG
     * 1, SYNC_ACCOUNT 2, FACEBOOK 3 and GOOGLE 4, so all values stay distinct for the when in
     * handleState.
     */
    val STATE_COMPLETE = -1
    val STATE_INIT = 0
    private val STATE_CONFIG = STATE_INIT + 1
    val STATE_SYNC_ACCOUNT = STATE_CONFIG + 1
    private val STATE_FACEBOOK = STATE_SYNC_ACCOUNT + 1
    private val STATE_GOOGLE = STATE_FACEBOOK + 1
    /**
     * The step queued by requestState; handleState uses it and then resets it to STATE_INIT, so a
     * later handleState call with nothing new queued falls into the else branch and only hides
     * loading.
     */
    private var nextState = STATE_INIT
    /**
     * Any value other than STATE_INIT or STATE_COMPLETE means a step is running, and requestState
     * ignores new requests.
     */
    var currentState = STATE_INIT
    /**
     * Lets onActivityResult tell the Google sign-in result apart from other results.
     */
    private val REQUEST_CODE_GOOGLE_SIGN_IN = 121

    override fun getLayoutId(): Int {
        return R.layout.aurora_fragment_sync_account
    }

    /**
     * Requests an ID token, which handleGoogleSignInResult requires, plus the email. The client is
     * bound to the host activity, and the !! throws if the fragment is not attached. The Facebook
     * callback is registered before any login can start.
     */
    override fun init() {
        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        builder.requestIdToken(DorteRen.getAppGoogleKey())
        builder.requestEmail()
        signInOptions = builder.build()
        googleSignInClient = activity?.let { GoogleSignIn.getClient(it, signInOptions) }!!
        callbackManager = CallbackManager.Factory.create()
        registerFacebookCallback()
        bindViews()
    }

    override fun providePresenter(): SyncAccountApi {
        return SyncAccountApi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook callback manager looks at every result first and returns true when it
        // handled one, so the Google branch runs only for results it did not take.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            handleGoogleSignInResult(data)
        }
    }

    /**
     * Both checks can set the listener; when both match, the container fragment wins because its
     * check runs second.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        if (parentFragment is AuthFragment) {
            syncListener = parent as? AuthFragment
        }
        val activityFragment = activity?.supportFragmentManager?.findFragmentById(R.id.activity_ggame_frContainer)
        if (activityFragment is AuthFragment) {
            syncListener = activityFragment
        }
    }

    /**
     * While loading is shown, the first back press only hides it and a second press removes the
     * fragment; both paths return true, marking the press as consumed.
     */
    override fun onBackPressed(): Boolean {
        if (isShowLoading()) {
            hideLoading()
            return true
        }
        removeFragment()
        return true
    }

    /**
     * The user id is turned into text by concatenating it with an empty string. For each provider,
     * the row, its icon and its label all call the same handler, so a tap on any part of the row
     * starts that sync.
     */
    private fun bindViews() {
        val itemTextView = requireView().findViewById<TextView>(R.id.item_textview_user_id)
        itemTextView.text = "" + user!!.userId
        requireView().findViewById<TextView>(R.id.fragment_sync_account_tv_sync)
            .setOnClickListener { onSyncClick(it) }
        requireView().findViewById<ImageView>(R.id.fragment_sync_account_iv_eye)
            .setOnClickListener { togglePassVisibility(it) }
        requireView().findViewById<ImageView>(R.id.fragment_sync_account_iv_eye_confirm)
            .setOnClickListener { toggleConfirmPassVisibility(it) }
        requireView().findViewById<LinearLayout>(R.id.fragment_sync_account_ll_fb)
            .setOnClickListener{ onFacebookLayoutClick(it)}
        requireView().findViewById<ImageView>(R.id.fragment_sync_account_iv_fb)
            .setOnClickListener{ onFacebookIconClick(it)}
        requireView().findViewById<TextView>(R.id.fragment_sync_account_tv_fb)
            .setOnClickListener{ onFacebookTextClick(it)}
        requireView().findViewById<LinearLayout>(R.id.fragment_sync_account_ll_gg)
            .setOnClickListener{ onGoogleLayoutClick(it)}
        requireView().findViewById<ImageView>(R.id.fragment_sync_account_iv_gg)
            .setOnClickListener{ onGoogleIconClick(it)}
        requireView().findViewById<TextView>(R.id.fragment_sync_account_tv_google)
            .setOnClickListener{ onGoogleTextClick(it)}
        requireView().findViewById<TextView>(R.id.fragment_sync_account_tv_login)
            .setOnClickListener { onLoginClick(it) }
        requireView().findViewById<ImageView>(R.id.fragment_sync_account_iv_back)
            .setOnClickListener { onBackClick(it) }
    }

    /**
     * Asks the AuthFragment in the container to switch to its login view, then removes this
     * fragment; unlike onBackClick, it does not call onSyncCancel.
     */
    private fun onLoginClick(it: View) {
        val backFragment = activity?.supportFragmentManager?.findFragmentById(R.id.activity_ggame_frContainer)
        if (backFragment is AuthFragment) {
            backFragment.onChangeLoginClick()
        }
        removeFragment()
    }

    private fun onFacebookLayoutClick(it: View) {
        onSyncFacebook()
    }

    private fun onFacebookIconClick(it: View) {
        onSyncFacebook()
    }

    private fun onFacebookTextClick(it: View) {
        onSyncFacebook()
    }

    private fun onGoogleLayoutClick(it: View) {
        onSyncGoogle()
    }

    private fun onGoogleIconClick(it: View) {
        onSyncGoogle()
    }

    private fun onGoogleTextClick(it: View) {
        onSyncGoogle()
    }

    /**
     * Tells the listener the sync was cancelled before removing the fragment.
     */
    private fun onBackClick(it: View) {
        syncListener?.onSyncCancel()
        removeFragment()
    }

    /**
     * Taps are ignored while data is loading, and the form must pass validation before
     * STATE_SYNC_ACCOUNT is requested.
     */
    private fun onSyncClick(it: View) {
        if (isLoadingData()) {
            return
        }
        if (validateSyncAccount()) {
            requestState(STATE_SYNC_ACCOUNT)
        }
    }

    /**
     * HideReturnsTransformationMethod shows the text as typed and PasswordTransformationMethod
     * masks it; the eye icon changes to match the new flag.
     */
    private fun togglePassVisibility(it: View) {
        isShowPass = !isShowPass
        val edittext: EditText
        val method: TransformationMethod
        if (isShowPass) {
            requireView().findViewById<ImageView>(R.id.fragment_sync_account_iv_eye)
                .setImageResource(R.drawable.aurora_ic_show_pass)
            edittext = requireView().findViewById(R.id.fragment_sync_account_ed_pass)
            method = HideReturnsTransformationMethod.getInstance()
        } else {
            requireView().findViewById<ImageView>(R.id.fragment_sync_account_iv_eye)
                .setImageResource(R.drawable.aurora_ic_hide_pass)
            edittext = requireView().findViewById(R.id.fragment_sync_account_ed_pass)
            method = PasswordTransformationMethod.getInstance()
        }
        edittext.transformationMethod = method
    }

    /**
     * Does the same for the confirm field, with its own flag, so each field is shown or hidden
     * separately.
     */
    private fun toggleConfirmPassVisibility(it: View) {
        isShowPassConfirmPass = !isShowPassConfirmPass
        val edittext: EditText
        val method: TransformationMethod
        if (isShowPassConfirmPass) {
            requireView().findViewById<ImageView>(R.id.fragment_sync_account_iv_eye_confirm)
                .setImageResource(R.drawable.aurora_ic_show_pass)
            edittext = requireView().findViewById(R.id.fragment_sync_account_ed_Confirmpass)
            method = HideReturnsTransformationMethod.getInstance()
        } else {
            requireView().findViewById<ImageView>(R.id.fragment_sync_account_iv_eye_confirm)
                .setImageResource(R.drawable.aurora_ic_hide_pass)
            edittext = requireView().findViewById(R.id.fragment_sync_account_ed_Confirmpass)
            method = PasswordTransformationMethod.getInstance()
        }
        edittext.transformationMethod = method
    }

    /**
     * With no network, currentState goes to STATE_COMPLETE so the user can try again once
     * connected.
     */
    private fun syncAccount() {
        if (!NetworkUtils.isNetworkConnected(context!!)) {
            hideLoading()
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }
        if (AccountManager.getInstance()?.configs == null) return
        showLoading()
        // The same timestamp string goes into both the hash and the request.
        val apiVer = DateTimeHelper.getCurrentTimeString()
        val configs = AccountManager.getInstance()?.configs
        configs?.let {
            val userName = requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_account).text.toString()
            // The password is hashed and sent as its MD5 digest, never as the typed text.
            val password =
                HashUtils.md5(requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_pass).text.toString())
            val phone = requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_phone).text.toString()
            val email = requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_email).text.toString()
            val deviceId = DeviceInfo.getDeviceID(context!!)
            val partnerId = it.user_SynDevice_FromUser
            // The hash covers username, email, hashed password, device id, timestamp and app
            // secret; phone and partnerId are sent but are not part of it.
            val hashCode = HashUtils.getHashCodeSyncAccount(
                userName,
                email,
                password,
                deviceId,
                apiVer,
                DorteRen.getAppSecretKey()
            )
            presenter.getSyncAccount(
                deviceId,
                userName,
                password,
                email,
                phone,
                "",
                "",
                partnerId,
                apiVer,
                hashCode
            ) { user, gGameError ->
                hideLoading()
                // currentState is first set to STATE_COMPLETE. If the presenter calls back after
                // the dispatching handleState has returned, nextState is STATE_INIT, so
                // handleState then sets currentState to 0 and only hides loading. Either value
                // lets the next request through.
                currentState = STATE_COMPLETE
                handleState()
                if (user != null) {
                    // The returned user is marked for saving before it goes to the listener. The
                    // success text has its "{s}" placeholder replaced with the user name, e.g.
                    // "{s} synced" becomes "abc123 synced".
                    user.setSave(true)
                    val message = getString(R.string.dorteren_text_sync_account_success)
                    showToast(message.replace("{s}", user.userName))
                    syncListener?.onSyncSuccess(user)
                    val event = JSONObject()
                    event.put("username", user.userName)
                    event.put("userid", user.userId)
                    Utilities.trackEventCount(
                        context,
                        getString(R.string.dorteren_event_sync_success),
                        event
                    )
                } else {
                    // The error may be null, so both the toast and the tracked event can carry a
                    // null message.
                    showToast(gGameError?.message)
                    val event = JSONObject()
                    event.put("error", gGameError?.message)
                    Utilities.trackEventCount(
                        context,
                        getString(R.string.dorteren_event_sync_failed),
                        event
                    )
                }
            }
        }
    }

    /**
     * Uses the same guards as syncAccount, but shows loading only after the hash is built. The
     * signature covers the Facebook token, the Facebook id, the device id, the timestamp and the
     * secret.
     */
    private fun syncAccountFacebook(facebookId: String, facebookToken: String) {
        if (!NetworkUtils.isNetworkConnected(context!!)) {
            hideLoading()
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }
        if (AccountManager.getInstance()?.configs == null) return
        val apiVer = DateTimeHelper.getCurrentTimeString()
        val configs = AccountManager.getInstance()?.configs
        configs?.let {
            val deviceId = DeviceInfo.getDeviceID(context!!)
            // The partner key comes from the Facebook field of the loaded configs; the Google and
            // username paths each read their own field.
            val partnerKey = it.user_SynDevice_FromFacebook
            val hashCode = HashUtils.getHashCodeSyncAccountFacebook(
                facebookToken,
                facebookId,
                deviceId,
                apiVer,
                DorteRen.getAppSecretKey()
            )
            showLoading()
            presenter.getSyncAccountFacebook(
                facebookId,
                facebookToken,
                deviceId,
                partnerKey,
                apiVer,
                hashCode
            ) { user, gGameError ->
                hideLoading()
                currentState = STATE_COMPLETE
                // Resets state just as syncAccount's callback does, then reports success or
                // failure under Facebook-specific event names.
                handleState()
                if (user != null) {
                    user.setSave(true)
                    val message = getString(R.string.dorteren_text_sync_account_success)
                    showToast(message.replace("{s}", user.userName))
                    syncListener?.onSyncSuccess(user)
                    val event = JSONObject()
                    event.put("username", user.userName)
                    event.put("userid", user.userId)
                    Utilities.trackEventCount(
                        context,
                        getString(R.string.dorteren_event_sync_fb_success),
                        event
                    )
                } else {
                    showToast(gGameError?.message)
                    val event = JSONObject()
                    event.put("error", gGameError?.message)
                    Utilities.trackEventCount(
                        context,
                        getString(R.string.dorteren_event_sync_fb_failed),
                        event
                    )
                }
            }
        }
    }

    /**
     * Same flow as the Facebook path, signed over the Google ID token, the Google id, the device
     * id, the timestamp and the secret.
     */
    private fun syncAccountGoogle(googleId: String, googleToken: String) {
        if (!NetworkUtils.isNetworkConnected(context!!)) {
            hideLoading()
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }
        if (AccountManager.getInstance()?.configs == null) return
        showLoading()
        val apiVer = DateTimeHelper.getCurrentTimeString()
        val configs = AccountManager.getInstance()?.configs
        configs?.let {
            val deviceId = DeviceInfo.getDeviceID(context!!)
            val partnerKey = it.user_SynDevice_FromGoogle
            val hashCode = HashUtils.getHashCodeSyncAccountGoogle(
                googleToken,
                googleId,
                deviceId,
                apiVer,
                DorteRen.getAppSecretKey()
            )
            presenter.getSyncAccountGoogle(
                googleId,
                googleToken,
                deviceId,
                partnerKey,
                apiVer,
                hashCode
            ) { user, gGameError ->
                hideLoading()
                currentState = STATE_COMPLETE
                // Resets state as the other sync callbacks do, and tracks Google-specific success
                // or failure events.
                handleState()
                if (user != null) {
                    user.setSave(true)
                    val message = getString(R.string.dorteren_text_sync_account_success)
                    showToast(message.replace("{s}", user.userName))
                    syncListener?.onSyncSuccess(user)
                    val event = JSONObject()
                    event.put("username", user.userName)
                    event.put("userid", user.userId)
                    Utilities.trackEventCount(
                        context,
                        getString(R.string.dorteren_event_sync_gg_success),
                        event
                    )
                } else {
                    showToast(gGameError?.message)
                    val event = JSONObject()
                    event.put("error", gGameError?.message)
                    Utilities.trackEventCount(
                        context,
                        getString(R.string.dorteren_event_sync_gg_failed),
                        event
                    )
                }
            }
        }
    }

    // Queues an action; it runs at once when configs are loaded, otherwise after loading them
    private fun requestState(state: Int) {
        // A local copy keeps the busy check and the branch below on one value. For example, a tap
        // arriving while currentState is STATE_FACEBOOK (3) returns here and that request is
        // dropped, not queued.
        val currentState = this.currentState
        if (currentState != STATE_INIT && currentState != STATE_COMPLETE) {
            return
        }
        nextState = state
        // Without configs, only loadConfig runs now; its callback later calls handleState, which
        // runs the stored nextState.
        if (AccountManager.getInstance()?.configs != null) {
            handleState()
        } else {
            loadConfig()
        }
    }

    /**
     * Copies the queued step into currentState before dispatching, so the lock is held while the
     * step runs. The Facebook login result comes back through onActivityResult into the registered
     * callback.
     */
    private fun handleState() {
        currentState = nextState
        when (currentState) {
            STATE_CONFIG -> loadConfig()
            STATE_SYNC_ACCOUNT -> syncAccount()
            STATE_FACEBOOK -> LoginManager.getInstance().logInWithReadPermissions(this, AppConfig.PERMISSION_FACEBOOK)
            STATE_GOOGLE -> {
                // Signs the client out before building the sign-in intent, which clears the
                // previously chosen account.
                googleSignInClient.signOut()
                val signInIntent = googleSignInClient.signInIntent
                startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN)
            }
            else -> hideLoading()
        }
        // Clearing the queue here keeps the config and sync callbacks, which call handleState
        // again, from starting the same step a second time.
        nextState = STATE_INIT
    }

    /**
     * Loading is shown before the request. The click event is tracked even when requestState drops
     * the request because another step is busy.
     */
    private fun onSyncFacebook() {
        if (!isLoadingData()) {
            showLoading()
            requestState(STATE_FACEBOOK)
            Utilities.trackEventCount(
                context,
                getString(R.string.dorteren_event_click_sync_fb),
                null
            )
        }
    }

    /**
     * Works like onSyncFacebook, but requests STATE_GOOGLE and tracks the Google click event.
     */
    private fun onSyncGoogle() {
        if (!isLoadingData()) {
            showLoading()
            requestState(STATE_GOOGLE)
            Utilities.trackEventCount(
                context,
                getString(R.string.dorteren_event_click_sync_gg),
                null
            )
        }
    }

    /**
     * Returns silently when the fragment is detached, since the network check needs a context.
     */
    private fun loadConfig() {
        if (context == null) {
            return
        }
        if (!NetworkUtils.isNetworkConnected(context!!)) {
            hideLoading()
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }
        showLoading()
        val apiVer = DateTimeHelper.getCurrentTimeString()
        val hashCode =
            HashUtils.getHashCodeConfig(apiVer, DorteRen.getAppKey(), DorteRen.getAppSecretKey())
        presenter.getConfig(apiVer, hashCode) { configs, gGameError ->
            hideLoading()
            // currentState first drops to STATE_INIT, so a failed load still allows a retry. On
            // success it becomes STATE_COMPLETE, the configs are stored and saved, and handleState
            // runs the queued step. The cast assumes the host is a GGameActivity.
            currentState = STATE_INIT
            configs?.let {
                currentState = STATE_COMPLETE
                AccountManager.getInstance()?.configs = it
                AccountManager.getInstance()?.savePreviousConfig(it)
                if (activity != null) {
                    (activity as GGameActivity).updateVisibleNews()
                }
                handleState()
            } ?: hideLoading()
        }
    }

    /**
     * Runs the checks in order: email, phone, confirm match, password, then username. Apart from
     * the email check, each failing check sets isValid to false and continues, so errors on
     * several fields can appear together.
     */
    fun validateSyncAccount(): Boolean {
        var isValid = true
        val event = JSONObject()

        // log event
        val desc = getString(R.string.dorteren_event_sync_validate)
        Utilities.trackEventCount(context, desc, null)

        // Email is optional, but a non-empty value must be a valid address; this is the only check
        // that returns early.
        if (!Utilities.isStringNullOrEmpty(requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_email).text.toString())
            && !Utilities.isEmailAddress(requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_email).text.toString())
        ) {
            requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_email).error = getString(R.string.dorteren_text_invalid_email)
            this.showToast(getString(R.string.dorteren_text_invalid_email))
            event.put("error", getString(R.string.dorteren_text_invalid_email))
            return false
        }
        if (!Utilities.isStringNullOrEmpty(requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_phone).text.toString())) {
            // The result is negated, so a true return from showCheckPhoneNumber marks the phone as
            // invalid.
            isValid = !Utilities.showCheckPhoneNumber(
                this.activity,
                requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_phone),
                requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_phone).text.toString(),
                getString(R.string.dorteren_invalid_phone)
            )
            if (!isValid) {
                event.put("error", getString(R.string.dorteren_invalid_phone))
            }
        }

        val pass = requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_pass).text.toString()
        val confirmPass = requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_Confirmpass).text.toString()
        // On a mismatch the error is placed on the confirm field and the toast uses the resource
        // id directly.
        if (pass != confirmPass) {
            val error_invalid_confirm_pass = R.string.dorteren_text_invalid_confirm_pass
            requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_Confirmpass)
                .error = getString(error_invalid_confirm_pass)
            showToast(error_invalid_confirm_pass)
            event.put("error", getString(error_invalid_confirm_pass))
            isValid = false
        }
        // A false return from showCheckTextEmpty means the password is not empty; the else branch
        // handles an empty password.
        if (!Utilities.showCheckTextEmpty(
                this.activity,
                requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_pass),
                getString(R.string.dorteren_text_warning_empty_pass)
            )
        ) {
            val password = requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_pass).text.toString()
            // The length must be 6 to 32 inclusive: 5 characters fail, 32 pass, 33 fail.
            val developPass =
                if (password.length < 6 || password.length > 32) getString(R.string.dorteren_text_warning_invalid_pass) else ""
            if (developPass.isNotEmpty()) {
                Utilities.setError(requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_pass), developPass)
                isValid = false
                event.put("error", developPass)
            }
            // The validate success or failure event is tracked only when a password was entered,
            // and it reflects the phone, confirm and password checks but not the username check
            // below.
            val desc = if (isValid) {
                R.string.dorteren_event_sync_validate_success
            } else {
                R.string.dorteren_event_sync_validate_failed
            }
            Utilities.trackEventCount(context, getString(desc), event)
        } else {
            event.put("error", getString(R.string.dorteren_text_warning_empty_pass))
            isValid = false
        }

        if (!Utilities.showCheckTextEmpty(
                this.activity,
                requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_account),
                getString(R.string.dorteren_text_warning_empty_account)
            )
        ) {
            val userName = requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_account).text.toString()
            var error = ""
            // Uses the same inclusive 6 to 32 length range as the password.
            if (userName.length < 6 || userName.length > 32) {
                error = getString(R.string.dorteren_text_warning_invalid_account1)
            } else {
                for (i in userName.indices) {
                    val c = userName[i]
                    // Allows only ASCII a to z (97 to 122) and 0 to 9 (48 to 57): "player1"
                    // passes, while "Player1" fails on 'P' (80). The loop keeps going after a bad
                    // character, but it always sets the same message.
                    if (!(c.code >= 97 && c.code <= 122 || c.code >= 48 && c.code <= 57)) {
                        error = getString(R.string.dorteren_text_warning_invalid_account2)
                    }
                }
            }
            if (error.isNotEmpty()) {
                Utilities.setError(requireView().findViewById<EditText>(R.id.fragment_sync_account_ed_account), error)
                isValid = false
            }
        } else {
            isValid = false
        }

        return isValid
    }

    /**
     * getResult throws ApiException when sign-in fails, and the first catch handles it. Both the
     * account id and the ID token must be present.
     */
    private fun handleGoogleSignInResult(data: Intent?) {
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(
                ApiException::class.java
            ) ?: return
            if (account.id != null && account.idToken != null) {
                showToast(getString(R.string.dorteren_text_login_google_success))
                // This call is inside the try, so anything it throws synchronously is caught below
                // and reported as a Google login failure.
                syncAccountGoogle(account.id!!, account.idToken!!)
            } else {
                hideLoading()
                showToast(getString(R.string.dorteren_text_login_google_failed))
                currentState = STATE_COMPLETE
            }
        } catch (e: ApiException) {
            // Each failure path hides loading and sets STATE_COMPLETE so the user can start
            // another sync; only the logged text differs.
            hideLoading()
            showToast(getString(R.string.dorteren_text_login_google_failed))
            currentState = STATE_COMPLETE
            Log.d("DorteRen Log:", "signInResult:failed code=" + e.statusCode + ": " + e.message)
        } catch (e: Exception) {
            hideLoading()
            showToast(getString(R.string.dorteren_text_login_google_failed))
            currentState = STATE_COMPLETE
            Log.d("DorteRen Log:", "signInResult:failed = " + e.message)
        }
    }

    /**
     * Registered once in init, before any login is started. On success, the Facebook user id and
     * token are passed to syncAccountFacebook and loading stays visible. Cancel and error both
     * reset currentState to STATE_COMPLETE and hide loading.
     */
    private fun registerFacebookCallback() {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                showToast(getString(R.string.dorteren_text_login_fb_success))
                val idFacebook = loginResult.accessToken.userId
                val accessToken = loginResult.accessToken.token
                syncAccountFacebook(idFacebook, accessToken)
            }

            override fun onCancel() {
                hideLoading()
                currentState = STATE_COMPLETE
                showToast(getString(R.string.dorteren_text_cancel_login_facebook))
            }

            override fun onError(exception: FacebookException) {
                currentState = STATE_COMPLETE
                showToast(getString(R.string.dorteren_text_login_fb_failed))
                hideLoading()
                DorteRen.showLog(
                    "Login FB",
                    getString(R.string.dorteren_text_login_fb_failed) + ": " + exception.message
                )
            }
        })
    }
}
