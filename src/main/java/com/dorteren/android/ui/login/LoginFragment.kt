/*
 * Runs the sign-in screen for four login routes: account and password, quick play by device ID,
 * Facebook and Google. Each click handler calls requestLogin, which stores the wanted route in
 * pendingState. requestLogin then either runs continueLoginFlow at once, or first fetches the
 * remote config and runs it when the config arrives. Every route ends in a server call on the
 * presenter, signed by a HashUtils hash of a timestamp and the app secret key. That call's
 * callback reports to the parent AuthFragment listener and resets currentState. The account form
 * also prefills saved passwords, validates input and shows a digit captcha after repeated password
 * failures.
 */
package com.dorteren.android.ui.login

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.dorteren.android.AccountManager.Companion.instance
import com.dorteren.android.DorteRen
import com.dorteren.android.GGameActivity
import com.dorteren.android.R
import com.dorteren.android.base.BaseFragment
import com.dorteren.android.common.DateTimeHelper
import com.dorteren.android.common.DeviceInfo
import com.dorteren.android.common.HashUtils
import com.dorteren.android.config.AppConfig
import com.dorteren.android.auth.AuthFragment
import com.dorteren.android.utils.NetworkUtils
import com.dorteren.android.utils.Utilities
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import kotlin.random.Random
import org.json.JSONException
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

/**
 * The host must be an activity that can be cast to GGameActivity, because a successful config
 * fetch casts the activity to that type. Results reach the user only through the listener, which
 * is set in onAttach.
 */
class LoginFragment : BaseFragment<LoginRepository>() {

    /**
     * Flow states stored in currentState and pendingState. Only STATE_INIT (0) and STATE_COMPLETE
     * (-1) let requestLogin start a new login; any other value means a login is in progress.
     */
    val STATE_INIT = 0
    val STATE_COMPLETE = -1
    val STATE_LOGIN = 2

    /**
     * Fetch-config state, handled by continueLoginFlow.
     */
    private val stateConfig = 1
    private val stateGoogle = 3
    private val stateFacebook = 4
    val STATE_PLAY_NOW = 5

    /**
     * Request code passed to startActivityForResult for the Google sign-in intent, and matched
     * again in onActivityResult.
     */
    private val requestCodeGoogleSignIn = 1212
    private var listener: LoginListener? = null
    private lateinit var deviceId: String
    /**
     * Number of consecutive password-login failures; it returns to 0 on success. Once it passes 2,
     * the captcha is shown.
     */
    private var failCount = 0
    private lateinit var googleSignInOptions: GoogleSignInOptions
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var callbackManager: CallbackManager
    /**
     * Starts as true but is replaced in setupViews by the checkbox's checked state. It decides
     * whether a successful password login stores the typed password or null.
     */
    var isSavePass = true
    var isShowPass = false
    /**
     * Initial captcha digits, each from 0 to 8 because nextInt(9) excludes 9. They matter only
     * after showCaptcha replaces them and makes the captcha row visible.
     */
    private var captchaDigit1 = Random(System.currentTimeMillis()).nextInt(9)
    private var captchaDigit2 = Random(System.currentTimeMillis()).nextInt(9)
    private var captchaDigit3 = Random(System.currentTimeMillis()).nextInt(9)
    /**
     * State of the running login flow. Server callbacks set it to STATE_COMPLETE, and
     * continueLoginFlow then copies pendingState into it.
     */
    var currentState = STATE_INIT
    /**
     * Route waiting to be dispatched by continueLoginFlow. requestLogin sets it, and
     * continueLoginFlow clears it back to STATE_INIT after dispatching.
     */
    private var pendingState = STATE_INIT
    // The timer that fills the saved password a moment after the account field changes.
    private var passwordFillTimer: Timer? = null

    override fun getLayoutId(): Int {
        return R.layout.aurora_fragment_login
    }

    /**
     * Order matters here. The Facebook callbackManager must exist before registerFacebookCallback
     * uses it. The Google client needs an attached activity, since the !! throws a
     * NullPointerException when activity is null. setupViews needs the inflated view, because it
     * calls requireView.
     */
    override fun init() {
        // Google sign-in asks for an ID token, built with the app's Google key, and the email. The
        // ID token is later sent to the server with the account ID.
        val options = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN
        ).requestIdToken(DorteRen.getAppGoogleKey())
            .requestEmail()
            .build()

        googleSignInOptions = options
        googleSignInClient = activity?.let { GoogleSignIn.getClient(it, googleSignInOptions) }!!

        callbackManager = CallbackManager.Factory.create()
        registerFacebookCallback()

        setupViews()
    }

    override fun providePresenter(): LoginRepository {
        return LoginRepository()
    }

    /**
     * Facebook's callbackManager sees the result first. If it reports it handled the result, the
     * method stops there. Otherwise the result is treated as the Google sign-in reply only when
     * the request code matches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        if (requestCode == requestCodeGoogleSignIn) {
            handleGoogleSignInResult(data)
        }
    }

    /**
     * The listener is assigned only when the parent fragment is an AuthFragment. Any other host
     * leaves it null, and every listener call becomes a no-op.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is AuthFragment) {
            listener = parentFragment as? AuthFragment
        }
    }

    /**
     * Cancels any pending password-fill task so that it does not fire after the view is destroyed.
     */
    override fun onDestroyView() {
        passwordFillTimer?.cancel()
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.v(
            "TAG",
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "Landscape !!!" else "Portrait !!!"
        )
    }

    /**
     * Ignored while a load is running. Otherwise it shows the loading indicator, asks for the
     * Facebook route and records a click event. The actual Facebook login starts inside
     * continueLoginFlow.
     */
    private fun loginWithFacebook() {
        if (isLoadingData) return
        showLoading()

        requestLogin(stateFacebook)

        context?.let { context ->
            Utilities.trackEventCount(
                context,
                getString(R.string.dorteren_event_click_login_fb),
                null
            )
        }
    }

    /**
     * Same steps as loginWithFacebook, for the Google route. The sign-in intent is launched later
     * in continueLoginFlow.
     */
    private fun loginWithGoogle() {
        if (isLoadingData) return
        showLoading()

        requestLogin(stateGoogle)

        context?.let { context ->
            Utilities.trackEventCount(
                context,
                getString(R.string.dorteren_event_click_login_gg),
                null
            )
        }
    }

    /**
     * Starts the quick-play route with the same loading, state request and click tracking as the
     * other buttons.
     */
    private fun playNow() {
        if (isLoadingData) return
        showLoading()

        requestLogin(STATE_PLAY_NOW)
        context?.let { context ->
            Utilities.trackEventCount(
                context,
                getString(R.string.dorteren_event_click_login_qp),
                null
            )
        }
    }

    /**
     * Maps a digit to its image resource. Values outside 0 to 9 leave the ImageView unchanged.
     */
    fun setImageCaptcha(img: ImageView, value: Int) {
        when (value) {
            0 -> img.setImageResource(R.drawable.aurora_sdk_iv_num0)
            1 -> img.setImageResource(R.drawable.aurora_sdk_iv_num1)
            2 -> img.setImageResource(R.drawable.aurora_sdk_iv_num2)
            3 -> img.setImageResource(R.drawable.aurora_sdk_iv_num3)
            4 -> img.setImageResource(R.drawable.aurora_sdk_iv_num4)
            5 -> img.setImageResource(R.drawable.aurora_sdk_iv_num5)
            6 -> img.setImageResource(R.drawable.aurora_sdk_iv_num6)
            7 -> img.setImageResource(R.drawable.aurora_sdk_iv_num7)
            8 -> img.setImageResource(R.drawable.aurora_sdk_iv_num8)
            9 -> img.setImageResource(R.drawable.aurora_sdk_iv_num9)
        }
    }

    /**
     * Draws a new three-digit challenge and shows the captcha row. validateCaptcha compares
     * against these digits as long as the row stays visible.
     */
    fun showCaptcha() {
        captchaDigit1 = Random(System.currentTimeMillis()).nextInt(9)
        // When the first digit is above 5, the second comes from 0 up to first-2; otherwise it
        // comes from first up to 8. For example, first = 7 gives a second digit from 0 to 5, and
        // first = 3 gives one from 3 to 8.
        captchaDigit2 =
            if (captchaDigit1 > 5) Random(System.currentTimeMillis()).nextInt(
                0,
                captchaDigit1 - 1
            ) else Random(System.currentTimeMillis()).nextInt(captchaDigit1, 9)
        // The third digit is from 2 to 7, because the upper bound of nextInt is exclusive.
        captchaDigit3 = Random(System.currentTimeMillis()).nextInt(2, 8)
        requireView().findViewById<LinearLayout>(R.id.fragment_auth_llCaptchar).visibility =
            View.VISIBLE
        setImageCaptcha(requireView().findViewById(R.id.fragment_login_capt_iv1), captchaDigit1)
        setImageCaptcha(requireView().findViewById(R.id.fragment_login_capt_iv2), captchaDigit2)
        setImageCaptcha(requireView().findViewById(R.id.fragment_login_capt_iv3), captchaDigit3)
    }

    /**
     * Passes automatically while the captcha row is hidden. Once the row is shown, the trimmed
     * input must equal the three digits joined as text.
     */
    fun validateCaptcha(): Boolean {
        var result = true
        if (requireView().findViewById<LinearLayout>(R.id.fragment_auth_llCaptchar).visibility == View.VISIBLE) {
            // Digits are concatenated as strings, not added. For example, 3, 5 and 2 give "352".
            val captchaValue = "" + captchaDigit1 + captchaDigit2 + captchaDigit3
            val resultText = requireView().findViewById<EditText>(R.id.fragment_login_ed_capt).text
                .toString().trim()
            return resultText == captchaValue
        }
        return result
    }

    /**
     * Sends the Google account ID and ID token to the server, with the device ID and a signed
     * timestamp. It returns silently when no config is loaded, because the endpoint comes from the
     * config.
     */
    private fun loginWithGoogleAccount(account: GoogleSignInAccount) {
        val configs = instance.configs ?: return

        context?.let {
            deviceId = DeviceInfo.getDeviceID(it)
        }

        // With no network, the flow is marked complete so that a new login can start, and the user
        // gets a toast.
        if (!NetworkUtils.isNetworkConnected(context!!)) {
            hideLoading()
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }

        showLoading()
        val strTimestamp: String = DateTimeHelper.getCurrentTimeString()

        // The "+ \"\"" turns a null ID or token into the text "null" rather than passing null. The
        // same text form goes into the hash.
        presenter.getLoginGoogle(
            account.getId() + "",
            account.idToken + "",
            deviceId,
            configs.user_GoogleLogin,
            strTimestamp,
            HashUtils.getHashCodeLoginGG(
                account.idToken + "",
                account.getId() + "",
                strTimestamp,
                DorteRen.getAppSecretKey()
            )
        ) { userModel, exception ->
            hideLoading()
            // Marks this login finished before continueLoginFlow runs. pendingState is already
            // STATE_INIT by then, so continueLoginFlow sets currentState back to STATE_INIT and
            // only hides the loading indicator.
            currentState = STATE_COMPLETE
            continueLoginFlow()

            if (userModel != null) {
                listener?.onLoginSuccess(userModel)
                trackEvent(getString(R.string.dorteren_event_login_gg_success), null)
            } else {
                listener?.onLoginFail(exception?.message)
                trackEventWithError(
                    getString(R.string.dorteren_event_login_gg_failed),
                    exception?.message,
                    null
                )
            }
        }
    }

    /**
     * Logs in with only the device ID, using the config's device-register endpoint. The network
     * and no-config guards behave as in loginWithGoogleAccount.
     */
    private fun loginQuickPlay() {
        context?.let { context ->
            deviceId = DeviceInfo.getDeviceID(context)
        }

        val configs = instance.configs ?: return

        if (!NetworkUtils.isNetworkConnected(context!!)) {
            hideLoading()
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }

        showLoading()

        val strTimestamp: String = DateTimeHelper.getCurrentTimeString()

        presenter.getLoginQuickDevice(
            deviceId,
            configs.user_RegisterDevice,
            strTimestamp,
            HashUtils.getHashCodeLoginQuickDevice(
                deviceId,
                strTimestamp,
                DorteRen.getAppSecretKey()
            )
        ) { userModel, exception ->
            hideLoading()
            currentState = STATE_COMPLETE
            continueLoginFlow()

            if (userModel != null) {
                // The returned user is stored only while a context is available. Both the sync
                // decision and the success callback are skipped if the fragment has lost its
                // context.
                context?.let { context ->
                    instance.saveUser(userModel)

                    // An unsynced quick-play account must be linked before it can log in
                    if (userModel.isSyn == 0 && instance.getStatusQuickPlay()) {
                        listener?.needSyncAccount(userModel)
                    } else {
                        listener?.onLoginSuccess(userModel)
                        // The quick-play status flag is written only on this success branch. The
                        // status read by getStatusQuickPlay is what decides whether a later
                        // unsynced result goes to needSyncAccount.
                        instance.saveStatusQuickPlay(true)
                    }
                }

                trackEvent(getString(R.string.dorteren_event_login_qp_success), null)
            } else {
                listener?.onLoginFail(exception?.message)
                trackEventWithError(
                    getString(R.string.dorteren_event_login_qp_failed),
                    exception?.message,
                    null
                )
            }
        }
    }

    /**
     * Exchanges the Facebook access token and user ID for a server user. The flow has the same
     * shape as the Google and quick-play logins.
     */
    private fun loginWithFacebookResult(loginResult: LoginResult) {
        context?.let { context ->
            deviceId = DeviceInfo.getDeviceID(context)
        }

        val configs = instance.configs ?: return

        if (!NetworkUtils.isNetworkConnected(context!!)) {
            hideLoading()
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }

        showLoading()
        val strTimestamp: String = DateTimeHelper.getCurrentTimeString()
        presenter.getLoginFacebook(
            loginResult.accessToken.userId,
            loginResult.accessToken.token,
            deviceId,
            configs.user_FaceBookLogin,
            strTimestamp,
            HashUtils.getHashCodeLoginFB(
                loginResult.accessToken.token,
                loginResult.accessToken.userId,
                strTimestamp,
                DorteRen.getAppSecretKey()
            )
        ) { userModel, exception ->
            hideLoading()
            currentState = STATE_COMPLETE
            continueLoginFlow()

            if (userModel != null) {
                listener?.onLoginSuccess(userModel)
                trackEvent(getString(R.string.dorteren_event_login_fb_success), null)
            } else {
                listener?.onLoginFail(exception?.message)
                trackEventWithError(
                    getString(R.string.dorteren_event_login_fb_failed),
                    exception?.message,
                    null
                )
            }
        }
    }

    /**
     * getResult throws ApiException when Google sign-in failed or was cancelled. A null account
     * does nothing, and the loading indicator stays until another path hides it.
     */
    private fun handleGoogleSignInResult(data: Intent?) {
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(
                ApiException::class.java
            )
            account?.let {
                showToast(getString(R.string.dorteren_text_login_google_success))
                loginWithGoogleAccount(it)
            }
        } catch (e: ApiException) {
            // On failure, the state is reset to STATE_COMPLETE and the loading indicator hidden,
            // so the buttons work again.
            showToast(getString(R.string.dorteren_text_login_google_failed))
            currentState = STATE_COMPLETE
            e.printStackTrace()
            hideLoading()
            Log.d(
                "DorteRen Log:", "signInResult:failed code=" + e.statusCode + ": " + e.message
            )
        }
    }

    /**
     * Registers a single callback on the shared LoginManager for this fragment's callbackManager.
     * Results reach it through onActivityResult.
     */
    private fun registerFacebookCallback() {
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                // A successful Facebook login goes straight on to the server exchange.
                override fun onSuccess(loginResult: LoginResult) {
                    showToast(getString(R.string.dorteren_text_login_fb_success))
                    loginWithFacebookResult(loginResult)
                }

                // Cancelling and failing both reset the state to STATE_COMPLETE and hide the
                // loading indicator, so another attempt can start.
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

    /**
     * Checks the password first, then the account, then the captcha, and sets field errors as it
     * goes. Every failure overwrites the "error" key, so the tracked event holds only the last
     * failing check's message.
     */
    @Throws(JSONException::class)
    fun validateLogin(): Boolean {
        var isValidated = true
        // Collects the validation message sent with the validate-success or validate-failed event.
        val hashMap = JSONObject()


        // Check field
        if (Utilities.showCheckTextEmpty(
                activity,
                requireView().findViewById(R.id.fragment_login_ed_pass),
                getString(R.string.dorteren_text_warning_empty_pass)
            )
        ) {
            isValidated = false
            hashMap.put("error", getString(R.string.dorteren_text_warning_empty_pass))
        } else {
            // The password must be 6 to 32 characters long. For example, a 5-character password
            // gets the invalid-pass message.
            var message =
                if (requireView().findViewById<EditText>(R.id.fragment_login_ed_pass).text.length < 6 ||
                    requireView().findViewById<EditText>(R.id.fragment_login_ed_pass).text.length > 32
                )
                    getString(R.string.dorteren_text_warning_invalid_pass)
                else ""
            if (message.isNotEmpty()) {
                Utilities.setError(requireView().findViewById(R.id.fragment_login_ed_pass), message)
                isValidated = false
                hashMap.put("error", message)
            }
        }
        if (Utilities.showCheckTextEmpty(
                activity,
                requireView().findViewById(R.id.fragment_login_ed_account),
                getString(R.string.dorteren_text_warning_empty_account)
            )
        ) {
            isValidated = false
            hashMap.put("error", getString(R.string.dorteren_text_warning_empty_account))
        } else {
            // The account also needs a length of 6 to 32. Only when the length passes are its
            // characters checked.
            var message =
                if (requireView().findViewById<EditText>(R.id.fragment_login_ed_account).text.length < 6 ||
                    requireView().findViewById<EditText>(R.id.fragment_login_ed_account).text.length > 32
                ) getString(R.string.dorteren_text_warning_invalid_account1) else ""

            // Characters are only checked when the length is valid
            if (message.isEmpty()) {
                for (item in requireView().findViewById<EditText>(R.id.fragment_login_ed_account).text) {
                    // Only lowercase a to z, digits, '.' and '@' are allowed. "Abc123" therefore
                    // fails on 'A', while "abc.12@x" passes.
                    if (!((item in 'a'..'z') || (item in '0'..'9') || item == '.' || item == '@'))
                        message = getString(R.string.dorteren_text_warning_invalid_account2)
                }
            }
            if (message.isNotEmpty()) {
                Utilities.setError(
                    requireView().findViewById(R.id.fragment_login_ed_account),
                    message
                )
                hashMap.put("error", message)
                isValidated = false
            }
        }
        // Check Captcha
        if (isValidated && !validateCaptcha()) {
            // The captcha is checked only when both fields passed. A wrong answer also draws a new
            // captcha, so the user must answer fresh digits.
            Utilities.setError(
                requireView().findViewById<EditText>(R.id.fragment_login_ed_capt),
                getString(R.string.dorteren_text_invalidate_captcha)
            )
            showCaptcha()
            isValidated = false
            hashMap.put("error", getString(R.string.dorteren_text_invalidate_captcha))
        }

        context?.let { context ->
            Utilities.trackEventCount(
                context, getString(
                    if (isValidated) R.string.dorteren_event_login_validate_success else R.string.dorteren_event_login_validate_failed
                ), hashMap
            )
        }

        return isValidated
    }

    /**
     * Copies the optional string map into a JSONObject, which becomes the event's parameters. A
     * null map sends an empty object.
     */
    private fun trackEvent(eventName: String, jsonObject: Map<String, String>?) {
        val hashMap = JSONObject()
        jsonObject?.let {
            for ((key, value) in it) {
                hashMap.put(key, value)
            }
        }

        context?.let { context ->
            Utilities.trackEventCount(context, eventName, hashMap)
        }
    }

    /**
     * Puts the error message under "error" first and then copies the map's entries. A map key
     * named "error" would therefore replace the message.
     */
    private fun trackEventWithError(error: String, message: String?, jsonObject: Map<String, String>?) {
        val hashMap = JSONObject()
        message?.let {
            hashMap.put("error", "$it")
        }
        jsonObject?.let {
            for ((key, value) in it) {
                hashMap.put(key, value)
            }
        }

        context?.let { context ->
            Utilities.trackEventCount(context, error, hashMap)
        }
    }

    /**
     * Any state other than STATE_INIT or STATE_COMPLETE means a login is running, so the new
     * request is dropped. Without a loaded config, the config is fetched first, and its callback
     * dispatches the stored pendingState.
     */
    private fun requestLogin(state: Int) {
        if (currentState != STATE_INIT && currentState != STATE_COMPLETE) return
        pendingState = state

        if (instance.configs != null) {
            continueLoginFlow()
        } else {
            fetchConfigAndLogin()
        }
    }

    /**
     * Shows the account-login text and the Facebook and Google rows of the account form. A missing
     * config or sdkShowConfig shows everything. Otherwise only a flag equal to 1 shows its view; 0
     * or any other value hides it.
     */
    private fun updateLoginButtons() {
        val configs = instance.configs
        val showAccount: Int
        val showQuickPlay: Int
        val showFb: Int
        val showGg: Int
        if (configs?.sdkShowConfig == null) {
            showAccount = 1
            showQuickPlay = 1
            showFb = 1
            showGg = 1
        } else {
            showAccount = configs.sdkShowConfig.isShowAccount
            showQuickPlay = configs.sdkShowConfig.isShowQuickPlay
            showFb = configs.sdkShowConfig.isShowFB
            showGg = configs.sdkShowConfig.isShowGG
        }
        view?.findViewById<TextView>(R.id.fragment_login_tv_login)
            ?.visibility = if (showAccount == 1) View.VISIBLE else View.GONE
        view?.findViewById<LinearLayout>(R.id.fragment_login_ll_fb)?.visibility = if (showFb == 1) View.VISIBLE else View.GONE
        view?.findViewById<LinearLayout>(R.id.fragment_login_ll_gg)?.visibility = if (showGg == 1) View.VISIBLE else View.GONE
    }

    /**
     * Runs the route stored in pendingState and then clears pendingState. When called from a
     * finished callback, pendingState is STATE_INIT, so the else branch only hides the loading
     * indicator.
     */
    private fun continueLoginFlow() {
        currentState = pendingState

        when (currentState) {
            stateConfig ->
                fetchConfigAndLogin()
            STATE_LOGIN ->
                loginWithPassword()
            stateFacebook ->
                LoginManager.getInstance().logInWithReadPermissions(this, AppConfig.PERMISSION_FACEBOOK)
            stateGoogle ->
                {
                    // Signs out of the Google client before launching its sign-in intent, clearing
                    // the previously signed-in account.
                    googleSignInClient.signOut()
                    val signInIntent = googleSignInClient.signInIntent
                    startActivityForResult(signInIntent, requestCodeGoogleSignIn)
                }
            STATE_PLAY_NOW ->
                loginQuickPlay()
            else ->
                hideLoading()
        }

        // Cleared after the dispatch so that a later continueLoginFlow call, such as one from a
        // server callback, does not restart the same route.
        pendingState = STATE_INIT
    }

    /**
     * Uses the same show rules as updateLoginButtons, applied to the four rows of the main screen,
     * including quick play.
     */
    private fun updateMainButtons() {
        val configs = instance.configs
        val showAccount: Int
        val showQuickPlay: Int
        val showFb: Int
        val showGg: Int
        if (configs?.sdkShowConfig == null) {
            showAccount = 1
            showQuickPlay = 1
            showFb = 1
            showGg = 1
        } else {
            showAccount = configs.sdkShowConfig.isShowAccount
            showQuickPlay = configs.sdkShowConfig.isShowQuickPlay
            showFb = configs.sdkShowConfig.isShowFB
            showGg = configs.sdkShowConfig.isShowGG
        }
        view?.findViewById<LinearLayout>(R.id.fragment_main_ll_ggame)?.visibility = if (showAccount == 1) View.VISIBLE else View.GONE
        view?.findViewById<LinearLayout>(R.id.fragment_main_ll_qp)?.visibility = if (showQuickPlay == 1) View.VISIBLE else View.GONE
        view?.findViewById<LinearLayout>(R.id.fragment_main_ll_gg)?.visibility = if (showGg == 1) View.VISIBLE else View.GONE
        view?.findViewById<LinearLayout>(R.id.fragment_main_ll_fb)?.visibility = if (showFb == 1) View.VISIBLE else View.GONE
    }

    /**
     * Called at setup and after every successful config fetch, so button visibility follows the
     * newest sdkShowConfig.
     */
    fun updateViewLogin() {
        updateLoginButtons()
        updateMainButtons()
    }

    /**
     * Reads the form fields when dispatched. It sends the MD5 of the password but keeps the plain
     * text for optional local saving. The request is signed with the username, the MD5, the
     * timestamp and the app secret key.
     */
    private fun loginWithPassword() {
        val strTimestamp: String = DateTimeHelper.getCurrentTimeString()
        val password: String = requireView().findViewById<EditText>(R.id.fragment_login_ed_pass).text.toString()
        val passwordMD5 =
            HashUtils.md5(requireView().findViewById<EditText>(R.id.fragment_login_ed_pass).text.toString())
        val userName =
            requireView().findViewById<EditText>(R.id.fragment_login_ed_account).text.toString()

        // Returns without hiding the loading indicator when no config is loaded. Normally
        // requestLogin guarantees a config before this runs.
        val configs = instance.configs ?: return

        if (!NetworkUtils.isNetworkConnected(context!!)) {
            hideLoading()
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }

        showLoading()

        presenter.getLogin(
            userName,
            passwordMD5,
            configs.user_Login,
            strTimestamp,
            HashUtils.getHashCodeLogin(
                userName,
                passwordMD5,
                strTimestamp,
                DorteRen.getAppSecretKey()
            )
        ) { userModel, exception ->
            hideLoading()
            currentState = STATE_COMPLETE
            continueLoginFlow()

            // Success resets failCount and marks the user as saved. The typed password is stored
            // only when the save checkbox was ticked; otherwise null is stored for that username.
            if (userModel != null) {
                failCount = 0
                userModel.isSave = true
                if (isSavePass)
                    instance.savePassword(userName, password)
                else
                    instance.savePassword(userName, null)

                listener?.onLoginSuccess(userModel)
                trackEvent(
                    getString(R.string.dorteren_event_login_success),
                    hashMapOf(
                        "username" to requireView().findViewById<EditText>(R.id.fragment_login_ed_account).text.toString()
                    )
                )
            } else {
                // Failures accumulate. The third one makes failCount 3, and showCaptcha then adds
                // the captcha to the next validation.
                failCount += 1
                showToast(exception?.message)
                listener?.onLoginFail(exception?.message)

                trackEventWithError(
                    getString(R.string.dorteren_event_login_failed),
                    exception?.message,
                    hashMapOf(
                        "username" to requireView().findViewById<EditText>(R.id.fragment_login_ed_account).text.toString()
                    )
                )

                if (failCount > 2) {
                    showCaptcha()
                }
            }
        }
    }

    /**
     * A failed validation skips the login request, but the click event with the typed username is
     * tracked either way.
     */
    private fun onLoginClick(view: View) {
        if (isLoadingData) return

        if (validateLogin()) {
            requestLogin(STATE_LOGIN)
        }

        context?.let { context ->
            val hashMap = JSONObject()
            hashMap.put(
                "username",
                requireView().findViewById<EditText>(R.id.fragment_login_ed_account).text.toString()
            )
            Utilities.trackEventCount(
                context,
                getString(R.string.dorteren_event_click_login),
                hashMap
            )
        }
    }

    /**
     * Fetches the remote config with a hash of the timestamp, the app key and the secret key. It
     * does nothing at all when the fragment has no context.
     */
    private fun fetchConfigAndLogin() {
        context?.let { context ->
            if (!NetworkUtils.isNetworkConnected(context)) {
                hideLoading()
                currentState = STATE_COMPLETE
                showToast(getString(R.string.dorteren_text_no_network))
                return
            }

            showLoading()

            val strTimestamp: String = DateTimeHelper.getCurrentTimeString()

            presenter.getConfig(
                strTimestamp,
                HashUtils.getHashCodeConfig(
                    strTimestamp,
                    DorteRen.getAppKey(),
                    DorteRen.getAppSecretKey()
                )
            ) { configModel, exception ->
                hideLoading()
                // The state is reset to STATE_INIT first, so a failed fetch still allows a new
                // requestLogin.
                currentState = STATE_INIT

                // On success, the config is stored in memory and saved as the previous config, and
                // the views and the host's news visibility are refreshed. Only then does the
                // pending route run.
                if (configModel != null) {
                    currentState = STATE_COMPLETE
                    instance.configs = configModel
                    instance.savePreviousConfig(configModel)

                    updateViewLogin()
                    if (activity != null) {
                        (activity as GGameActivity).updateVisibleNews()
                    }
                    continueLoginFlow()
                } else {
                    // On failure, pendingState keeps the requested route until the next
                    // requestLogin replaces it.
                    hideLoading()
                    listener?.onLoginFail(exception?.message)
                }
            }
        }
    }

    private fun onPlayNowClick(view: View) {
        playNow()
    }

    private fun onFacebookClick(view: View) {
        loginWithFacebook()
    }

    private fun onGoogleClick(view: View) {
        loginWithGoogle()
    }


    private fun onForgotPasswordClick(view: View) {
        listener?.onForgotPasswordClick()
    }

    /**
     * Reads the save-password checkbox and wires every click and focus handler. It then prefills
     * the last username with its saved password and finally applies the config's button
     * visibility.
     */
    private fun setupViews() {
        isSavePass = requireView().findViewById<CheckBox>(R.id.fragment_login_ck_save_pass).isChecked
        requireView().findViewById<CheckBox>(R.id.fragment_login_ck_save_pass).setOnCheckedChangeListener { buttonView, isChecked ->
                    onSavePassChanged(
                        buttonView,
                        isChecked
                    )
                }
        Log.v(
            "TAG",
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "Landscape !!!" else "Portrait !!!"
        )

        requireView().findViewById<ImageView>(R.id.fragment_login_iv_eye)
            .setOnClickListener { onTogglePassClick(it) }
        requireView().findViewById<LinearLayout>(R.id.fragment_login_ll_input)
            .setOnClickListener { onInputClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_login_tv_login)
            .setOnClickListener { onLoginClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_login_tv_forget_pass)
            .setOnClickListener { onForgotPasswordClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_login_tv_quick_play)
            .setOnClickListener { onQuickPlayClick(it) }
        requireView().findViewById<LinearLayout>(R.id.fragment_login_ll_fb)
            .setOnClickListener { onFacebookLayoutClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_login_tv_login_fb)
            .setOnClickListener { onFacebookTextClick(it) }
        requireView().findViewById<LinearLayout>(R.id.fragment_login_ll_gg)
            .setOnClickListener { onGoogleLayoutClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_login_tv_login_google)
            .setOnClickListener { onGoogleTextClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_login_tv_register)
            .setOnClickListener { onChangeRegisterClick(it) }

        // The prefill runs before the TextWatcher is attached. Setting the account text here
        // therefore does not start the delayed password-fill timer.
        instance.lastUserName?.let {
            requireView().findViewById<EditText>(R.id.fragment_login_ed_account).setText(it)
            val password = instance.getPassword(it)
            if (!Utilities.isStringNullOrEmpty(password)) {
                requireView().findViewById<EditText>(R.id.fragment_login_ed_pass).setText(password)
            }
        }

        // When the account field loses focus, the password field is refilled from the saved
        // password for that username, or cleared if none is saved.
        requireView().findViewById<EditText>(R.id.fragment_login_ed_account)
            .setOnFocusChangeListener { view, hasFocus ->
                onAccountFocusChanged(view, hasFocus)
            }

        // Listener username change
        requireView().findViewById<EditText>(R.id.fragment_login_ed_account).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every keystroke cancels the pending fill task. Only the last change made within 500
            // ms leads to a lookup.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                passwordFillTimer?.cancel()
            }

            override fun afterTextChanged(s: Editable?) {
                // A username shorter than 5 characters clears the password field at once, so a
                // stored password is not left next to a partial name.
                if (s == null || s.length < 5) {
                    requireView().findViewById<EditText>(R.id.fragment_login_ed_pass).setText("")
                } else {
                    // A new Timer is created on each qualifying change. Its task runs on a
                    // background thread after 500 ms and moves the field work to the UI thread.
                    passwordFillTimer = Timer()
                    passwordFillTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            activity?.runOnUiThread {
                                // The view may be gone by the time this runs.
                                if (view == null) return@runOnUiThread
                                val username =
                                    requireView().findViewById<EditText>(R.id.fragment_login_ed_account).text.toString()
                                // The lookup uses the account text as it reads when the task runs,
                                // not the text that scheduled it. For example, typing "alice1"
                                // quickly fills the password for "alice1" only.
                                val password = instance.getPassword(username)
                                if (Utilities.isStringNullOrEmpty(password)) {
                                    requireView().findViewById<EditText>(R.id.fragment_login_ed_pass)
                                        .setText("")
                                } else {
                                    requireView().findViewById<EditText>(R.id.fragment_login_ed_pass)
                                        .setText(password)
                                }
                            }
                        }
                    }, 500)
                }
            }
        })

        updateViewLogin()

        // The back icon shows the main screen again and hides the account form. The main screen's
        // "ggame" row does the opposite through showQuickLayout.
        requireView().findViewById<ImageView>(R.id.fragment_login_iv_back).setOnClickListener{showLoginLayout(it)}
        requireView().findViewById<LinearLayout>(R.id.fragment_main_ll_ggame).setOnClickListener{showQuickLayout(it)}
        requireView().findViewById<LinearLayout>(R.id.fragment_main_ll_qp).setOnClickListener {onPlayNowClick(it)}
        requireView().findViewById<LinearLayout>(R.id.fragment_main_ll_fb).setOnClickListener { onFacebookClick(it) }
        requireView().findViewById<LinearLayout>(R.id.fragment_main_ll_gg).setOnClickListener { onGoogleClick(it) }
    }

    /**
     * Hides the main screen's buttons and shows the scrollable account form. showLoginLayout
     * reverses both visibilities.
     */
    private fun showQuickLayout(view: View) {
        requireView().findViewById<View>(R.id.fragment_login_layout_main).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.fragment_login_ll_main).visibility = View.VISIBLE
    }

    private fun showLoginLayout(view: View) {
        requireView().findViewById<View>(R.id.fragment_login_layout_main).visibility = View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.fragment_login_ll_main).visibility = View.GONE
    }

    private fun onFacebookLayoutClick(view: View) {
        loginWithFacebook()
    }

    private fun onFacebookTextClick(view: View) {
        loginWithFacebook()
    }

    private fun onGoogleLayoutClick(view: View) {
        loginWithGoogle()
    }

    private fun onGoogleTextClick(view: View) {
        loginWithGoogle()
    }

    private fun onChangeRegisterClick(view: View) {
        listener?.onChangeRegisterClick()
    }
    /**
     * Performs the same steps as playNow: the loading guard, the quick-play request and the click
     * event.
     */
    private fun onQuickPlayClick(view: View) {
        if (isLoadingData) return
        showLoading()

        requestLogin(STATE_PLAY_NOW)

        context?.let { context ->
            Utilities.trackEventCount(
                context,
                getString(R.string.dorteren_event_click_login_qp),
                null
            )
        }
    }



    /**
     * Only losing focus triggers the fill, so editing inside the field leaves the password to the
     * TextWatcher timer.
     */
    private fun onAccountFocusChanged(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            val username =
                requireView().findViewById<EditText>(R.id.fragment_login_ed_account).text.toString()
            val password = instance.getPassword(username)
            if (Utilities.isStringNullOrEmpty(password)) {
                requireView().findViewById<EditText>(R.id.fragment_login_ed_pass).setText("")
            } else {
                requireView().findViewById<EditText>(R.id.fragment_login_ed_pass).setText(password)
            }
        }
    }

    private fun onInputClick(view: View) {
        Utilities.forceHideKeyboard(activity, null)
    }

    /**
     * Flips between plain and masked password text and swaps the eye icon to match. It starts in
     * the masked state because isShowPass is false.
     */
    private fun onTogglePassClick(view: View) {
        isShowPass = !isShowPass
        if (isShowPass) {
            requireView().findViewById<ImageView>(R.id.fragment_login_iv_eye)
                .setImageResource(R.drawable.aurora_ic_show_pass)
            requireView().findViewById<EditText>(R.id.fragment_login_ed_pass).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            requireView().findViewById<ImageView>(R.id.fragment_login_iv_eye)
                .setImageResource(R.drawable.aurora_ic_hide_pass)
            requireView().findViewById<EditText>(R.id.fragment_login_ed_pass).transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
    }

    private fun onSavePassChanged(buttonView: CompoundButton, isChecked: Boolean) {
        isSavePass = isChecked
    }

    /**
     * Falls back to the application context when the fragment is detached, and returns an empty
     * title when neither context exists.
     */
    fun getTitleFragment(): String {
        return if (context != null) {
            getString(R.string.dorteren_text_title_login)
        } else {
            if (DorteRen.getApplicationContext() == null) {
                return ""
            } else DorteRen.getApplicationContext()!!.getString(R.string.dorteren_text_title_login)
        }
    }

    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }
}
