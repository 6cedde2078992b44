/*
 * Validates a sign-up form and either creates an account through the RegisterApi presenter or
 * signs the user in with Facebook or Google, reporting results to a parent LoginListener. Each
 * user action goes through requestState, which accepts one request at a time, fetches the shared
 * AccountManager configs first when they are missing, and then lets handlePendingState run the
 * action. The configs decide which form fields and social buttons appear and which fields are
 * required. Network callbacks mark the flow complete and re-enter handlePendingState, which
 * returns the state machine to idle and hides the loading indicator.
 */
package com.dorteren.android.account.register

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorteren.android.AccountManager
import com.dorteren.android.DorteRen
import com.dorteren.android.GGameActivity
import com.dorteren.android.R
import com.dorteren.android.base.BaseFragment
import com.dorteren.android.base.PolicyDialog
import com.dorteren.android.config.AppConfig
import com.dorteren.android.customviews.EditViewClickDrawable
import com.dorteren.android.common.DateTimeHelper
import com.dorteren.android.common.DeviceInfo
import com.dorteren.android.common.HashUtils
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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import org.json.JSONObject

/**
 * Fragment đăng ký tài khoản mới.
 */

class RegisterFragment : BaseFragment<RegisterApi>() {

    /**
     * Returns the localized register title even when the fragment is not attached. It uses the
     * fragment's own context when present, falls back to the application context from DorteRen,
     * and returns an empty string only when neither is available.
     */
    fun getTitleFragment(): String {
        return if (context != null){
            getString(R.string.dorteren_text_title_register)
        } else if(DorteRen.getApplicationContext() == null) {
            ""
        } else {
            DorteRen.getApplicationContext()!!.getString(R.string.dorteren_text_title_register)
        }
    }


    // region Constants

    companion object {
        /**
         * Request code passed to startActivityForResult for the Google sign-in intent.
         * onActivityResult compares against it to route the result to handleGoogleSignInResult, so
         * the two uses must stay equal.
         */
        private const val REQUEST_CODE_GOOGLE_SIGN_IN = 1212
        /**
         * Inclusive bounds on password length checked in validateRegister: a 6-character or
         * 32-character password passes, while 5 or 33 characters fail with the invalid-password
         * message.
         */
        private const val PASSWORD_MIN_LENGTH = 6
        private const val PASSWORD_MAX_LENGTH = 32
        /**
         * Inclusive bounds on account name length. A name inside this range is then checked
         * character by character, allowing only lowercase letters and digits.
         */
        private const val ACCOUNT_MIN_LENGTH = 6
        private const val ACCOUNT_MAX_LENGTH = 32
        /**
         * Passed to Utilities.showDate for the birth-date picker only; the issue-date picker is
         * opened without it.
         */
        private const val MIN_AGE_YEARS = 18

        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }

    // endregion

    // region State Constants
    val STATE_COMPLETE = -1
    /**
     * The states are consecutive integers counting up from here: CONFIG is 1, REGISTER 2, LOGIN_GG
     * 3, LOGIN_FB 4 and POLICY 5, with COMPLETE at -1. INIT and COMPLETE are the only states in
     * which requestState accepts a new request. Any flow that starts must therefore end by setting
     * one of them, or later clicks are dropped.
     */
    val STATE_INIT = 0
    /**
     * Private and never requested by a click. handlePendingState calls fetchConfig when
     * pendingState holds this value.
     */
    private val STATE_CONFIG = STATE_INIT + 1
    val STATE_REGISTER = STATE_CONFIG + 1
    val STATE_LOGIN_GG = STATE_REGISTER + 1
    val STATE_LOGIN_FB = STATE_LOGIN_GG + 1
    val STATE_POLICY = STATE_LOGIN_FB + 1

    // endregion

    // region Variables

    private var listener: LoginListener? = null
    /**
     * Built in init with an ID-token request for the key from DorteRen.getAppGoogleKey plus the
     * email scope. The client below is created from these options, so they must be built first.
     */
    private lateinit var googleSignInOptions: GoogleSignInOptions
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Receives Facebook activity results in onActivityResult. It must exist before
     * registerFacebookCallback registers the login callback on it, which the order of steps in
     * init ensures.
     */
    private lateinit var callbackManager: CallbackManager

    /**
     * Flags for the two eye icons. Each click flips its flag and then picks the icon and
     * transformation method from the new value, so false means the text is masked.
     */
    var isShowPass = false
    var isShowPassConfirmPass = false
    /**
     * The flow that is currently running. requestState compares it against INIT and COMPLETE to
     * refuse a new action while another one is in progress.
     */
    private var currentState = STATE_INIT
    /**
     * The action requested while the configs may still be loading. handlePendingState copies it
     * into currentState, runs it and resets it to STATE_INIT.
     */
    private var pendingState = STATE_INIT

    // endregion

    fun setCurrentState(state: Int) {
        // Writes currentState directly, bypassing requestState's busy check and leaving
        // pendingState untouched.
        currentState = state
    }

    // region Lifecycle Methods


    /**
     * Validate toàn bộ form.
     * @return true nếu hợp lệ, false nếu có lỗi (đã hiển thị lỗi trên UI + Toast)
     */
    fun validateRegister(): Boolean {
        // Configs may be null if they were never fetched. The required-info status then defaults
        // to 1, the strictest mode, in which email and phone are required.
        val config = AccountManager.getInstance().configs
        // Every check below runs even after an earlier one has failed, so all field errors are
        // shown at once. isValid only ever moves from true to false.
        var isValid = true
        // Collects a failure message for the analytics event. Every check writes under the same
        // "error" key, so each put replaces the earlier value and only the message of the last
        // failing check is sent.
        val errors = JSONObject()

        // trạng thái yêu cầu thêm thông tin, mặc định 1
        var statusRequireMoreInfo = config?.isRequireMoreInfo ?: 1
        // Địa chỉ
        val error_empty_address = R.string.dorteren_text_warning_empty_address
        // Address, ID number, issue date and birth date are checked only while visible.
        // updateFieldsVisibility shows them only when the required-info status is 1; in every
        // other mode they are skipped here.
        if (requireView().findViewById<EditText>(R.id.fragment_register_ed_address).visibility == View.VISIBLE) {
            // Utilities.showCheckTextEmpty returning true is treated as an empty, failing field.
            // The message is handed to that helper, so no separate setError or toast is issued
            // here for the empty case.
            if (Utilities.showCheckTextEmpty(activity, requireView().findViewById(R.id.fragment_register_ed_address), getString(
                    error_empty_address
                ))){
                errors.put("error",getString(error_empty_address))
                isValid = false
            }
        }

        // Ngày cấp
        // ngày không thể để trống
        val error_empty_date_id = R.string.dorteren_text_warning_empty_date_id
        if (requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id).visibility == View.VISIBLE) {

            // The issue date is checked in two stages. An empty field fails with the empty
            // message, and only non-empty text is parsed.
            if (Utilities.showCheckTextEmpty(activity, requireView().findViewById(R.id.fragment_register_ed_date_id), getString(
                    error_empty_date_id
                ))){
                errors.put("error",getString(error_empty_date_id))
                isValid = false
            } else {
                // ngày hợp lệ
                val error_invalid_date_id = R.string.dorteren_text_invalid_date_id
                val dateId = requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id).text.toString()
                // A null result from Utilities.invalidDate marks the text as unparseable; any
                // non-null result counts as a valid date.
                if (Utilities.invalidDate(dateId) == null) {
                    // Unlike the empty case, this code sets the invalid-date error on the field
                    // itself and also shows it as a toast.
                    requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id).error = getString(
                        error_invalid_date_id
                    )
                    showToast(getString(error_invalid_date_id))
                    errors.put("error",getString(error_invalid_date_id))
                    isValid = false
                }
            }
        }


        // ID
        val error_empty_id = R.string.dorteren_text_warning_empty_id
        if (requireView().findViewById<EditText>(R.id.fragment_register_ed_id).visibility == View.VISIBLE) {
            if (Utilities.showCheckTextEmpty(activity, requireView().findViewById(R.id.fragment_register_ed_id), getString(
                    error_empty_id
                ))){
                errors.put("error",getString(error_empty_id))
                isValid = false
            }
        }

        // trường Ngày sinh
        // nếu ngày trống
        val error_empty_dob = R.string.dorteren_text_warning_empty_dob
        if (requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob).visibility == View.VISIBLE) {

            if (Utilities.showCheckTextEmpty(activity, requireView().findViewById(R.id.fragment_register_ed_dob), getString(
                    error_empty_dob
                ))){
                errors.put("error",getString(error_empty_dob))
                isValid = false
            } else {
                // ngày không hợp lệ
                val error_invalid_dob = R.string.dorteren_text_invalid_dob
                val dateId = requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob).text.toString()
                // The birth date goes through the same null-means-unparseable test. Only
                // parseability is checked here; MIN_AGE_YEARS is applied by the picker, not by
                // this validation.
                if (Utilities.invalidDate(dateId) == null) {
                    requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob).error = getString(
                        error_invalid_dob
                    )

                    errors.put("error",getString(error_invalid_dob))
                    showToast(getString(error_invalid_dob))
                    isValid = false
                }
            }
        }

        // region EMAIL Verify
        val error_empty_email = R.string.dorteren_text_warning_empty_email
        // Email and phone are mandatory when the status is 1 or 2. With any other value, such as
        // 0, they may be left empty.
        if (statusRequireMoreInfo == 1 || statusRequireMoreInfo == 2) {
            // check empty email
            if (Utilities.showCheckTextEmpty(activity, requireView().findViewById(R.id.fragment_register_ed_email), getString(
                    error_empty_email
                ))){
            errors.put("error",getString(error_empty_email))
                isValid = false
            }
        }
        // kiểm tra rỗng
        var email = requireView().findViewById<EditText>(R.id.fragment_register_ed_email).text.toString()
        // The format is checked whenever the field has text, whatever the status. An optional
        // email that is filled in must therefore still be a valid address.
        if (!Utilities.isStringNullOrEmpty(email)) {
            if (!Utilities.isEmailAddress(email)) {
                requireView().findViewById<EditText>(R.id.fragment_register_ed_email)
                    .setError(getString(R.string.dorteren_text_invalid_email))
                showToast(getString(R.string.dorteren_text_invalid_email))
                errors.put("error",getString(R.string.dorteren_text_invalid_email))
                isValid = false
            }
        }
        // endregion

        // region PHONE Verify
        val error_empty_phone = R.string.dorteren_text_warning_empty_phone
        if (statusRequireMoreInfo == 1 || statusRequireMoreInfo == 2) {
            if (Utilities.showCheckTextEmpty(activity, requireView().findViewById(R.id.fragment_register_ed_phone), getString(
                    error_empty_phone
                ))){
                errors.put("error",getString(error_empty_phone))
                isValid = false
            }
        }
        // kiểm tra rỗng
        var phone = requireView().findViewById<EditText>(R.id.fragment_register_ed_phone).text.toString()
        // số điện thoại không rỗng
        if (!Utilities.isStringNullOrEmpty(phone)) {
            // and valid
            val error_invalid_phone = R.string.dorteren_invalid_phone
            // A true result from showCheckPhoneNumber counts as a rejected number, mirroring
            // showCheckTextEmpty. It is called only for non-empty input, so an empty optional
            // phone passes.
            if (Utilities.showCheckPhoneNumber(
                    activity,
                    requireView().findViewById<EditText>(R.id.fragment_register_ed_phone),
                    requireView().findViewById<EditText>(R.id.fragment_register_ed_phone).text.toString(),
                    getString(error_invalid_phone)
                )
            ) {
                errors.put("error",getString(error_invalid_phone))
                isValid = false
            }
        }
        // endregion

        // Password
        // region PASSWORD Verify
        var pass = requireView().findViewById<EditText>(R.id.fragment_register_ed_pass).text.toString()
        // Both password fields are compared as raw text. Surrounding spaces count, so "abc123" and
        // "abc123 " do not match.
        var confirmPass = requireView().findViewById<EditText>(R.id.fragment_register_ed_Confirmpass).text.toString()
        // password và password cần giống nhau
        if (pass != confirmPass) {
            val error_invalid_confirm_pass = R.string.dorteren_text_invalid_confirm_pass
            requireView().findViewById<EditText>(R.id.fragment_register_ed_Confirmpass)
                .error = getString(error_invalid_confirm_pass)
            showToast(error_invalid_confirm_pass)
            errors.put("error",getString(error_invalid_confirm_pass))
            isValid = false
        }
        // kiểm tra rỗng
        val error_empty_pass = R.string.dorteren_text_warning_empty_pass
        if (Utilities.showCheckTextEmpty(activity, requireView().findViewById<EditText>(R.id.fragment_register_ed_pass), getString(
                error_empty_pass
            ))){
            errors.put("error",getString(error_empty_pass))
            isValid = false
        } else {
            // password không rỗng
            // bắt đầu xác minh password

            // phải từ 6 đến 32 ký tự
            // password
            pass = requireView().findViewById<EditText>(R.id.fragment_register_ed_pass).text.toString()
            // The length test counts the characters of the raw text without trimming: "abc12" (5)
            // fails, "abc123" (6) passes, and any 33-character password fails.
            var messageError =
                if (pass.length < PASSWORD_MIN_LENGTH || pass.length > PASSWORD_MAX_LENGTH) {
                    getString(R.string.dorteren_text_warning_invalid_pass)
                } else ""
            // Password length errors go to the field through Utilities.setError and into the event
            // object; no toast is shown for this rule.
            if (messageError.isNotEmpty()) {
                Utilities.setError(requireView().findViewById<EditText>(R.id.fragment_register_ed_pass), messageError)
                errors.put("error", messageError)
                isValid = false
            }
        }
        // endregion

        // kiểm tra rỗng
        // region TÀI KHOẢN Verify
        val error_empty_account = R.string.dorteren_text_warning_empty_account
        // Declared outside the account branch and starting empty, so the isNotEmpty check below
        // fires only when one of the two account rules has set it.
        var messageError = ""
        if (Utilities.showCheckTextEmpty(activity, requireView().findViewById<EditText>(R.id.fragment_register_ed_account), getString(
                error_empty_account
            ))){
            errors.put("error",getString(error_empty_account))
            isValid = false
        } else {
            // tài khoản
            var account =
                requireView().findViewById<EditText>(R.id.fragment_register_ed_account).text.toString()
            // phải từ 6 đến 32 ký tự
            if (account.length < ACCOUNT_MIN_LENGTH || account.length > ACCOUNT_MAX_LENGTH) {
                // 6 đến 32
                messageError =
                    getString(R.string.dorteren_text_warning_invalid_account1)
            } else {
                // phải gồm ký tự thường + số
                // kí tự từ a đến z (lowercase)
                account.forEach { c ->
                    if ((c < 'a' || c > 'z') && (c < '0' || c > '9')) {
                        // The loop does not stop at the first bad character; any character outside
                        // a-z and 0-9 sets the same message. For example, "Abc123" fails on the
                        // uppercase A, "abc_12" fails on the underscore, and "abc123" passes.
                        // Length is checked first, so a 5-character name with a bad character
                        // reports only the length message.
                        messageError =
                            getString(R.string.dorteren_text_warning_invalid_account2)
                    }
                }
            }
            // Like the password rule, an account error is set on the field and recorded, with no
            // toast.
            if (messageError.isNotEmpty()) {

                Utilities.setError(requireView().findViewById<EditText>(R.id.fragment_register_ed_account), messageError)
                errors.put("error",messageError)

                isValid = false
            }
        }
        // endregion

        context?.let {
            // Exactly one of the two validation events is sent per call, carrying the collected
            // error object. Tracking is skipped when the fragment has no context, but the result
            // is still returned.
            if (isValid) {
                Utilities.trackEventCount(
                    it,
                    getString(R.string.dorteren_event_register_validate_success),
                    errors
                )
            } else {
    
                Utilities.trackEventCount(
                    it,
                    getString(R.string.dorteren_event_register_validate_failed),
                    errors
                )
            }
        }
        return isValid
    }

    /**
     * Creates the RegisterApi used as presenter by getConfig, getRegister and the two social login
     * calls below.
     */
    override fun providePresenter(): RegisterApi {
        return RegisterApi()
    }

    override fun getLayoutId(): Int {
        return R.layout.aurora_fragment_register
    }

    /**
     * Sets up Google and Facebook sign-in before wiring the views. setupViews reads requireView,
     * so init must run after the view exists.
     */
    override fun init() {
        googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(DorteRen.getAppGoogleKey())
            .requestEmail()
            .build()
        // Build a GoogleClient with options Sign In Option
        googleSignInClient = activity?.let {
            // The Google client is built from the host activity, so init must run while the
            // fragment is attached.
            GoogleSignIn.getClient(it, googleSignInOptions)
        }!!
        // Created before registerFacebookCallback, which registers on this manager. Reversing the
        // two lines would read an uninitialized lateinit property.
        callbackManager = CallbackManager.Factory.create()
        registerFacebookCallback()

        setupViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook manager gets the first look at every result. When it reports the result as
        // handled, the Google path is skipped.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        // Only results carrying the Google request code become a sign-in task. Other codes that
        // Facebook did not handle are ignored.
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    /**
     * On first attach the view does not exist yet, so updateFieldsVisibility stops at its view
     * checks; setupViews calls it again once the views are in place. The listener is assigned only
     * when the parent fragment is an AuthFragment, which is then cast to LoginListener. Otherwise
     * the listener stays unset and every listener?. call in this class does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        updateFieldsVisibility()
        if (parentFragment is AuthFragment) {
            listener = if (this.parentFragment is AuthFragment)
                this.parentFragment as LoginListener
            else
                null
        }
    }

    /**
     * Only logs the new orientation; no layout is changed here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v("TAG", "Landscape !!!")
        } else {
            Log.v("TAG", "Portrait !!!")
        }
    }

    // endregion

    // region Setup Methods

    private fun setupViews() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.v("TAG", "Landscape !!!")
        } else {
            Log.v("TAG", "Portrait !!!")
        }

        // Password toggle
        requireView().findViewById<ImageView>(R.id.fragment_register_iv_eye)
            .setOnClickListener { onTogglePassClick(it) }
        requireView().findViewById<ImageView>(R.id.fragment_register_iv_eye_confirm)
            .setOnClickListener { onToggleConfirmPassClick(it) }
        // Input container
        requireView().findViewById<LinearLayout>(R.id.fragment_register_ll_input)
            .setOnClickListener { onInputContainerClick(it) }
        // Back button
        requireView().findViewById<ImageView>(R.id.fragment_register_iv_back)
            .setOnClickListener { onBackClick(it) }
        // Register button
        requireView().findViewById<TextView>(R.id.fragment_register_tv_register)
            .setOnClickListener { onRegisterClick(it) }
        // Facebook register
        requireView().findViewById<ImageView>(R.id.fragment_register_iv_fb)
            .setOnClickListener { onFbIconClick(it) }
        // Facebook sign-in has three click targets, the icon, the row and the label. All three go
        // to handlers with identical bodies, and Google is wired the same way below.
        requireView().findViewById<LinearLayout>(R.id.fragment_register_ll_login_fb)
            .setOnClickListener { onFbLayoutClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_register_tv_login_fb)
            .setOnClickListener { onFbTextClick(it) }
        // Google register
        requireView().findViewById<ImageView>(R.id.fragment_register_iv_gg)
            .setOnClickListener { onGoogleIconClick(it) }
        requireView().findViewById<LinearLayout>(R.id.fragment_register_ll_login_google)
            .setOnClickListener { onGoogleLayoutClick(it) }
        requireView().findViewById<TextView>(R.id.fragment_register_tv_login_google)
            .setOnClickListener { onGoogleTextClick(it) }
        // Login link
        requireView().findViewById<TextView>(R.id.fragment_register_tv_login)
            .setOnClickListener { onLoginLinkClick(it) }
        // Policy
        requireView().findViewById<TextView>(R.id.fragment_register_tv_policy).text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                    getString(
                        R.string.dorteren_text_policy_privacy,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                )
            } else {
                Html.fromHtml(getString(R.string.dorteren_text_policy_privacy))
            }
        // Tapping the policy text goes through requestState. It therefore waits for the configs to
        // load and is refused while another flow is running.
        requireView().findViewById<TextView>(R.id.fragment_register_tv_policy)
            .setOnClickListener() { onPolicyClick(it) }
            
        // Address
        requireView().findViewById<EditText>(R.id.fragment_register_ed_address).setImeOptions(EditorInfo.IME_ACTION_DONE)
        // The address field shows at most three lines and wraps instead of scrolling sideways,
        // with the keyboard action set to Done.
        requireView().findViewById<EditText>(R.id.fragment_register_ed_address).setMaxLines(3)
        requireView().findViewById<EditText>(R.id.fragment_register_ed_address).setHorizontallyScrolling(false)

        // Ngày cấp CMT
        requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id).setPaddingActionDrawable(
            Rect(
                10,
                10,
                10,
                10
            ))
        // Tapping the field's drawable opens the date picker, seeded with the field's current
        // text. It opens only when no error is set on the field; while an error is shown the tap
        // does nothing.
        requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id).setDrawableClickListener(object : EditViewClickDrawable.DrawableClickListener {
            override fun onClick(target: EditViewClickDrawable.DrawableClickListener.DrawablePosition) {
                // A new listener is created on each tap. It writes the picked date back into the
                // issue-date field.
                val listener = DateIdPickerListener(this@RegisterFragment)
                val error = requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id).error
                if (error == null || error.isEmpty()) {
                    Utilities.showDate(activity, requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id).text.toString(),listener)
                }
            }
        })
        // Ngày sinh
        requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob).setPaddingActionDrawable(
            Rect(
                10,
                10,
                10,
                10
            ))
        requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob).setDrawableClickListener(object : EditViewClickDrawable.DrawableClickListener {
            override fun onClick(target: EditViewClickDrawable.DrawableClickListener.DrawablePosition) {
                // Same flow as the issue-date picker, except that the picker also receives
                // MIN_AGE_YEARS.
                val listener = DobPickerListener(this@RegisterFragment)
                val error = requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob).error
                if (error == null || error.isEmpty()) {
                    Utilities.showDate(activity, requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob).text.toString(),listener, MIN_AGE_YEARS)
                }
            }
        })

        // Called after all listeners are attached, so field visibility and the social buttons
        // match the current configs once the view exists.
        updateFieldsVisibility()
    }

    // Date ID Picker Listener
    private inner class DateIdPickerListener(val fragment : RegisterFragment) : Utilities.DateSelectedListener {
        /**
         * Writes the picked date as day/month/year without zero padding, adding 1 to m. A callback
         * of (5, 0, 2000) gives "5/1/2000". This is the text validateRegister later passes to
         * Utilities.invalidDate.
         */
        override fun getDateSelected(d: Int, m: Int, y: Int) {
            fragment.requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id).setText("$d/${m + 1}/$y")
        }
    }



    // Date of birth Picker Listener
    private inner class DobPickerListener(val fragment : RegisterFragment) : Utilities.DateSelectedListener {
        override fun getDateSelected(d: Int, m: Int, y: Int) {
            // Uses the same d/(m + 1)/y format for the birth-date field.
            fragment.requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob).setText("$d/${m + 1}/$y")
        }
    }

    // endregion

    // region State Management

    /** updateLoginButtonsVisibility
     * chức năng đăng nhập google và facebook có hiển thị hay không
     * */
    private fun updateLoginButtonsVisibility() {
        // region Giá trị mặc định
        if (view?.findViewById<TextView>(R.id.fragment_register_tv_register) == null) {
            // Returns early when no view exists, such as on a call from onAttach. The caller then
            // carries on to its own checks.
            return
        }
        /**
         * hiển thị button đăng ký tài khoản hoặc không
         * */
        var is_account_show = 1
        /**
         * hiển thị Quick Play hoặc không
         * */
        var is_quick_play_show = 1
        /**
         * hiển thị nút đăng ký bằng Facebook hoặc không
         */
        var is_fb_show = 1
        /**
         * hiển thị nút đăng ký bằng Google hoặc không
         * */
        var is_gg_show = 1
        // endregion

        // region lấy giá trị cấu hình
        val config = AccountManager.getInstance().configs
        // Each flag defaults to 1 and is overwritten only when both the configs and sdkShowConfig
        // are present. Only the value 1 counts as shown below; 0 or any other number hides the
        // element.
        if (config != null && config.sdkShowConfig != null) {
            val sdkShowConfig = AccountManager.getInstance().configs!!.sdkShowConfig
            is_account_show = sdkShowConfig!!.isShowAccount
            is_quick_play_show = sdkShowConfig!!.isShowQuickPlay
            is_fb_show = sdkShowConfig!!.isShowFB
            is_gg_show = sdkShowConfig!!.isShowGG

        }
        // endregion

        // region Cập nhật thuộc tính hiển thị thông tin điều kiện
        if (is_account_show == 1) {
            // The account flag controls the register button itself. A value other than 1 hides the
            // button and leaves only social sign-in on this screen.
            view?.findViewById<TextView>(R.id.fragment_register_tv_register)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.fragment_register_tv_register)?.visibility = View.GONE
        }


        if (is_gg_show == 1) {
            view?.findViewById<LinearLayout>(R.id.fragment_register_ll_login_google)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.fragment_register_ll_login_google)?.visibility = View.GONE
        }

        if (is_fb_show == 1) {
            view?.findViewById<LinearLayout>(R.id.fragment_register_ll_login_fb)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.fragment_register_ll_login_fb)?.visibility = View.GONE
        }
        // endregion
    }

    /**
     * Cập nhật thuộc tính hiển thị toàn bộ trường nhập dữ liệu của biểu mẫu đăng ký tài khoản
     * */
    fun updateFieldsVisibility() {
        // đăng nhập facebook và google
        updateLoginButtonsVisibility()

        // cập nhật biến trạng thái cần nhập thêm thông tin
        var statusRequireMoreInfo = 1
        // region lấy giá trị cấu hình

        val config = AccountManager.getInstance().configs

        // Without configs the status falls back to 1. Every extra field is then shown and email
        // and phone are marked required, matching validateRegister's default.
        if (config == null) {
            statusRequireMoreInfo = 1
        } else {
            statusRequireMoreInfo = AccountManager.getInstance().configs!!.isRequireMoreInfo
        }
        // endregion

        // region Cập nhật thuộc tính hiển thị thông tin điều kiện
        if (view?.findViewById<EditText>(R.id.fragment_register_ed_phone) == null) {
            // Without a view nothing is changed. setupViews and the fetchConfig success callback
            // call this method again later.
            return
        }

        // Status 1 shows the ID number, issue date, birth date and address fields. Any other value
        // hides them with GONE, which also makes validateRegister skip them.
        if (statusRequireMoreInfo == 1) {

            // các trường hiển thị
            // region Id field
            view?.findViewById<EditText>(R.id.fragment_register_ed_id)?.visibility = View.VISIBLE
            view?.findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id)?.visibility = View.VISIBLE
            view?.findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob)?.visibility = View.VISIBLE
            // region address field
            view?.findViewById<EditText>(R.id.fragment_register_ed_address)?.visibility = View.VISIBLE


        } else {
            // các trường ẩn
            // region Id field
            view?.findViewById<EditText>(R.id.fragment_register_ed_id)?.visibility = View.GONE
            view?.findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id)?.visibility = View.GONE
            view?.findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob)?.visibility = View.GONE
            // region address field
            view?.findViewById<EditText>(R.id.fragment_register_ed_address)?.visibility = View.GONE

        }


        // Hints follow a separate rule: only status 0 shows the optional hints for phone and
        // email, and every other value shows the normal ones. Of those other values, only 1 and 2
        // actually make the fields required.
        if (statusRequireMoreInfo == 0) {
            requireView().findViewById<EditText>(R.id.fragment_register_ed_phone).hint = getString(R.string.dorteren_text_hint_phone_optional)
            requireView().findViewById<EditText>(R.id.fragment_register_ed_email).hint = getString(R.string.dorteren_text_hint_email_optional)
        } else {
            requireView().findViewById<EditText>(R.id.fragment_register_ed_phone).hint = getString(R.string.dorteren_text_hint_phone)
            requireView().findViewById<EditText>(R.id.fragment_register_ed_email).hint = getString(R.string.dorteren_text_hint_email)
        }
        // endregion
    }

    /**
     * Runs whatever pendingState holds, then resets pendingState to STATE_INIT. When a completion
     * callback calls this with nothing pending, currentState becomes STATE_INIT and the else
     * branch hides the loading indicator; this is how every finished flow returns to idle.
     * Example: a Google click while configs are missing stores 3; fetchConfig succeeds and calls
     * this, currentState becomes 3 and the sign-in intent starts.
     */
    private fun handlePendingState() {
        currentState = pendingState
        when (currentState) {
            STATE_CONFIG -> {
                fetchConfig()
            }
            STATE_REGISTER -> {
                register()
            }
            STATE_LOGIN_GG -> {
                // Signs out of the Google client before launching the chooser, so a previously
                // chosen account is not reused silently. The result comes back through
                // onActivityResult with REQUEST_CODE_GOOGLE_SIGN_IN.
                googleSignInClient.signOut()
                val signInIntent = googleSignInClient.signInIntent
                startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN)
            }
            STATE_LOGIN_FB -> {
                // The Facebook result comes back through onActivityResult into callbackManager,
                // then reaches the callback registered in registerFacebookCallback.
                LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    AppConfig.PERMISSION_FACEBOOK
                )
            }
            // The dialog takes the policy URL from the configs, which requestState has loaded
            // before calling here. The state is marked complete at once because no network call
            // follows.
            STATE_POLICY -> {
                context?.let {
                    val config = AccountManager.getInstance().configs
                    val content = config!!.urlPolicy
                    PolicyDialog(requireContext(), content).show()
                    currentState = STATE_COMPLETE
                }

            }
            else -> {
                // STATE_INIT lands here, as does any unknown value.
                hideLoading()
            }
        }
        pendingState = STATE_INIT
    }

    /**
     * Signs the request from the current time string and the app key and secret. On success the
     * configs are stored in AccountManager both as current and as previous config, the fields and
     * news are refreshed, and the pending action runs. On failure the state returns to STATE_INIT,
     * loading is hidden and the error is toasted; pendingState keeps the requested value until the
     * next requestState overwrites it. Nothing is sent without a context.
     */
    private fun fetchConfig() {
        context?.let {
            // The same time string is sent and hashed, so both must come from this single call.
            val timeSend = DateTimeHelper.getCurrentTimeString()
            presenter.getConfig(
                timeSend,
                HashUtils.getHashCodeConfig(
                    timeSend,
                    DorteRen.getAppKey(),
                    DorteRen.getAppSecretKey()
                )
            ) { configs, e ->
                currentState = STATE_INIT
                // currentState is set to STATE_COMPLETE first, but handlePendingState immediately
                // replaces it with pendingState.
                if (configs != null) {
                    currentState = STATE_COMPLETE
                    AccountManager.getInstance().configs = configs
                    AccountManager.getInstance().savePreviousConfig(configs)
                    updateFieldsVisibility()
                    // The host activity must be a GGameActivity here, since it is cast without a
                    // type check.
                    if (activity != null)
                        (activity as GGameActivity).updateVisibleNews()
                    handlePendingState()
                } else {
                    hideLoading()
                    // Failure leaves the configs unset, so the next requestState tries fetching
                    // again.
                    showToast(e?.message)
                }
            }
        }
    }

    // endregion

    // region Event Handlers - Password Toggle

    private fun onTogglePassClick(view: View) {
        // Showing applies HideReturnsTransformationMethod, which displays the characters plainly;
        // hiding restores PasswordTransformationMethod. The icon switches to the matching
        // drawable.
        isShowPass = !isShowPass
        if (isShowPass) {
            requireView().findViewById<ImageView>(R.id.fragment_register_iv_eye).setImageResource(R.drawable.aurora_ic_show_pass)
            requireView().findViewById<EditText>(R.id.fragment_register_ed_pass).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            requireView().findViewById<ImageView>(R.id.fragment_register_iv_eye).setImageResource(R.drawable.aurora_ic_hide_pass)
            requireView().findViewById<EditText>(R.id.fragment_register_ed_pass).transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
    }

    /**
     * Mirrors onTogglePassClick for the confirmation field, with its own flag so the two fields
     * toggle independently.
     */
    private fun onToggleConfirmPassClick(view: View) {
        isShowPassConfirmPass = !isShowPassConfirmPass
        if (isShowPassConfirmPass) {
            requireView().findViewById<ImageView>(R.id.fragment_register_iv_eye_confirm)
                .setImageResource(R.drawable.aurora_ic_show_pass)
            requireView().findViewById<EditText>(R.id.fragment_register_ed_Confirmpass).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            requireView().findViewById<ImageView>(R.id.fragment_register_iv_eye_confirm)
                .setImageResource(R.drawable.aurora_ic_hide_pass)
            requireView().findViewById<EditText>(R.id.fragment_register_ed_Confirmpass).transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
    }

    // endregion

    // region Event Handlers - Navigation

    private fun onInputContainerClick(view: View) {
        // A tap on the empty input area hides the soft keyboard.
        Utilities.forceHideKeyboard(activity, null)
    }

    private fun onBackClick(view: View) {
        // Back and the login link both ask the parent to switch to the login screen. With no
        // listener set, nothing happens.
        listener?.onChangeLoginClick()
    }

    private fun onLoginLinkClick(view: View) {
        listener?.onChangeLoginClick()
    }

    private fun onPolicyClick(view: View) {
        // Ignored while isLoadingData is set. Unlike the social buttons, no loading indicator is
        // started here.
        if (isLoadingData) return
        requestState(STATE_POLICY)
    }

    // endregion

    // region Event Handlers - Register

    private fun onRegisterClick(view: View) {
        // The form is validated before any request, and only a valid form asks for STATE_REGISTER.
        // requestState can still drop that request if another flow is running. The click event is
        // tracked whether or not validation passes.
        if (isLoadingData) return
        if (validateRegister()!!) {
            requestState(STATE_REGISTER)
        }
        context?.let {
            Utilities.trackEventCount(
                it,
                getString(R.string.dorteren_event_click_register),
            null
            )
        }
    }

    // endregion

    // region Event Handlers - Facebook Login

    private fun onFbIconClick(view: View) {
        if (isLoadingData) return
        // The loading indicator is shown before the request. It is hidden by the Facebook cancel
        // and error callbacks, by loginFacebook's offline branch, or by handlePendingState once
        // the server call completes.
        showLoading()
        requestState(STATE_LOGIN_FB)
        context?.let {
            Utilities.trackEventCount(
                it,
                getString(R.string.dorteren_event_click_register_fb),
            null
            )
        }
    }

    private fun onFbLayoutClick(view: View) {
        if (isLoadingData) return
        showLoading()
        requestState(STATE_LOGIN_FB)
        context?.let {
            Utilities.trackEventCount(
                it,
                getString(R.string.dorteren_event_click_register_fb),
            null
            )
        }
    }

    private fun onFbTextClick(view: View) {
        if (isLoadingData) return
        showLoading()
        requestState(STATE_LOGIN_FB)
        context?.let {
            Utilities.trackEventCount(
                it,
                getString(R.string.dorteren_event_click_register_fb),
            null
            )
        }
    }

    /**
     * Called once from init. Success passes the Facebook result to loginFacebook. Cancel and error
     * end the flow by setting STATE_COMPLETE and hiding the loading indicator.
     */
    private fun registerFacebookCallback() {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                showToast(getString(R.string.dorteren_text_login_fb_success))
                loginFacebook(loginResult)
            }

            override fun onCancel() {
                // Without STATE_COMPLETE here, currentState would stay at STATE_LOGIN_FB and
                // requestState would refuse every later action.
                currentState = STATE_COMPLETE
                hideLoading()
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
     * Exchanges the Facebook user id and access token for an account on the server. The request is
     * signed with the token, user id, current time and app secret in that order. Nothing is sent
     * without a context.
     */
    private fun loginFacebook(loginResult: LoginResult) {
        context?.let {
            // Because let is inline, this return leaves loginFacebook itself, so nothing after it
            // runs when the configs are null.
            val config = AccountManager.getInstance().configs ?: return
            if (NetworkUtils.isNetworkConnected(requireContext())) {
                val timePlay = DateTimeHelper.getCurrentTimeString()
                val userId = loginResult.accessToken.userId
                val token = loginResult.accessToken.token
                val deviceID = DeviceInfo.getDeviceID(requireContext())
                presenter.getLoginFacebook(
                    userId, token, deviceID,
                    config.user_FaceBookLogin, timePlay,
                    HashUtils.getHashCodeLoginFB(
                        token,
                        userId,
                        timePlay,
                        DorteRen.getAppSecretKey()
                    )
                ) { user, e ->
                    currentState = STATE_COMPLETE
                    // Called with nothing pending, so it only resets currentState to STATE_INIT
                    // and hides the loading indicator before the listener hears the result.
                    handlePendingState()
                    user?.let {
                        listener?.onLoginSuccess(user)
                        context?.let {
                            // For the success event the object holds username and userid rather
                            // than an error.
                            val errors = JSONObject().apply {
                                put("username", user.userName)
                                put("userid", user.userId)
                            }
                            Utilities.trackEventCount(
                                it,
                                getString(R.string.dorteren_event_register_fb_success),
                                errors
                            )
                        }
                    } ?: kotlin.run {
                        // A null user counts as failure. Only e's message, which may be null, is
                        // forwarded to the listener and tracked.
                        listener?.onLoginFail(e?.message)
                        context?.let {
                            val errors = JSONObject().apply {
                                put("error", e?.message)
                            }
                            Utilities.trackEventCount(
                                it,
                                getString(R.string.dorteren_event_register_fb_failed),
                                errors
                            )
                        }
                    }
                }
            } else {
                // Offline, the flow ends without a request. The state is set to STATE_COMPLETE so
                // later clicks are accepted.
                hideLoading()
                currentState = STATE_COMPLETE
                showToast(getString(R.string.dorteren_text_no_network))
            }
        }
    }

    // endregion

    // region Event Handlers - Google Login

    private fun onGoogleIconClick(view: View) {
        // Same behaviour as the Facebook handlers: ignored while loading, otherwise the loading
        // indicator is shown, STATE_LOGIN_GG is requested and the click is tracked.
        if (isLoadingData) return
        showLoading()
        requestState(STATE_LOGIN_GG)
        context?.let {
            Utilities.trackEventCount(
                it,
                getString(R.string.dorteren_event_click_register_gg),
            null
            )
        }
    }

    private fun onGoogleLayoutClick(view: View) {
        if (isLoadingData) return
        showLoading()
        requestState(STATE_LOGIN_GG)
        context?.let {
            Utilities.trackEventCount(
                it,
                getString(R.string.dorteren_event_click_register_gg),
            null
            )
        }
    }

    private fun onGoogleTextClick(view: View) {
        if (isLoadingData) return
        showLoading()
        requestState(STATE_LOGIN_GG)
        context?.let {
            Utilities.trackEventCount(
                it,
                getString(R.string.dorteren_event_click_register_gg),
            null
            )
        }
    }

    /**
     * getResult with ApiException throws a failed sign-in as that exception, which ends the flow
     * with a toast, a log line and STATE_COMPLETE. A successful account goes on to loginGoogle.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        // trả lời từ login google
        try {
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                showToast(getString(R.string.dorteren_text_login_google_success))
                loginGoogle(account)
            }
        } catch (e: ApiException) {
            e.printStackTrace()
            hideLoading()
            // As with Facebook, marking the flow complete lets requestState accept the next click.
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_login_google_failed))
            Log.d("DorteRen Log:", "signInResult:failed code=${e.statusCode}: ${e.message}")
        }
    }

    /**
     * Sends the Google account's id and ID token to the server. The value named email comes from
     * account.id and idToken from account.idToken, both via toString. The signature is built from
     * the ID token, the id, the current time and the app secret in that order.
     */
    private fun loginGoogle(account: GoogleSignInAccount) {
        context?.let {
            val config = AccountManager.getInstance().configs ?: return
            if (NetworkUtils.isNetworkConnected(requireContext())) {
                val timePlay = DateTimeHelper.getCurrentTimeString()
                val email = account.id.toString()
                val idToken = account.idToken.toString()
                // hash is the config's Google login value, passed to the presenter as its hash
                // argument.
                val hash = config.user_GoogleLogin
                val deviceID = DeviceInfo.getDeviceID(requireContext())
                val sign = HashUtils.getHashCodeLoginGG(
                    account.idToken.toString(),
                    account.id.toString(),
                    timePlay,
                    DorteRen.getAppSecretKey()
                )
                presenter.getLoginGoogle(
                    email, idToken, deviceID,
                    hash, timePlay, sign
                ) { user, e ->
                    currentState = STATE_COMPLETE
                    // Same reset as in the Facebook flow: currentState returns to STATE_INIT and
                    // loading is hidden before the listener hears the result.
                    handlePendingState()
                    user?.let {
                        listener?.onLoginSuccess(user)
                        context?.let {
                            val errors = JSONObject().apply {
                                put("username", user.userName)
                                put("userid", user.userId)
                            }
                            Utilities.trackEventCount(
                                it,
                                getString(R.string.dorteren_event_register_gg_success),
                                errors
                            )
                        }
                    } ?: kotlin.run {
                        listener?.onLoginFail(e?.message)
                        context?.let {
                            val errors = JSONObject().apply {
                                put("error", e?.message)
                            }
                            Utilities.trackEventCount(
                                it,
                                getString(R.string.dorteren_event_register_gg_failed),
                                errors
                            )
                        }
                    }
                }
            } else {
                hideLoading()
                currentState = STATE_COMPLETE
                showToast(getString(R.string.dorteren_text_no_network))
            }
        }
    }

    // endregion
    // region request ==>> register(), fetchConfig(), handlePendingState()
    private fun requestState(state: Int) {
        // Entry point for every user action. A request is accepted only when idle, meaning INIT or
        // COMPLETE; otherwise it is dropped silently. An accepted request is held in pendingState.
        // If the configs are missing they are fetched first and the fetch callback runs
        // handlePendingState; otherwise the action runs at once. Example: with configs loaded, a
        // policy click stores 5 and the dialog opens immediately.
        if ((currentState == STATE_INIT || currentState == STATE_COMPLETE)) {
            pendingState = state
            if (AccountManager.getInstance().configs == null) {
                fetchConfig()
            } else {
                handlePendingState()
            }
        }
    }

    // endregion
    private fun register() {
        // Returns without a request when the configs are missing; requestState normally loads them
        // before getting here. Offline, loading is hidden and the state is set to STATE_COMPLETE
        // so the user can retry.
        if (AccountManager.getInstance().configs == null)
            return
        if (!NetworkUtils.isNetworkConnected(requireContext())) {
            hideLoading()
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }
        // One time string serves as timeCheck and in the signature, so both values match.
        val timeCheck = DateTimeHelper.getCurrentTimeString()
        val config = AccountManager.getInstance().configs

        config?.let { cfg ->
            val account = requireView().findViewById<EditText>(R.id.fragment_register_ed_account).text.toString()
            val pass = requireView().findViewById<EditText>(R.id.fragment_register_ed_pass).text.toString()
            // Only the MD5 of the password is sent and used in the signature. The plain text is
            // kept in pass just to be saved locally after success.
            val passMD5 = HashUtils.md5(requireView().findViewById<EditText>(R.id.fragment_register_ed_pass).text.toString())
            // Thông tin khi đăng ký
            val phone = requireView().findViewById<EditText>(R.id.fragment_register_ed_phone).text.toString()
            val fullName = ""
            val email = requireView().findViewById<EditText>(R.id.fragment_register_ed_email).text.toString()
            // These fields are read even when hidden, so whatever text they hold is still sent in
            // modes where they are not shown.
            val birthday = requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_dob).text.toString()
            val id = requireView().findViewById<EditText>(R.id.fragment_register_ed_id).text.toString()
            val dateID = requireView().findViewById<EditViewClickDrawable>(R.id.fragment_register_ed_date_id).text.toString()
            val address = requireView().findViewById<EditText>(R.id.fragment_register_ed_address).text.toString()
            val token = ""

        // The signature covers only the account, the password hash, the time string and the app
        // secret; the other fields are not part of it.
        presenter.getRegister(
            account, passMD5, phone,
            fullName, email, birthday,
            id, dateID, address, token, cfg.user_Register, timeCheck,
            HashUtils.getHashCodeRegister(
                account, passMD5,
                timeCheck, DorteRen.getAppSecretKey()
            )
        ) { user, e ->
            hideLoading()
            // As in the social flows, the flow is marked complete and then handlePendingState
            // resets it to STATE_INIT. Both that path and the hideLoading call above hide the
            // loading indicator.
            currentState = STATE_COMPLETE
            handlePendingState()
            user?.let { u ->
                if (u.userName.isNullOrEmpty()) {
                    // When the server returns no user name, the typed account name is used
                    // instead, so the saved password and the toast always have a name.
                    u.userName = account
                }
                // isSave is set and the plain password stored under the user name before the
                // listener is called. The listener therefore receives a user whose password
                // AccountManager already holds.
                u.isSave = true
                AccountManager.getInstance().savePassword(u.userName, pass)
                showToast(getString(R.string.dorteren_text_register_success) + u.userName)
                listener?.onRegisterSuccess(u)
                context?.let {
                    val errors = JSONObject().apply {
                        put("username", u.userName)
                        put("userid", u.userId)
                    }
                    Utilities.trackEventCount(
                        it,
                        getString(R.string.dorteren_event_register_success),
                        errors
                    )
                }
            } ?: kotlin.run {
                // On failure the message is both toasted and passed to the listener. The event
                // also records the typed account name.
                showToast(e?.message)
                listener?.onRegisterFail(e?.message)

                context?.let {
                    val errors = JSONObject().apply {
                        // Read again from the view rather than from account, so the field's text
                        // at callback time is what gets logged.
                        put("username", requireView().findViewById<EditText>(R.id.fragment_register_ed_account).text.toString() )
                        put("error", e?.message)
                    }
                    Utilities.trackEventCount(
                        it,
                        getString(R.string.dorteren_event_register_failed),
                        errors
                    )
                }
            }
        }
    }
    }

    // endregion

}
