/*
 * Tests MainAbroad, which at launch starts the SDK login page and, after a quick-play login, runs
 * the Egret engine with the game URL. launch builds the activity and opens the started login page,
 * and loginAndStartGame waits for the engine to run. Tests then send messages with sendToNative
 * and read the answers from sentToGame, a list of name and payload pairs, where last picks the
 * newest payload for a name. Private fields such as gameEngine, platform and loadingView are read
 * by reflection. The static lastActivity is cleared before each test.
 */
package com.taldario.androidegret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.dorteren.android.DorteRen;
import com.dorteren.android.GGameActivity;
import com.dorteren.android.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;
import stubs.start.Host;

@RunWith(RobolectricTestRunner.class)
public class MainAbroadTest {
    private BackendServer server;
    private MainAbroad main;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Clearing the static activity keeps a previous test's activity from carrying over into
        // this one.
        ReflectionHelpers.setStaticField(AuroraPlatform.class, "lastActivity", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GGameActivity launch(Intent intent) throws Exception {
        main = Robolectric.buildActivity(MainAbroad.class, intent).setup().get();
        // Waits until MainAbroad has started its next activity, because openNext can only open one
        // that exists.
        Host.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        GGameActivity login = Host.openNext(main);
        Host.runUntil(() -> login.findViewById(R.id.aurora_fragment_auth).isShown());
        return login;
    }

    private EgretNativeAndroid engine() {
        return ReflectionHelpers.getField(main, "gameEngine");
    }

    /** Quick play on the SDK page, then the engine starts with the game URL. */
    private EgretNativeAndroid loginAndStartGame(GGameActivity login) throws Exception {
        login.findViewById(R.id.fragment_main_ll_qp).performClick();
        Host.runUntil(() -> engine().running);
        return engine();
    }

    @Test
    public void launchStartsSdkOpensLoginAndStartsTheGameAfterLogin() throws Exception {
        // The link carries a campaign parameter, which must show up in the DynamicLinks analytics
        // log.
        Intent intent = new Intent(Intent.ACTION_MAIN).setData(Uri.parse("https://link.example/x?campaign=summer"));
        GGameActivity login = launch(intent);

        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("DynamicLinks") && log.msg.contains("campaign")));
        assertEquals("app-key-placeholder", DorteRen.getAppKey());
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(log -> log.msg.equals("started with appsflyer-key-placeholder")));
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains(main.getString(vn.tamquoc.loanchien.tqlc.R.string.launching)));
        assertEquals("sdk-login", login.getAction());

        EgretNativeAndroid engine = loginAndStartGame(login);
        assertTrue(login.isFinishing());
        // The game URL must carry a numeric _t value followed by __rt=1.
        assertTrue(engine.gameUrl, engine.gameUrl.matches("https://game\\.example/tqlc/index\\.html\\?_t=\\d+&__rt=1"));
        // the loading view lies over the engine's view until the game reports it is ready
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains("Game: " + engine.gameUrl));
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains(main.getString(vn.tamquoc.loanchien.tqlc.R.string.launching)));
    }

    @Test
    public void unreachableGameServerShowsTheRetryDialog() throws Exception {
        // Starting and stopping a server gives an address that nothing answers. That address is
        // set for gamelog.host before quick play, so the game start fails into the retry dialog.
        BackendServer gone = new BackendServer();
        String address = gone.start();
        gone.stop();
        GGameActivity login = launch(new Intent(Intent.ACTION_MAIN));
        System.setProperty("gamelog.host", address);
        login.findViewById(R.id.fragment_main_ll_qp).performClick();
        String initError = main.getString(vn.tamquoc.loanchien.tqlc.R.string.initError);
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(initError));
        SweetAlertDialog retry = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(retry.getWindow().getDecorView()).contains(main.getString(vn.tamquoc.loanchien.tqlc.R.string.retry)));
        assertFalse(engine().running);

        // Confirming retry shows a new SweetAlertDialog instead of the old one.
        retry.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != retry);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }

    @Test
    public void gameLoginIsAnsweredWithTheSdkUser() throws Exception {
        EgretNativeAndroid engine = loginAndStartGame(launch(new Intent(Intent.ACTION_MAIN)));

        engine.sendToNative("__login", "{}");
        // A __req_res request carries a key; the reply echoes that key and wraps the same login
        // data in its message.
        engine.sendToNative("__req_res", "{\"event_name\":\"__login\",\"key\":\"k1\",\"message\":\"{}\"}");

        JSONObject event = new JSONObject(last(engine, "__login"));
        assertEquals(0, event.getInt("code"));
        JSONObject data = event.getJSONObject("data");
        assertEquals("100", data.getString("appid"));
        assertEquals("pro", data.getString("env"));
        assertEquals(data.getJSONObject("ext").getString("AccessToken"), data.getString("token"));
        assertEquals(data.getJSONObject("ext").getString("UserID"), data.getString("super_user_id"));
        String token = data.getString("token");
        // The token must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
        JSONObject reply = new JSONObject(last(engine, "__req_res"));
        assertEquals("k1", reply.getString("key"));
        assertEquals(data.toString(), new JSONObject(reply.getString("message")).getJSONObject("data").toString());
    }

    private AuroraPlatform platform() {
        return ReflectionHelpers.getField(main, "platform");
    }

    /**
     * Only the package id is filled in; the order, server, role and extra data stay fixed.
     */
    private static final String PAY = "{\"ZooID\":\"%s\",\"orderId\":\"o1\",\"serverId\":\"s1\","
            + "\"roleId\":\"r1\",\"roleName\":\"Lu Bo\",\"extraData\":\"x\"}";

    /** The game's __pay, paid on the SDK's payment page; returns the answer the game gets. */
    private JSONObject pay(EgretNativeAndroid engine, String packageId) throws Exception {
        // The count is taken before sending, so the wait needs a new message rather than an old
        // one.
        int sent = engine.sentToGame.size();
        engine.sendToNative("__pay", String.format(PAY, packageId));
        GGameActivity payment = Host.openNext(main);
        Host.runUntil(() -> payment.isFinishing() && engine.sentToGame.size() > sent);
        return new JSONObject(last(engine, "__pay"));
    }

    @Test
    public void gamePaymentAnswersWithItsStatus() throws Exception {
        EgretNativeAndroid engine = loginAndStartGame(launch(new Intent(Intent.ACTION_MAIN)));

        JSONObject paid = pay(engine, "coin1");
        assertEquals(0, paid.getInt("code"));
        assertEquals("coin1", new JSONObject(paid.getString("data")).getString("packageID"));

        JSONObject refused = pay(engine, "pk1");
        // A refused payment is answered with code 402 and the failure message as data.
        assertEquals(402, refused.getInt("code"));
        assertEquals("Giao dịch chưa được thanh toán", refused.getString("data"));
    }

    @Test
    public void roleEventsMergeAndLevelOnlyRises() throws Exception {
        EgretNativeAndroid engine = loginAndStartGame(launch(new Intent(Intent.ACTION_MAIN)));

        // The three messages merge into one role: level 30 then 25 stays 30, vip 2 then 3 rises to
        // 3, and the name and server name are added.
        engine.sendToNative("__onLogin", "{\"uid\":\"u1\",\"serverId\":\"s1\",\"level\":30,\"vip\":2}");
        engine.sendToNative("__onUpdate", "{\"level\":25,\"vip\":3,\"name\":\"Lu Bo\"}");
        engine.sendToNative("__preEnter", "{\"serverName\":\"S1\"}");

        RoleInfo role = platform().userInfo;
        assertEquals("u1", role.uid);
        assertEquals("Lu Bo", role.name);
        assertEquals("S1", role.serverName);
        assertEquals(30, role.level);
        assertEquals(3, role.vip);
    }

    @Test
    public void logoutTellsTheGameAndTheNextLoginIsAUserSwitch() throws Exception {
        EgretNativeAndroid engine = loginAndStartGame(launch(new Intent(Intent.ACTION_MAIN)));

        // Logout opens the login page; the game gets __beLogout and "0" as the answer to
        // __doLogout.
        engine.sendToNative("__doLogout", "");
        GGameActivity logout = Host.openNext(main);
        Host.runUntil(() -> engine.sentToGame.stream().anyMatch(m -> m[0].equals("__beLogout")));
        assertEquals("0", last(engine, "__doLogout"));
        assertEquals(View.VISIBLE, logout.findViewById(R.id.aurora_fragment_auth).getVisibility());

        logout.findViewById(R.id.fragment_main_ll_qp).performClick();
        Host.runUntil(() -> engine.sentToGame.stream().anyMatch(m -> m[0].equals("__switch_user")));
        // the same unsynced quick-play account logs in again, so the page offers to sync it
        assertNotNull(logout.findViewById(R.id.fragment_sync_account_tv_sync));
    }

    @Test
    public void backAndExitAskFirstAndOkEndsTheApp() throws Exception {
        EgretNativeAndroid engine = loginAndStartGame(launch(new Intent(Intent.ACTION_MAIN)));

        // The back key shows the exit dialog; cancelling it leaves the app running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(main.getString(vn.tamquoc.loanchien.tqlc.R.string.ready_to_exit)));
        dialog.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        assertFalse(main.isFinishing());

        engine.sendToNative("__exit", "");
        SweetAlertDialog exit = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The replaced security manager turns System.exit into an exception carrying the status.
        // Its empty checkPermission lets the old manager be set back, and the finally block always
        // restores it. The exit status must be 1.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            exit.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            fail("the app did not end");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherGameMessagesGetTheirAnswers() throws Exception {
        EgretNativeAndroid engine = loginAndStartGame(launch(new Intent(Intent.ACTION_MAIN)));

        // __clipboard copies the payload to the clipboard and shows the copied toast.
        engine.sendToNative("__clipboard", "GIFT-123");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(vn.tamquoc.loanchien.tqlc.R.string.copied), ShadowToast.getTextOfLatestToast());

        engine.sendToNative("__open_url", "https://forum.example/tqlc");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://forum.example/tqlc", opened.getDataString());

        engine.sendToNative("__getInitConfig", "");
        assertEquals("vietnam", new JSONObject(last(engine, "__getInitConfig")).getString("channel"));
        engine.sendToNative("__get_config", "");
        JSONObject config = new JSONObject(last(engine, "__get_config"));
        assertEquals("100", config.getString("appid"));
        assertEquals("android", config.getJSONObject("ext").getString("client"));
        engine.sendToNative("__get_init_result", "");
        JSONObject init = new JSONObject(last(engine, "__get_init_result"));
        assertEquals("https://game.example/tqlc/index.html", init.getString("game_url"));
        assertFalse(init.getBoolean("is_dog"));

        // __init with an appId answers __support_set. A second __init without one sends nothing
        // more, so the count stays 1.
        engine.sendToNative("__init", "{\"appId\":100,\"sdk\":\"2.0\"}");
        assertTrue(new JSONObject(last(engine, "__support_set")).getBoolean("hasLogout"));
        engine.sendToNative("__init", "{\"sdk\":\"2.0\"}");
        assertEquals(1, engine.sentToGame.stream().filter(m -> m[0].equals("__support_set")).count());

        // After __init_inst the engine view is fully opaque, and the loading view is hidden soon
        // after.
        engine.sendToNative("__init_inst", "");
        assertEquals(1f, engine.getRootFrameLayout().getAlpha(), 0f);
        LaunchView loading = ReflectionHelpers.getField(main, "loadingView");
        Host.runUntil(() -> loading.getVisibility() == View.GONE);

        engine.sendToNative("__onLogin", "{\"level\":3}");
        // After the game's __onLogin, the back key is passed to the game as __keyback_event with
        // an empty payload.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("", last(engine, "__keyback_event"));
    }

    /**
     * Scans the whole list and keeps the last match, so the newest answer wins. The test fails if
     * nothing was sent under that name.
     */
    static String last(EgretNativeAndroid engine, String name) {
        String found = null;
        for (String[] sent : engine.sentToGame) {
            if (sent[0].equals(name)) {
                found = sent[1];
            }
        }
        assertNotNull("nothing sent on " + name, found);
        return found;
    }
}
