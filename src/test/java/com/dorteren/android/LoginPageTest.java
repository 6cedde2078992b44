/*
 * Robolectric tests that drive the SDK login page through its real views and judge the result by
 * the callback strings and lastLogin that SdkTestBase records. Each test opens a page with open,
 * clicks and types, and then waits for an exact event string before it asserts. Events pile up for
 * the whole test, so a test clears the list before a new round. Otherwise a later waitFor or an
 * emptiness check would be met by an earlier callback. The tests cover account login with its
 * captcha, quick play and the sync offer, sign-in results coming back for Facebook and Google,
 * saved-user logins, and failures that keep the page open.
 */
package com.dorteren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dorteren.android.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.start.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest extends SdkTestBase {
    /**
     * A drawable's position in this list is the digit it shows, so indexOf turns a drawable id
     * back into 0 to 9; the order must stay num0 to num9.
     */
    private static final List<Integer> DIGITS = Arrays.asList(R.drawable.aurora_sdk_iv_num0, R.drawable.aurora_sdk_iv_num1,
            R.drawable.aurora_sdk_iv_num2, R.drawable.aurora_sdk_iv_num3, R.drawable.aurora_sdk_iv_num4,
            R.drawable.aurora_sdk_iv_num5, R.drawable.aurora_sdk_iv_num6, R.drawable.aurora_sdk_iv_num7,
            R.drawable.aurora_sdk_iv_num8, R.drawable.aurora_sdk_iv_num9);

    /**
     * Reads the three captcha images in order and appends each one's digit. For example, images
     * drawn from num4, num0 and num7 give "407". A drawable that is not in DIGITS adds "-1" to the
     * string.
     */
    private String captcha(GGameActivity page) {
        StringBuilder value = new StringBuilder();
        for (int id : new int[]{R.id.fragment_login_capt_iv1, R.id.fragment_login_capt_iv2, R.id.fragment_login_capt_iv3}) {
            value.append(DIGITS.indexOf(shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId()));
        }
        return value.toString();
    }

    /**
     * Counts exact matches, so several identical failure messages can be told apart by their
     * number, which events.contains cannot do.
     */
    private long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    @Test
    public void accountLoginChecksFieldsAsksCaptchaAfterThreeFailuresAndSavesThePassword() throws Exception {
        GGameActivity page = open("sdk-login", true);
        // register needs the loaded config, which open has already waited for, so the two calls
        // must stay in this order.
        register("player01", "secret1", "");
        page.findViewById(R.id.fragment_main_ll_ggame).performClick();

        type(page, R.id.fragment_login_ed_account, "Player");
        type(page, R.id.fragment_login_ed_pass, "secret1");
        page.findViewById(R.id.fragment_login_tv_login).performClick();
        // The refusal shows as an error on the account field right after the click, with no server
        // event to wait for.
        assertEquals(page.getString(R.string.dorteren_text_warning_invalid_account2),
                ((EditText) page.findViewById(R.id.fragment_login_ed_account)).getError().toString());

        type(page, R.id.fragment_login_ed_account, "player01");
        // Each wrong password waits for exactly i failure events, so one answer arrives before the
        // next click is made; failures copies i so the lambda can capture an effectively final
        // value.
        for (int i = 1; i <= 3; i++) {
            type(page, R.id.fragment_login_ed_pass, "wrong" + i + "x");
            page.findViewById(R.id.fragment_login_tv_login).performClick();
            int failures = i;
            Host.runUntil(() -> count("loginFail:Sai tài khoản hoặc mật khẩu") == failures);
        }
        // After the third failure the captcha row must be visible, because the next steps type
        // into it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_auth_llCaptchar).getVisibility());

        type(page, R.id.fragment_login_ed_pass, "secret1");
        // The password is correct here, so the toast can only come from the wrong captcha, and it
        // appears without waiting.
        type(page, R.id.fragment_login_ed_capt, "x");
        page.findViewById(R.id.fragment_login_tv_login).performClick();
        assertEquals(page.getString(R.string.dorteren_text_invalidate_captcha), ShadowToast.getTextOfLatestToast());

        type(page, R.id.fragment_login_ed_capt, captcha(page));
        page.findViewById(R.id.fragment_login_tv_login).performClick();
        waitFor("login:login_success");
        assertEquals("player01", lastLogin.getUser().userName);
        assertTrue(page.isFinishing());
        // The successful login must also leave a log line starting with login_success under the
        // AppsFlyer tag.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(log -> log.msg.startsWith("login_success")));

        // Reopening with forced login shows the saved name and password, which proves the success
        // stored both of them.
        GGameActivity again = open("sdk-login", true);
        assertEquals("player01", ((EditText) again.findViewById(R.id.fragment_login_ed_account)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.fragment_login_ed_pass)).getText().toString());

        // the page closes just after the half-second password fill has fired
        type(again, R.id.fragment_login_ed_account, "player02");
        // This is a real sleep, not looper time, so the delayed fill set off by typing has had
        // time to fire.
        Thread.sleep(700);
        // Removes every child fragment of each top-level fragment with commitNow, so the removal
        // takes effect at once instead of being queued.
        for (Fragment auth : again.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : auth.getChildFragmentManager().getFragments()) {
                tab.getParentFragmentManager().beginTransaction().remove(tab).commitNow();
            }
        }
        // Running the main looper until it is idle runs whatever the fill left pending after the
        // fragments are gone; the test fails if that throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quickPlayLogsInThenOffersToSyncTheDeviceAccount() throws Exception {
        // With both flags set to 0 in the server config before the page opens, the Facebook and
        // Google buttons are hidden, as checked just below.
        server.config().getAsJsonObject("sdkShowConfig").addProperty("isShowFB", 0);
        server.config().getAsJsonObject("sdkShowConfig").addProperty("isShowGG", 0);
        GGameActivity first = open("sdk-login", true);
        assertEquals(View.GONE, first.findViewById(R.id.fragment_main_ll_fb).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.fragment_main_ll_gg).getVisibility());
        first.findViewById(R.id.fragment_main_ll_qp).performClick();
        waitFor("login:login_success");
        // The first quick-play login reports isSyn 0, and the page closes after it.
        assertEquals(0, lastLogin.getUser().isSyn);
        assertTrue(first.isFinishing());

        // Clearing the events means the next waitFor needs a new success, not the one from the
        // first round.
        events.clear();
        GGameActivity second = open("sdk-login", true);
        second.findViewById(R.id.fragment_main_ll_qp).performClick();
        waitFor("login:login_success");
        // A second quick play keeps the page open and shows the sync view instead of closing.
        assertFalse(second.isFinishing());
        assertTrue(second.findViewById(R.id.fragment_sync_account_tv_sync).isShown());
    }

    @Test
    public void facebookAndGoogleLoginsComeBackThroughTheSignInResult() throws Exception {
        GGameActivity page = open("sdk-login", true);
        page.findViewById(R.id.fragment_main_ll_fb).performClick();
        // A null account makes the sign-in screen answer as cancelled, which shows the cancel
        // toast.
        signIn(page, null);
        assertEquals(page.getString(R.string.dorteren_text_cancel_login_facebook), ShadowToast.getTextOfLatestToast());

        // With dialog messages on, the success dialog appears before any callback, which is why
        // events is still empty until the dialog has been seen.
        DorteRen.setIsDialogMessage(true);
        page.findViewById(R.id.fragment_main_ll_fb).performClick();
        signIn(page, "an");
        Host.runUntil(() -> dialogText().contains("Đăng nhập thành công tài khoản fb.facebook-an"));
        assertTrue(events.isEmpty());
        waitFor("login:login_success");
        // The user name is built from the picked account: "an" gives "fb.facebook-an".
        assertEquals("fb.facebook-an", lastLogin.getUser().userName);

        GGameActivity google = open("sdk-login", true);
        google.findViewById(R.id.fragment_main_ll_gg).performClick();
        signIn(google, null);
        assertEquals(google.getString(R.string.dorteren_text_login_google_failed), ShadowToast.getTextOfLatestToast());
        google.findViewById(R.id.fragment_main_ll_gg).performClick();
        signIn(google, "binh");
        // The Google path builds its name the same way: "binh" gives "gg.google-binh".
        Host.runUntil(() -> lastLogin.getUser().userName.equals("gg.google-binh"));
    }

    @Test
    public void savedUserIsAskedToChangeAccountOrCheckedSilently() throws Exception {
        GGameActivity page = open("sdk-login", true);
        page.findViewById(R.id.fragment_main_ll_fb).performClick();
        signIn(page, "an");
        waitFor("login:login_success");
        // The saved user is kept so it can be restored for the later rounds.
        User saved = AccountManager.getInstance().getUser();

        events.clear();
        // When a user is saved and login is not forced, the page logs in silently with the same
        // userId and closes.
        AccountManager.getInstance().logIn(game, "sdk-login", false);
        GGameActivity silent = Host.openNext(game);
        waitFor("login:login_success");
        assertEquals(saved.userId, lastLogin.getUser().userId);
        assertTrue(silent.isFinishing());

        events.clear();
        DorteRen.enableChangeAccount = true;
        // With enableChangeAccount on and login forced, the page asks whether to change from the
        // saved account.
        AccountManager.getInstance().logIn(game, "sdk-login", true);
        GGameActivity ask = Host.openNext(game);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(prompt.getWindow().getDecorView()).contains("Facebook fb.facebook-an?"));
        // Answering yes clears the saved user and shows the main login buttons, with no callback.
        prompt.findViewById(R.id.layout_popup_change_account_tv_yes).performClick();
        assertEquals(null, AccountManager.getInstance().getUser());
        Host.runUntil(() -> ask.findViewById(R.id.fragment_main_ll_qp) != null && ask.findViewById(R.id.fragment_main_ll_qp).isShown());
        assertTrue(events.isEmpty());

        // After the user is restored and login is asked for again, a success arrives without any
        // click in the test.
        AccountManager.getInstance().saveUser(saved);
        AccountManager.getInstance().logIn(game, "sdk-login", true);
        Host.openNext(game);
        waitFor("login:login_success");

        events.clear();
        // With a null userName the success dialog still appears; only the text before the name is
        // checked.
        saved.userName = null;
        DorteRen.setIsDialogMessage(true);
        AccountManager.getInstance().saveUser(saved);
        AccountManager.getInstance().logIn(game, "sdk-login", true);
        Host.openNext(game);
        Host.runUntil(() -> dialogText().contains("Đăng nhập thành công tài khoản"));
        waitFor("login:login_success");
    }

    @Test
    public void expiredTokenOrNoNetworkLeavesThePageUsable() throws Exception {
        // A saved user whose token the server treats as expired makes the silent login fail, and
        // the auth fragment stays shown.
        User stale = new User();
        stale.userId = "1";
        stale.userName = "old";
        stale.accessToken = "expired";
        AccountManager.getInstance().saveUser(stale);
        AccountManager.getInstance().logIn(game, "sdk-login", false);
        GGameActivity page = Host.openNext(game);
        waitFor("loginFail:Phiên đăng nhập đã hết hạn");
        assertTrue(page.findViewById(R.id.aurora_fragment_auth).isShown());

        // The permission is granted first; then the active network is removed, so quick play stops
        // at the no-network toast and the page stays open.
        shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.findViewById(R.id.fragment_main_ll_qp).performClick();
        assertEquals(page.getString(R.string.dorteren_text_no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}
