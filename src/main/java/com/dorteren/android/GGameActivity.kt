/*
 * Runs the account and payment screens in one activity, picking what AuthFragment opens from the
 * Request in the launch intent and handing results back to the game. initNormal reads the request,
 * records its action and puts AuthFragment in the container on the matching tab. The fragment's
 * outcomes arrive through the AccountEventListener callbacks below. Most callbacks save or clear
 * the user in the AccountManager singleton, put a LoginResult under "login_result" in the intent,
 * set the activity result and notify authenListener or paymentCallback, often after an
 * auto-closing dialog. Behaviour also depends on the DorteRen flags isInitialized, showClose,
 * isDialogMessage and isShowPopup.
 */
package com.dorteren.android

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorteren.android.account.sync.SyncAccountFragment
import com.dorteren.android.auth.AuthFragment
import com.dorteren.android.base.AuroraPresenter
import com.dorteren.android.base.BackPressListener
import com.dorteren.android.base.BaseActivity
import com.dorteren.android.base.DismissListener
import com.dorteren.android.base.WebViewDialog
import com.dorteren.android.callback.AccountEventHandler
import com.dorteren.android.callback.AccountEventListener
import com.dorteren.android.models.IAPGameResult
import com.dorteren.android.models.LoginResult
import com.dorteren.android.models.User
import com.dorteren.android.utils.Utilities
import com.dorteren.android.config.AppConfig

class GGameActivity : BaseActivity<AuroraPresenter>(), AccountEventListener {
    /**
     * Request taken from the launch intent. It stays null when the intent has no "request" extra,
     * and then the logout handlers never finish the activity.
     */
    var request: Request? = null
    /**
     * Counts taps on the version label. The seventh tap and every later one turn debug logging on.
     */
    var stepDebug: Int = 0
    /**
     * Copy of request.action that onDialogClose uses to pick which game callback to notify. Its
     * default of "sdk-login" sends a close without a request to authenListener.
     */
    var action: String = "sdk-login"

    override fun providePresenter(): AccountEventHandler = AccountEventHandler()

    override fun layoutId(): Int {
        return R.layout.activity_ggame
    }

    override fun init() {
        initNormal()
    }

    fun initNormal() {
        val btnEnableCheat = findViewById<Button>(R.id.btn_enableCheat)
        btnEnableCheat?.setOnClickListener {
            // The counter lives on Utilities rather than on this activity, so taps are not reset
            // when the screen is recreated. Once it passes 6, debug is enabled.
            Utilities.counter++
            if (Utilities.counter > 6) {
                DorteRen.setIsDebugEnabled(true)
            }
        }

        if (intent != null) {
            val obj = intent.getSerializableExtra("request")
            if (obj != null) {
                // The cast throws if the extra holds some other Serializable type.
                val request = obj as Request
                action = request.action
                this.request = request
                val authenFragment = AuthFragment.newInstance(request)
                // Each known action shows the parent layout and adds AuthFragment with a matching
                // focus tab. An unknown action adds no fragment, and only the version, news and
                // close controls get set up.
                when (request.action) {
                    "sdk-login" -> {
                        // Login opens the form only when DorteRen is initialized and checkAskToken
                        // returned false. When it returns true, the change-account dialog decides
                        // what follows.
                        if (DorteRen.isInitialized == true && !checkAskToken(authenFragment)) {
                            val root = findViewById<ConstraintLayout>(R.id.activity_ggame_rl_parent)
                            root.visibility = View.VISIBLE
                            authenFragment.focusFragment = AuthFragment.FOCUS_LOGIN
                            setFragment(authenFragment, R.id.activity_ggame_frContainer)
                        }
                    }

                    "sdk-register" -> {
                        val root = findViewById<ConstraintLayout>(R.id.activity_ggame_rl_parent)
                        root.visibility = View.VISIBLE
                        authenFragment.focusFragment = AuthFragment.FOCUS_REGISTER
                        setFragment(authenFragment, R.id.activity_ggame_frContainer)
                    }

                    "sdk-sync-account" -> {
                        val root = findViewById<ConstraintLayout>(R.id.activity_ggame_rl_parent)
                        root.visibility = View.VISIBLE
                        authenFragment.focusFragment = AuthFragment.FOCUS_SYNC_ACCOUNT
                        setFragment(authenFragment, R.id.activity_ggame_frContainer)
                    }

                    "sdk-logout" -> {
                        // Logout opens the login tab too, and likewise only after initialization.
                        if (DorteRen.isInitialized == true) {
                            val root = findViewById<ConstraintLayout>(R.id.activity_ggame_rl_parent)
                            root.visibility = View.VISIBLE
                            authenFragment.focusFragment = AuthFragment.FOCUS_LOGIN
                            setFragment(authenFragment, R.id.activity_ggame_frContainer)
                        }
                    }

                    "sdk-forget-pass" -> {
                        val root = findViewById<ConstraintLayout>(R.id.activity_ggame_rl_parent)
                        root.visibility = View.VISIBLE
                        authenFragment.focusFragment = AuthFragment.FOCUS_FORGET_PASS
                        setFragment(authenFragment, R.id.activity_ggame_frContainer)
                    }

                    "sdk-payment" -> {
                        val root = findViewById<ConstraintLayout>(R.id.activity_ggame_rl_parent)
                        root.visibility = View.VISIBLE
                        authenFragment.focusFragment = AuthFragment.FOCUS_PAYMENT
                        setFragment(authenFragment, R.id.activity_ggame_frContainer)
                    }
                }
            }

            val tvVersion = findViewById<TextView>(R.id.activity_ggame_tv_version)
            // The label always shows this fixed text, whatever the build.
            tvVersion.text = "1.0.0"
            tvVersion.setOnClickListener {
                stepDebug++
                if (stepDebug > 6) {
                    DorteRen.setIsDebugEnabled(true)
                    DorteRen.showLog("DorteRen Log:", "Turn on debug log")
                    DorteRen.showLog("HASHKEY", Utilities.getHashKey(this))
                }
            }

            val tvNews = findViewById<TextView>(R.id.activity_ggame_tv_news)
            // ORs in the underline flag, so the existing paint flags are kept.
            tvNews.setPaintFlags(tvNews.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
            updateVisibleNews()
            tvNews.setOnClickListener {
                // The link is read again at click time, so a config loaded after the screen opened
                // is used. An empty or missing link makes the tap do nothing.
                val url = AccountManager.getInstance().configs?.extraValue?.flagNews?.link
                if (!url.isNullOrEmpty()) {
                    WebViewDialog(this@GGameActivity, url).show()
                }
            }
        }

        val ivClose = findViewById<ImageView>(R.id.activity_ggame_ivClose)
        ivClose.setOnClickListener { onDialogClose() }
        // showClose must be exactly true. False or null hides the close icon.
        if (DorteRen.showClose == true) {
            ivClose.visibility = View.VISIBLE
        } else {
            ivClose.visibility = View.GONE
        }
    }

    /**
     * Returns true only when changing accounts is enabled and a saved user has a non-empty
     * accessToken. In that case it shows the change-account prompt and leaves the login form to
     * the dialog's buttons. Both listeners show the form, and the confirm listener clears the
     * saved user first. Returning false lets the caller open the form directly.
     */
    fun checkAskToken(authenFragment: AuthFragment): Boolean {
        if (DorteRen.enableChangeAccount) {
            val user = AccountManager.getInstance().user
            if (user != null && !TextUtils.isEmpty(user.accessToken)) {
                val userName = user.userName ?: ""
                val displayName = user.displayName ?: ""

                val continueBtnListener = DialogInterface.OnClickListener { dialog, which ->
                    AccountManager.getInstance().clearUser()
                    val root = findViewById<ConstraintLayout>(R.id.activity_ggame_rl_parent)
                    root.visibility = View.VISIBLE
                    setFragment(authenFragment, R.id.activity_ggame_frContainer)
                }

                val changeAccountBtnListener = DialogInterface.OnClickListener { dialog, which ->
                    val root = findViewById<ConstraintLayout>(R.id.activity_ggame_rl_parent)
                    root.visibility = View.VISIBLE
                    setFragment(authenFragment, R.id.activity_ggame_frContainer)
                }

                // Picks the prompt text from the userName prefix. For example, "fb.123" with
                // displayName "An" uses the Facebook text with "{s}" replaced by "An". "dv." names
                // use a text with no substitution, and an empty name uses the generic text.
                val message = when {
                    TextUtils.isEmpty(userName) -> getString(R.string.dorteren_text_ask_change_account2)
                    userName.startsWith("dv.") -> getString(R.string.dorteren_text_ask_change_account_qp)
                    userName.startsWith("fb.") -> {
                        getString(R.string.dorteren_text_ask_change_account_fb).replace(
                            "{s}",
                            displayName
                        )
                    }
                    userName.startsWith("gg.") -> {
                        getString(R.string.dorteren_text_ask_change_account_gg).replace("{s}", displayName)
                    }
                    else -> getString(R.string.dorteren_text_ask_change_account).replace("{s}", userName)
                }

                val title = getString(R.string.dorteren_text_title_change_account)
                val continueText = getString(R.string.dorteren_text_yes)
                val changeAccountText = getString(R.string.dorteren_text_no)

                // With a 2000 ms timeout, the dialog closes itself after two seconds unless
                // confirm is tapped first.
                showAskDialogChangeAccount(
                    title,
                    message,
                    continueText,
                    changeAccountText,
                    continueBtnListener,
                    changeAccountBtnListener,
                    2000L
                )
                return true
            }
        }
        return false
    }

    /**
     * Builds a full-width dialog pinned to the top of the screen and renders desc as HTML. The
     * work is posted with runOnUiThread, so any thread may call it. The confirm view calls
     * btn1Listener and then dismisses the dialog. Every dismissal, however it happens, goes
     * through the dismiss listener below.
     */
    fun showAskDialogChangeAccount(
        title: String,
        desc: String,
        btn1: String,
        btn2: String,
        btn1Listener: DialogInterface.OnClickListener? = null,
        btn2Listener: DialogInterface.OnClickListener? = null,
        timeOut: Long = -1
    ) {
        runOnUiThread {
            // released once the confirm button has been used
            var noButtonListener = btn2Listener
            val dialog = Dialog(this, R.style.NewDialog)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // FLAG_DIM_BEHIND is added, but with a dim amount of 0 the screen behind is not
            // darkened.
            dialog.window?.setDimAmount(0f)
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val window = dialog.window
            val wlp = window?.attributes

            wlp?.gravity = Gravity.TOP
            window?.attributes = wlp
            dialog.setContentView(R.layout.layout_popup_change_account)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )


            val tvMessage = dialog.findViewById<TextView>(R.id.layout_popup_change_account_tv_desc)
            tvMessage?.text = Utilities.fromHtml(desc)

            val tvConfirm = dialog.findViewById<TextView>(R.id.layout_popup_change_account_tv_yes)
            tvConfirm?.setOnClickListener {
                // Passes 1 as the which argument, which the listeners in checkAskToken ignore.
                btn1Listener?.onClick(dialog, 1)
                noButtonListener = null
                dialog.dismiss()
            }

            dialog.show()
            // Created inside runOnUiThread, so the Handler is bound to the main looper and the
            // timeout runnable runs on the UI thread.
            val mHandler = Handler()
            val runnable = Runnable {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            // Removes a pending timeout and then completes login with whatever user is still
            // saved. If confirm was tapped, clearUser ran before dismiss, so no user remains and
            // the login form stays open. After the 2000 ms timeout or a tap outside, the saved
            // user remains and onLoginSuccess finishes the activity with it.
            dialog.setOnDismissListener {
                mHandler.removeCallbacks(runnable)
                val user = AccountManager.getInstance().user
                user?.let { onLoginSuccess(it) }
            }

            // The default of -1, or any value of zero or less, means the dialog never closes by
            // itself.
            if (timeOut > 0) {
                mHandler.postDelayed(runnable, timeOut)
            }
        }
    }

    /**
     * Shows the news label only when the configs carry a non-empty news link. The label text
     * becomes the configured name rendered as HTML. A null name keeps the current text.
     */
    fun updateVisibleNews() {
        val tvNews = findViewById<TextView>(R.id.activity_ggame_tv_news)
        tvNews?.let {
            val url = AccountManager.getInstance().configs?.extraValue?.flagNews?.link
            if (!url.isNullOrEmpty()) {
                it.visibility = View.VISIBLE
                val name = AccountManager.getInstance().configs?.extraValue?.flagNews?.name
                name?.let { nameValue ->
                    it.text = Utilities.fromHtml(nameValue)
                }
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Saves the user and reports login success to authenListener. Unlike onLoginSuccess, it shows
     * no dialog and does not finish the activity.
     */
    override fun needSyncAccount(user: User?) {
        AccountManager.getInstance().saveUser(user)
        val loginResult = LoginResult("login_success", null, user)
        intent.putExtra("login_result", loginResult)
        setResult(Activity.RESULT_OK, intent)

        // trả về kết quả login
        AccountManager.getInstance().authenListener?.onLoginSuccess(loginResult)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to each fragment attached to supportFragmentManager, so the
        // fragment that started the request can handle it.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back is handed to the fragment in the container when it implements BackPressListener. The
     * activity closes only when the fragment returns false, meaning it did not consume the press,
     * and showClose is true. When the fragment is not a BackPressListener, the press is ignored.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.activity_ggame_frContainer)
        val backPress = fragment as? BackPressListener

        backPress?.onBackPressed()?.takeIf { !it && DorteRen.showClose == true }?.let {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Cancels the flow. finish only schedules the close, so the callbacks below still run. A
     * payment action notifies paymentCallback.onCancel. Every other action notifies
     * authenListener.onCancel, and also onSyncCancel(null) when the auth fragment's own container
     * holds a SyncAccountFragment.
     */
    fun onDialogClose() {
        setResult(Activity.RESULT_CANCELED, intent)
        finish()

        when (action) {
            "sdk-payment" -> {
                // callback to game
                AccountManager.getInstance().paymentCallback?.onCancel()
            }
            else -> {
                // callback to game
                AccountManager.getInstance().authenListener?.onCancel()

                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_auth_frContainer)
                if (fragment is SyncAccountFragment) {
                    AccountManager.getInstance().authenListener?.onSyncCancel(null)
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first key-down of a Back press is routed to onBackPressed and consumed. Repeats
        // from a held key fall through to super.
        return if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.repeatCount == 0)) {
            onBackPressed()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Failure still sets RESULT_OK, and the "failed" status in LoginResult tells it apart. The
     * activity stays open so the user can retry. The error dialog appears only when a message is
     * present.
     */
    override fun onLoginFail(errorMessage: String?) {
        val loginResult = LoginResult("failed", errorMessage, null)
        intent.putExtra("login_result", loginResult)
        setResult(Activity.RESULT_OK, intent)

        // trả về kết quả login
        AccountManager.getInstance().authenListener?.onLoginFail(errorMessage)

        errorMessage?.let {
            val dismissListener = object : DismissListener {
                override fun onDimiss() {}
            }
            showAutoDialog(
                getString(R.string.dorteren_text_title_login),
                errorMessage,
                dismissListener,
                AppConfig.LONG_TIMER_CLOSE_DIALOG
            )
        }
    }

    /**
     * Saves the user and builds a "login_success" result.
     */
    override fun onLoginSuccess(user: User?) {
        AccountManager.getInstance().saveUser(user)
        val loginResult = LoginResult("login_success", null, user)
        intent.putExtra("login_result", loginResult)
        setResult(Activity.RESULT_OK, intent)

        // Both flags must be exactly true. The game is then told only after the success dialog
        // closes, and the activity finishes at the same time.
        if (DorteRen.isShowPopup == true && DorteRen.isDialogMessage == true) {
            val dimissListener = object : DismissListener {
                override fun onDimiss() {
                    // trả về kết quả login
                    AccountManager.getInstance().authenListener?.onLoginSuccess(loginResult)
                    finish()
                }
            }
            showAutoDialog(
                getString(R.string.dorteren_text_title_login),
                getString(R.string.dorteren_text_login_account_success)
                    .replace("{s}", user?.userName ?: ""), dimissListener
            )
        } else {
            // Without the dialog, the activity finishes before the callback runs. finish only
            // schedules the close, so the callback is still delivered.
            finish()
            // trả về kết quả login
            AccountManager.getInstance().authenListener?.onLoginSuccess(loginResult)
        }
    }

    override fun onLogoutFail(errorMessage: String?) {
        // trả về kết quả logout
        AccountManager.getInstance().authenListener?.onLogoutFail(errorMessage)
    }

    /**
     * Clears the saved user and resets the request's action to "sdk-login".
     */
    override fun onLogoutSuccess() {
        AccountManager.getInstance().clearUser()
        request?.action = "sdk-login"
        if (DorteRen.isDialogMessage == true) {
            val dismissListener = object : DismissListener {
                override fun onDimiss() {
                    // The activity closes only when isForceShowLogin is exactly false. True, or a
                    // null request, keeps the screen open, and authenListener is still notified.
                    if (request?.isForceShowLogin == false) {
                        finish()
                    }
                    // trả về kết quả logout
                    AccountManager.getInstance().authenListener?.onLogoutSuccess()
                }
            }
            showAutoDialog(
                getString(R.string.dorteren_text_title_logout),
                getString(R.string.dorteren_text_logout_success),
                dismissListener
            )
        } else {
            if (request?.isForceShowLogin == false) {
                finish()
            }
            // trả về kết quả logout
            AccountManager.getInstance().authenListener?.onLogoutSuccess()
        }
    }

    /**
     * The toast shows the raw message, which is "null" for a null message. The dialog and the
     * paymentCallback call happen only for a non-null message, after the dialog closes and the
     * activity finishes.
     */
    override fun onPaymentFail(errorMessage: String?) {
        showToast("$errorMessage")
        errorMessage?.let {
            val dimissListener = object : DismissListener {
                override fun onDimiss() {
                    finish()
                    // callback to game
                    AccountManager.getInstance().paymentCallback?.onPaymentFail(errorMessage)
                }
            }
            showAutoDialog(
                getString(R.string.dorteren_text_title_payment),
                errorMessage,
                dimissListener,
                AppConfig.LONG_TIMER_CLOSE_DIALOG
            )
        }
    }

    /**
     * With isDialogMessage, the game hears of success only after the dialog showing the package ID
     * closes. Otherwise the activity finishes and the callback follows at once.
     */
    override fun onPaymentSuccess(chargeToGameResult: IAPGameResult?) {
        if (DorteRen.isDialogMessage == true) {
            val dismissListener = object : DismissListener {
                override fun onDimiss() {
                    finish()
                    // callback to game
                    AccountManager.getInstance().paymentCallback?.onPaymentSuccess(
                        chargeToGameResult
                    )
                }
            }
            showAutoDialog(
                getString(R.string.dorteren_text_title_payment),
                getString(R.string.dorteren_text_payment_success)
                    .replace("{s}", chargeToGameResult?.packageID!!), dismissListener
            )
        } else {
            finish()
            // callback to game
            AccountManager.getInstance().paymentCallback?.onPaymentSuccess(
                chargeToGameResult
            )
        }
    }

    /**
     * A registration failure is reported to the game through onLoginFail with a "failed" result.
     * The activity stays open to show the error.
     */
    override fun onRegisterAccountFail(errorMessage: String?) {
        showToast("Lỗi: $errorMessage")
        val loginResult = LoginResult("failed", errorMessage, null)
        intent.putExtra("login_result", loginResult)
        setResult(Activity.RESULT_OK, intent)

        // trả về kết quả login
        AccountManager.getInstance().authenListener?.onLoginFail(errorMessage)

        errorMessage?.let {
            val dismissListener = object : DismissListener {
                override fun onDimiss() {}
            }
            showAutoDialog(
                getString(R.string.dorteren_text_title_register),
                errorMessage,
                dismissListener,
                AppConfig.LONG_TIMER_CLOSE_DIALOG
            )
        }
    }

    /**
     * Saves the new user and reports it as a login with status "register_success".
     */
    override fun onRegisterAccountSuccess(user: User?) {
        AccountManager.getInstance().saveUser(user)
        val loginResult = LoginResult("register_success", null, user)
        intent.putExtra("login_result", loginResult)
        setResult(Activity.RESULT_OK, intent)

        // Here the game is notified before the dialog is shown, and only the finish waits for the
        // dialog to close.
        if (DorteRen.isDialogMessage == true) {
            // trả về kết quả login
            AccountManager.getInstance().authenListener?.onLoginSuccess(loginResult)

            val dismissListener = object : DismissListener {
                override fun onDimiss() {
                    finish()
                }
            }
            showAutoDialog(
                getString(R.string.dorteren_text_title_register),
                getString(R.string.dorteren_text_register_success) + user?.userName, dismissListener
            )
        } else {
            finish()
            // trả về kết quả login
            AccountManager.getInstance().authenListener?.onLoginSuccess(loginResult)
        }
    }

    /**
     * Shows a toast and an error dialog and puts a "failed" result in the intent. It notifies no
     * game callback and leaves the screen open.
     */
    override fun onSyncAccountFail(errorMessage: String?) {
        showToast("Lỗi: $errorMessage")
        val loginResult = LoginResult("failed", errorMessage, null)
        intent.putExtra("login_result", loginResult)

        errorMessage?.let {
            val dismissListener = object : DismissListener {
                override fun onDimiss() {}
            }
            showAutoDialog(
                getString(R.string.dorteren_text_title_sync_account),
                errorMessage,
                dismissListener,
                AppConfig.LONG_TIMER_CLOSE_DIALOG
            )
        }
    }

    /**
     * A non-null user is saved and reported through onSyncSuccess as "sync_success". With
     * isDialogMessage, the callback runs first and the finish waits for the dialog.
     */
    override fun onSyncAccountSuccess(user: User?) {
        if (user != null) {
            AccountManager.getInstance().saveUser(user)
            val loginResult = LoginResult("sync_success", null, user)
            intent.putExtra("login_result", loginResult)
            setResult(Activity.RESULT_OK, intent)

            if (DorteRen.isDialogMessage == true) {

                // trả về kết quả login
                AccountManager.getInstance().authenListener?.onSyncSuccess(loginResult)

                val dismissListener = object : DismissListener {
                    override fun onDimiss() {
                        finish()
                    }
                }
                showAutoDialog(
                    getString(R.string.dorteren_text_title_sync_account),
                    getString(R.string.dorteren_text_sync_account_success)
                        .replace("{s}", user.userName!!), dismissListener
                )
            } else {
                finish()
                // trả về kết quả login
                AccountManager.getInstance().authenListener?.onSyncSuccess(loginResult)
            }
        } else {
            // A null user is still passed to onSyncSuccess, but with a "failed" status, followed
            // by an unknown-error dialog that closes the activity.
            val loginResult = LoginResult("failed", null, user)
            intent.putExtra("login_result", loginResult)
            setResult(Activity.RESULT_OK, intent)

            // trả về kết quả login
            AccountManager.getInstance().authenListener?.onSyncSuccess(loginResult)

            val dismissListener = object : DismissListener {
                override fun onDimiss() {
                    finish()
                }
            }
            showAutoDialog(
                getString(R.string.dorteren_text_title_sync_account),
                getString(R.string.dorteren_text_unknown_error), dismissListener
            )
        }
    }

    /**
     * With a user, it saves the user and reports "sync_cancel". Without one, it reports "failed"
     * through the same onSyncCancel callback. In both cases it finishes right away, without a
     * dialog.
     */
    override fun onSyncCancel(user: User?) {
        if (user != null) {
            AccountManager.getInstance().saveUser(user)
            val loginResult = LoginResult("sync_cancel", null, user)
            intent.putExtra("login_result", loginResult)
            setResult(Activity.RESULT_OK, intent)

            // trả về kết quả login
            AccountManager.getInstance().authenListener?.onSyncCancel(loginResult)
        } else {
            val loginResult = LoginResult("failed", null, user)
            intent.putExtra("login_result", loginResult)
            setResult(Activity.RESULT_OK, intent)

            // trả về kết quả login
            AccountManager.getInstance().authenListener?.onSyncCancel(loginResult)
        }
        finish()
    }
}
