/*
 * Sets up each test: it starts the backend, builds a plain FragmentActivity as the game and
 * initialises the SDK. It resets the SDK's static flags and configs, since the AccountManager
 * singleton lives across tests. It also installs listeners that turn every login, logout, sync and
 * payment callback into a string in events. The helpers open SDK pages from the game, register
 * accounts, wait for events, read dialogs, type into fields and complete a started sign-in. The
 * fields are protected so subclasses can assert on lastLogin and lastPayment and wait on events.
 */
package com.dorteren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dorteren.android.account.register.RegisterApi;
import com.dorteren.android.common.HashUtils;
import com.dorteren.android.models.IAPGameResult;
import com.dorteren.android.models.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import stubs.backend.BackendServer;
import stubs.signin.SignInActivity;
import stubs.start.Host;

/** A game activity that starts the SDK against the server stand-in and records its callbacks. */
public abstract class SdkTestBase {
    protected BackendServer server;
    protected FragmentActivity game;
    /**
     * Each entry is "kind" or "kind:detail" and only the tests clear the list, so waits match
     * exact strings against everything recorded so far.
     */
    protected final List<String> events = new ArrayList<>();
    protected LoginResult lastLogin;
    protected IAPGameResult lastPayment;

    @Before
    public void startSdk() throws Exception {
        server = Host.startServer();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DorteRen.sdkInitialize(game, "app-key", "app-secret", "google-key", "af-key", null);
        // Dialog messages and account change are switched off for every test; the tests that need
        // them turn them on.
        DorteRen.setIsDialogMessage(false);
        DorteRen.enableChangeAccount = false;
        // Clearing the configs makes open wait for this test's server to deliver a fresh config.
        AccountManager.getInstance().setConfigs(null);
        AccountManager.getInstance().setAuthenListener(new AccountManager.AuthCallback() {
            public void onCancel() { events.add("cancel"); }
            public void onLoginFail(String message) { events.add("loginFail:" + message); }
            // The last login is kept, and the event carries the login type, such as
            // "login:login_success".
            public void onLoginSuccess(LoginResult result) { lastLogin = result; events.add("login:" + result.getTypeLogin()); }
            public void onLogoutFail(String message) { events.add("logoutFail:" + message); }
            public void onLogoutSuccess() { events.add("logout"); }
            public void onSyncCancel(LoginResult result) { events.add("syncCancel"); }
            public void onSyncSuccess(LoginResult result) { lastLogin = result; events.add("sync:" + result.getTypeLogin()); }
        });
        AccountManager.getInstance().setPaymentCallback(new AccountManager.PaymentCallback() {
            public void onCancel() { events.add("paymentCancel"); }
            public void onPaymentFail(String message) { events.add("paymentFail:" + message); }
            public void onPaymentSuccess(IAPGameResult result) { lastPayment = result; events.add("paid:" + result.packageID); }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens an SDK page the way the game does and waits until it is ready for input. */
    protected GGameActivity open(String action, boolean forceShowLogin) throws Exception {
        // logIn starts the page from the game; the next activity the game started is opened, and
        // the wait on configs means the page has its settings.
        AccountManager.getInstance().logIn(game, action, forceShowLogin);
        GGameActivity page = Host.openNext(game);
        Host.runUntil(() -> AccountManager.getInstance().getConfigs() != null);
        return page;
    }

    /** Makes an account through the SDK's own register call; the config must be loaded. */
    protected void register(String userName, String password, String email) throws Exception {
        // The password goes through md5 first and the unused fields are empty. The callback
        // records "registered" whatever the error, so waiting for it does not tell success from
        // failure.
        new RegisterApi().getRegister(userName, HashUtils.INSTANCE.md5(password), "", "", email, "", "", "", "", "",
                AccountManager.getInstance().getConfigs().user_Register, "t", "s", (user, error) -> {
                    events.add("registered");
                    return Unit.INSTANCE;
                });
        waitFor("registered");
    }

    protected void waitFor(String event) throws InterruptedException {
        // The wait needs an exact match; a prefix or substring is not enough.
        Host.runUntil(() -> events.contains(event));
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed counts as none, so callers get "" rather than stale text.
        return dialog == null || !dialog.isShowing() ? "" : Host.texts(dialog.getWindow().getDecorView());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the sign-in screen a page started, picking the account, and hands its result back. */
    protected static void signIn(Activity page, String account) {
        // Takes the activity the page started for a result; the page must have started one before
        // this is called.
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        if (account == null) {
            // The extras decide the answer: "cancel" for a null account, otherwise the picked
            // account name.
            started.putExtra("cancel", true);
        } else {
            started.putExtra("account", account);
        }
        ActivityController<SignInActivity> signIn = Robolectric.buildActivity(SignInActivity.class, started).setup();
        // The sign-in screen's result code and intent are handed back to the page as its activity
        // result.
        shadowOf(page).receiveResult(started, shadowOf(signIn.get()).getResultCode(), shadowOf(signIn.get()).getResultIntent());
    }
}
