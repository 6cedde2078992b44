/*
 * Robolectric tests for the SDK's ad screen, its notification screen and the login page's news
 * link. An AdsCallback records the IDs of the ads shown and turns failures and closing into
 * events, and showAds opens the ad activity and waits for the first ad. The tests check rotation
 * and the per-ad skip box for config ads, and that skipped server ads are left out. They also
 * check how a missing zone or an endpoint without "r" fails, that a link in an HTML ad opens once,
 * and how notification dialogs close.
 */
package com.dorteren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.dorteren.android.base.AuroraPresenter;
import com.dorteren.android.base.WebViewDialog;
import com.dorteren.android.models.AdsAurora;
import com.dorteren.android.models.Configs;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import stubs.start.Host;

@RunWith(RobolectricTestRunner.class)
public class AdsAndNotificationsTest extends SdkTestBase {
    /**
     * IDs of the ads in the order shown; showAds clears the list so each run starts empty.
     */
    private final List<Long> shown = new ArrayList<>();
    private final AccountManager.AdsCallback adsCallback = new AccountManager.AdsCallback() {
        public void onShow(AdsAurora ads) { shown.add(ads.idAds); }
        public void onFailed(String message) { events.add("adsFailed:" + message); }
        public void onClose() { events.add("adsClosed"); }
    };

    private AdsAuroraActivity showAds(String zone, boolean fromConfig) throws Exception {
        shown.clear();
        // Only one "adsClosed" is removed, so a check after reopening sees the new close.
        events.remove("adsClosed");
        AccountManager.getInstance().showAds(game, zone, fromConfig, adsCallback);
        AdsAuroraActivity ads = Host.openNext(game);
        // Waits until the callback reports an ad, since ads load in the background.
        Host.runUntil(() -> !shown.isEmpty());
        return ads;
    }

    @Test
    public void configAdsRotateAndTheSkipBoxIsSavedPerAd() throws Exception {
        // Loads the configs through AuroraPresenter and stores them, because config ads are taken
        // from them.
        new AuroraPresenter().getConfig("t", "s", (configs, error) -> {
            AccountManager.getInstance().setConfigs(configs);
            return Unit.INSTANCE;
        });
        Host.runUntil(() -> AccountManager.getInstance().getConfigs() != null);

        AdsAuroraActivity ads = showAds("any", true);
        // Both ads 1 and 2 must be shown, which means the screen rotates between them.
        Host.runUntil(() -> shown.contains(1L) && shown.contains(2L));
        CheckBox skip = ads.findViewById(R.id.activity_ads_aurora_chk_skip);
        Host.runUntil(() -> ads.getAdsShow().idAds == 1L);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.setChecked(true);
        // Checking the box on ad 1 stores its ID, as a string, in the skip list.
        assertEquals("[\"1\"]", AccountManager.getInstance().getAdsSkip().toString());
        Host.runUntil(() -> ads.getAdsShow().idAds == 2L);
        // Ad 2 has no visible skip box; INVISIBLE keeps its layout space.
        assertEquals(View.INVISIBLE, skip.getVisibility());

        ads.findViewById(R.id.activity_ads_aurora_ivClose).performClick();
        assertTrue(events.contains("adsClosed"));
        assertTrue(ads.isFinishing());
    }

    @Test
    public void serverAdsLeaveOutSkippedOnesAndAMissingZoneFails() throws Exception {
        AdsAuroraActivity ads = showAds("home", false);
        long first = shown.get(0);
        ((CheckBox) ads.findViewById(R.id.activity_ads_aurora_chk_skip)).setChecked(true);
        ads.findViewById(R.id.activity_ads_aurora_ivClose).performClick();
        assertTrue(events.contains("adsClosed"));

        AdsAuroraActivity again = showAds("home", false);
        // Waits for either a second ad or a one-ad list, so the check works whichever comes first.
        Host.runUntil(() -> shown.size() > 1 || again.getLstAds().size() == 1);
        assertEquals(1, again.getLstAds().size());
        assertTrue(first != again.getLstAds().get(0).idAds);

        AccountManager.getInstance().showAds(game, "nowhere", false, adsCallback);
        Host.openNext(game);
        // A zone with no ads fails with a message naming the zone and still closes.
        waitFor("adsFailed:Không có quảng cáo cho vùng nowhere");
        assertTrue(events.contains("adsClosed"));

        // The config endpoint has no "r", so the ads call fails with the JSON error's text.
        AccountManager.getInstance().getConfigs().get_Ads = "v1/tqlc/appConfig";
        AccountManager.getInstance().showAds(game, "home", false, adsCallback);
        Host.openNext(game);
        waitFor("adsFailed:No value for r");
    }

    @Test
    public void aLinkInAnHtmlAdOpensOnceAndEndsTheAd() throws Exception {
        // The configs are built straight from the server's config JSON, without a network call.
        AccountManager.getInstance().setConfigs(new Gson().fromJson(server.config(), Configs.class));
        AdsAuroraActivity ads = showAds("any", true);
        Host.runUntil(() -> ads.getAdsShow().idAds == 2L);
        WebView web = ads.findViewById(R.id.activity_ads_aurora_wv);
        WebViewClient client = web.getWebViewClient();
        client.onPageFinished(web, "about:blank");

        String link = "https://ads.example/event2";
        // A stub main-frame GET request; the client must claim it and load the link in its own web
        // view.
        assertTrue(client.shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(link); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, link, null);
        client.onPageFinished(web, link);
        // Finishing the page starts exactly one activity with the link as its data; the next read
        // is null, so the link isn't opened twice.
        assertEquals(link, shadowOf(ads).getNextStartedActivity().getDataString());
        assertNull(shadowOf(ads).getNextStartedActivity());
        assertEquals(1, events.stream().filter("adsClosed"::equals).count());
        assertTrue(ads.isFinishing());
    }

    private AuroraNotificationActivity notification(String json) {
        // The notification JSON goes in as the DataNotification extra, and setup runs the activity
        // through its lifecycle so the dialog shows.
        Intent intent = new Intent(game, AuroraNotificationActivity.class).putExtra("DataNotification", json);
        return Robolectric.buildActivity(AuroraNotificationActivity.class, intent).setup().get();
    }

    @Test
    public void notificationsShowTheirDialogAndCloseAsWritten() {
        AuroraNotificationActivity message = notification(
                "{\"isShowDialog\":true,\"isDialogMessage\":true,\"titleDialog\":\"Bảo trì\",\"messageDialog\":\"Máy chủ bảo trì lúc 10h\"}");
        // isDialogMessage true gives a title, a message and an OK button only.
        assertEquals("Bảo trì\nMáy chủ bảo trì lúc 10h\n[OK]\n", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(message.isFinishing());

        AuroraNotificationActivity confirm = notification(
                "{\"isShowDialog\":true,\"isDialogMessage\":false,\"titleDialog\":\"Sự kiện\",\"messageDialog\":\"Nhận quà?\"}");
        // isDialogMessage false gives a dialog with a close button, and cancelling it finishes the
        // activity.
        assertTrue(dialogText().contains("[" + confirm.getString(R.string.dorteren_text_close) + "]"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(confirm.isFinishing());

        // isShowDialog false shows nothing and finishes at once.
        assertTrue(notification("{\"isShowDialog\":false}").isFinishing());
    }

    @Test
    public void newsLinkOpensInTheWebViewDialog() throws Exception {
        GGameActivity page = open("sdk-login", true);
        View news = page.findViewById(R.id.activity_ggame_tv_news);
        // The news link is visible on the login page, and tapping it opens a WebViewDialog.
        assertEquals(View.VISIBLE, news.getVisibility());
        news.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebViewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
