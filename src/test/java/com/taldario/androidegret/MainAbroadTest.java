package com.taldario.androidegret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowLog;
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
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GGameActivity launch(Intent intent) throws Exception {
        main = Robolectric.buildActivity(MainAbroad.class, intent).setup().get();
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
        Intent intent = new Intent(Intent.ACTION_MAIN).setData(Uri.parse("https://link.example/x?campaign=summer"));
        GGameActivity login = launch(intent);

        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("DynamicLinks") && log.msg.contains("campaign")));
        assertEquals("app-key-placeholder", DorteRen.getAppKey());
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains(main.getString(vn.tamquoc.loanchien.tqlc.R.string.launching)));
        assertEquals("sdk-login", login.getAction());

        EgretNativeAndroid engine = loginAndStartGame(login);
        assertTrue(login.isFinishing());
        assertTrue(engine.gameUrl, engine.gameUrl.matches("https://game\\.example/tqlc/index\\.html\\?_t=\\d+&__rt=1"));
        // the loading view lies over the engine's view until the game reports it is ready
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains("Game: " + engine.gameUrl));
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains(main.getString(vn.tamquoc.loanchien.tqlc.R.string.launching)));
    }

    @Test
    public void gameLoginIsAnsweredWithTheSdkUser() throws Exception {
        EgretNativeAndroid engine = loginAndStartGame(launch(new Intent(Intent.ACTION_MAIN)));

        engine.sendToNative("__login", "{}");
        engine.sendToNative("__req_res", "{\"event_name\":\"__login\",\"key\":\"k1\",\"message\":\"{}\"}");

        JSONObject event = new JSONObject(last(engine, "__login"));
        assertEquals(0, event.getInt("code"));
        JSONObject data = event.getJSONObject("data");
        assertEquals("100", data.getString("appid"));
        assertEquals("pro", data.getString("env"));
        assertEquals(data.getJSONObject("ext").getString("AccessToken"), data.getString("token"));
        assertEquals(data.getJSONObject("ext").getString("UserID"), data.getString("super_user_id"));
        JSONObject reply = new JSONObject(last(engine, "__req_res"));
        assertEquals("k1", reply.getString("key"));
        assertEquals(data.toString(), new JSONObject(reply.getString("message")).getJSONObject("data").toString());
    }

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
