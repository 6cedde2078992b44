/*
 * Robolectric tests that drive the SDK's account screens through the activity for each screen.
 * They check the events, toasts, field errors and dialogs produced against the server the base
 * class provides. They cover registration with and without the extra profile fields, password
 * recovery, syncing a quick-play account to a name or a social login, and logout with its token
 * check and retry. Many steps wait on results of background calls through waitFor and
 * Host.runUntil. Configs are cached in AccountManager, so the tests set them to null to make a
 * changed server config take effect.
 */
package com.dorteren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dorteren.android.auth.LoginApi;
import com.dorteren.android.base.PolicyDialog;
import com.dorteren.android.common.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;
import stubs.start.Host;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends SdkTestBase {

    /** Taps the drawable at the end of a date field and picks the date in its picker. */
    private static void pickDate(GGameActivity page, int field, int year, int month, int day) {
        EditText edit = page.findViewById(field);
        long now = SystemClock.uptimeMillis();
        // The tap lands one pixel inside the right edge, where the end drawable sits, and is
        // expected to open the picker that is read back next.
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, edit.getWidth() - 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so month 0 is January; picking 2000, 0, 15 shows as
        // "15/1/2000".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted, so the field holds the date
        // before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerChecksTheFormPerConfigAndStoresTheAccount() throws Exception {
        // With isRequireMoreInfo at 0, the form hides the ID field and accepts just an account and
        // passwords.
        server.config().addProperty("isRequireMoreInfo", 0);
        GGameActivity lean = open("sdk-register", true);
        assertEquals(View.GONE, lean.findViewById(R.id.fragment_register_ed_id).getVisibility());
        type(lean, R.id.fragment_register_ed_account, "leanplayer");
        type(lean, R.id.fragment_register_ed_pass, "secret1");
        type(lean, R.id.fragment_register_ed_Confirmpass, "secret1");
        lean.findViewById(R.id.fragment_register_tv_register).performClick();
        waitFor("login:register_success");
        assertEquals("Đăng ký thành công tài khoản leanplayer", ShadowToast.getTextOfLatestToast());

        events.clear();
        // Clearing the configs makes the next screen load the server config again, so it sees
        // isRequireMoreInfo at 1.
        AccountManager.getInstance().setConfigs(null);
        server.config().addProperty("isRequireMoreInfo", 1);
        GGameActivity page = open("sdk-register", true);
        pickDate(page, R.id.fragment_register_ed_dob, 2000, 0, 15);
        pickDate(page, R.id.fragment_register_ed_date_id, 2018, 5, 1);
        assertEquals("15/1/2000", ((EditText) page.findViewById(R.id.fragment_register_ed_dob)).getText().toString());
        type(page, R.id.fragment_register_ed_account, "newplayer1");
        type(page, R.id.fragment_register_ed_pass, "secret1");
        // A mismatched confirmation plus an empty email: one click must flag both fields, so every
        // check runs before any request.
        type(page, R.id.fragment_register_ed_Confirmpass, "secret2");
        page.findViewById(R.id.fragment_register_tv_register).performClick();
        assertEquals(page.getString(R.string.dorteren_text_invalid_confirm_pass),
                ((EditText) page.findViewById(R.id.fragment_register_ed_Confirmpass)).getError().toString());
        assertEquals(page.getString(R.string.dorteren_text_warning_empty_email),
                ((EditText) page.findViewById(R.id.fragment_register_ed_email)).getError().toString());

        type(page, R.id.fragment_register_ed_Confirmpass, "secret1");
        type(page, R.id.fragment_register_ed_email, "np@example.com");
        type(page, R.id.fragment_register_ed_phone, "0912345678");
        type(page, R.id.fragment_register_ed_id, "123456789");
        type(page, R.id.fragment_register_ed_address, "Ha Noi");
        page.findViewById(R.id.fragment_register_tv_register).performClick();
        waitFor("login:register_success");
        assertEquals("newplayer1", lastLogin.getUser().userName);
        // Registration also stores the password under the user name.
        assertEquals("secret1", AccountManager.getInstance().getPassword("newplayer1"));

        GGameActivity again = open("sdk-register", true);
        for (int id : new int[]{R.id.fragment_register_ed_pass, R.id.fragment_register_ed_Confirmpass}) {
            type(again, id, "secret1");
        }
        type(again, R.id.fragment_register_ed_account, "newplayer1");
        type(again, R.id.fragment_register_ed_email, "np@example.com");
        type(again, R.id.fragment_register_ed_phone, "0912345678");
        type(again, R.id.fragment_register_ed_id, "1");
        type(again, R.id.fragment_register_ed_address, "Ha Noi");
        type(again, R.id.fragment_register_ed_dob, "15/1/2000");
        type(again, R.id.fragment_register_ed_date_id, "1/6/2018");
        // Registering a user name that already exists must fail, with the server's message
        // arriving as a loginFail event.
        again.findViewById(R.id.fragment_register_tv_register).performClick();
        waitFor("loginFail:Tài khoản đã tồn tại");

        // The policy link opens a PolicyDialog without leaving the page.
        again.findViewById(R.id.fragment_register_tv_policy).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PolicyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        again.findViewById(R.id.fragment_register_ll_login_fb).performClick();
        signIn(again, "reg");
        waitFor("login:login_success");
        // The stub sign-in with suffix "reg" yields the provider prefix, the provider name and the
        // suffix joined as "fb.facebook-reg".
        assertEquals("fb.facebook-reg", lastLogin.getUser().userName);
    }

    @Test
    public void forgotPasswordAnswersForAKnownAndAnUnknownEmail() throws Exception {
        GGameActivity page = open("sdk-forget-pass", true);
        // The account is registered after the screen opens; the known and unknown emails are then
        // submitted in turn.
        register("mailuser1", "secret1", "known@example.com");
        type(page, R.id.fragment_forget_pass_ed_email, "known@example.com");
        page.findViewById(R.id.fragment_foget_pass_submit).performClick();
        // Waits for the dialog, because the answer arrives from a background call.
        Host.runUntil(() -> dialogText().startsWith(page.getString(R.string.dorteren_text_title_forget_pass)));
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.dorteren_text_title_forget_pass) + "\n[OK]\n", dialogText());

        type(page, R.id.fragment_forget_pass_ed_email, "nobody@example.com");
        page.findViewById(R.id.fragment_foget_pass_submit).performClick();
        // Waits for a dialog other than the first, since waiting on its text alone could match the
        // old one.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != answer);
        assertTrue(dialogText().contains("Không tìm thấy tài khoản với nobody@example.com"));

        Dialog unknown = ShadowDialog.getLatestDialog();
        // Pointing the lost-password path at the config endpoint gives an answer without "r", so
        // the JSON error text reaches the dialog.
        AccountManager.getInstance().getConfigs().user_LostPassword = "v1/tqlc/appConfig";
        page.findViewById(R.id.fragment_foget_pass_submit).performClick();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != unknown);
        assertTrue(dialogText().contains("No value for r"));
    }

    @Test
    public void syncTurnsTheDeviceAccountIntoANamedOne() throws Exception {
        GGameActivity login = open("sdk-login", true);
        // Quick play logs in as the device account, whose userId must survive the sync.
        login.findViewById(R.id.fragment_main_ll_qp).performClick();
        waitFor("login:login_success");
        String deviceAccount = lastLogin.getUser().userId;

        GGameActivity page = open("sdk-sync-account", true);
        // The sync page's views appear only after it loads, so the test waits for the sync button.
        Host.runUntil(() -> page.findViewById(R.id.fragment_sync_account_tv_sync) != null);
        type(page, R.id.fragment_sync_account_ed_account, "synced01");
        type(page, R.id.fragment_sync_account_ed_pass, "secret1");
        type(page, R.id.fragment_sync_account_ed_Confirmpass, "secret2");
        page.findViewById(R.id.fragment_sync_account_tv_sync).performClick();
        assertEquals(page.getString(R.string.dorteren_text_invalid_confirm_pass),
                ((EditText) page.findViewById(R.id.fragment_sync_account_ed_Confirmpass)).getError().toString());
        type(page, R.id.fragment_sync_account_ed_Confirmpass, "secret1");
        page.findViewById(R.id.fragment_sync_account_tv_sync).performClick();
        waitFor("sync:sync_success");
        // Sync keeps the same userId, sets the new user name and isSyn to 1, and then closes the
        // page.
        assertEquals(deviceAccount, lastLogin.getUser().userId);
        assertEquals("synced01", lastLogin.getUser().userName);
        assertEquals(1, lastLogin.getUser().isSyn);
        assertTrue(page.isFinishing());
    }

    @Test
    public void syncByFacebookAndByGoogle() throws Exception {
        for (String provider : new String[]{"facebook", "google"}) {
            // Clears the device preferences and the events, so each provider starts from a fresh
            // quick-play login.
            game.getSharedPreferences("dorteren_device", 0).edit().clear().commit();
            events.clear();
            GGameActivity login = open("sdk-login", true);
            login.findViewById(R.id.fragment_main_ll_qp).performClick();
            waitFor("login:login_success");
            String deviceAccount = lastLogin.getUser().userId;

            GGameActivity page = open("sdk-sync-account", true);
            Host.runUntil(() -> page.findViewById(R.id.fragment_sync_account_ll_fb) != null);
            page.findViewById(provider.equals("facebook") ? R.id.fragment_sync_account_ll_fb : R.id.fragment_sync_account_ll_gg).performClick();
            signIn(page, "s1");
            waitFor("sync:sync_success");
            assertEquals(deviceAccount, lastLogin.getUser().userId);
            // Expected name: for facebook, "f" + "b" + "." + "facebook" + "-s1" gives
            // "fb.facebook-s1"; for google it gives "gg.google-s1".
            assertEquals(provider.substring(0, 1) + (provider.equals("facebook") ? "b" : "g") + "." + provider + "-s1",
                    lastLogin.getUser().userName);
        }
    }

    /** The SDK's own token check, its answer kept as an event. */
    private void checkToken(String token) {
        new LoginApi().getUser(token, DeviceInfo.INSTANCE.getDeviceID(game), (user, error) -> {
            // Records "token:alive" on success or the error's message, so waitFor can match
            // either.
            events.add("token:" + (error == null ? "alive" : error.getMessage()));
            return Unit.INSTANCE;
        });
    }

    @Test
    public void logoutEndsTheTokenOrOffersARetry() throws Exception {
        GGameActivity login = open("sdk-login", true);
        login.findViewById(R.id.fragment_main_ll_fb).performClick();
        signIn(login, "out");
        waitFor("login:login_success");
        String token = lastLogin.getUser().accessToken;

        // Logout opens an activity, fetched with Host.openNext, that finishes itself and leaves no
        // stored user.
        AccountManager.getInstance().logout(game, false);
        GGameActivity page = Host.openNext(game);
        waitFor("logout");
        assertTrue(page.isFinishing());
        assertEquals(null, AccountManager.getInstance().getUser());
        // The same token is then checked three ways: after it has ended, against an endpoint
        // without "r", and with no configs loaded, each giving its own message.
        checkToken(token);
        waitFor("token:Phiên đăng nhập đã hết hạn");
        AccountManager.getInstance().getConfigs().user_GetByToken = "v1/tqlc/appConfig";
        checkToken(token);
        waitFor("token:No value for r");
        AccountManager.getInstance().setConfigs(null);
        checkToken(token);
        waitFor("token:Chưa tải được cấu hình, vui lòng thử lại");

        // Restoring the old user makes the next logout send an ended token. That logout fails and
        // its dialog offers a retry, and pressing the button reports logoutFail with the server's
        // message.
        AccountManager.getInstance().saveUser(lastLogin.getUser());
        AccountManager.getInstance().logout(game, false);
        GGameActivity retry = Host.openNext(game);
        Host.runUntil(() -> dialogText().contains("Đăng xuất thất bại"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logoutFail:Phiên đăng nhập đã hết hạn");
        assertTrue(retry.isFinishing());

        events.clear();
        AccountManager.getInstance().setConfigs(null);
        // With the configs cleared and typePayment set to a text value, logout still shows the
        // failure dialog, and no event is reported while the dialog waits.
        server.config().addProperty("typePayment", "two");
        AccountManager.getInstance().logout(game, false);
        Host.openNext(game);
        Host.runUntil(() -> dialogText().contains("Đăng xuất thất bại"));
        assertTrue(events.isEmpty());
    }
}
