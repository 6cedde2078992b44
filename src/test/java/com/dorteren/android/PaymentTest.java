/*
 * Tests the SDK's in-app payment flow against the backend server. A test logs in through Facebook
 * sign-in, starts a payment with paymentIAP and takes the GGameActivity that opens. It then waits
 * for the paid, paymentFail or paymentCancel strings that SdkTestBase records. In these tests
 * store packages such as pk1 and pk2 only succeed after BillingClient.payNextPurchase; otherwise
 * they end as unpaid, while coin1 is charged without it. An empty package id opens the package
 * list, where buy picks a row by its text.
 */
package com.dorteren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.dorteren.android.common.DeviceInfo;
import com.dorteren.android.payment.PaymentApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;
import stubs.start.Host;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends SdkTestBase {

    /**
     * Payments need a logged-in user, so every test that pays calls this first.
     */
    private void loginWithFacebook() throws Exception {
        GGameActivity login = open("sdk-login", true);
        login.findViewById(R.id.fragment_main_ll_fb).performClick();
        signIn(login, "buyer");
        waitFor("login:login_success");
    }

    /**
     * The order, server, role and extra values are fixed; an empty packageId leaves the choice to
     * the package list.
     */
    private GGameActivity pay(String packageId) throws Exception {
        AccountManager.getInstance().paymentIAP(game, packageId, "order-1", "s1", "r1", "Lu Bo", "extra", true);
        return Host.openNext(game);
    }

    /** Taps "buy" on the listed package with this title. */
    private static void buy(GGameActivity page, String title) throws Exception {
        // Waits until the title is on screen, since rows only appear once the package answer
        // arrives. Every child row containing the title is clicked, so two matching rows mean two
        // clicks. Only rows the RecyclerView has laid out are children.
        Host.runUntil(() -> Host.texts(page.getWindow().getDecorView()).contains(title));
        RecyclerView list = page.findViewById(R.id.fragment_payment_rc_packages);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).findViewById(R.id.item_package_tv_buy).performClick();
            }
        }
    }

    @Test
    public void coinPackageIsChargedOnceAndStorePurchaseNeedsPayment() throws Exception {
        loginWithFacebook();
        // This call has an empty order id and ends in a payment failure.
        AccountManager.getInstance().paymentIAP(game, "coin1", "", "s1", "r1", "Lu Bo", "extra", true);
        Host.openNext(game);
        waitFor("paymentFail:Lỗi xảy ra");

        // no cached package list, and it answers well after billing has connected
        server.delayPackageList(1000);
        BillingClient.payNextPurchase();
        pay("pk2");
        waitFor("paid:pk2");
        // After a success the stored purchase info is empty, so nothing is left for the tracker to
        // resend.
        assertEquals(0, AccountManager.getInstance().getInfoIAP().length());
        server.delayPackageList(0);

        pay("coin1");
        waitFor("paid:coin1");
        String transaction = lastPayment.transactionID;
        // the payment without an orderId made no transaction
        assertEquals("T2", transaction);
        // Charging the same transaction again is answered with an error whose message is recorded;
        // the callback reads error without a null check.
        new PaymentApi().getChargeToGame(AccountManager.getInstance().getUser().accessToken, transaction, "coin1", "o", "", "s",
                "r", "order-1", "s1", "r1", "Lu Bo", "android", DeviceInfo.INSTANCE.getDeviceID(game), "", "1",
                AccountManager.getInstance().getConfigs().urlIAPChargeToGame, "t", "s", (result, error) -> {
                    events.add("again:" + error.getMessage());
                    return Unit.INSTANCE;
                });
        waitFor("again:Giao dịch đã được xử lý");

        // Without payNextPurchase the store package is refused as unpaid.
        pay("pk1");
        waitFor("paymentFail:Giao dịch chưa được thanh toán");
    }

    @Test
    public void packageListShowsTheServersPackagesAndPaysThePickedOne() throws Exception {
        // typePayment 1 in the server config makes a payment with no package open the package
        // list.
        server.config().addProperty("typePayment", 1);
        loginWithFacebook();
        GGameActivity page = pay("");
        Host.runUntil(() -> Host.texts(page.getWindow().getDecorView()).contains("330 Ngọc"));
        String list = Host.texts(page.getWindow().getDecorView());
        // The list text is passed as the assertion message, so a failure shows what was on screen.
        assertTrue(list, list.contains("60 Ngọc") && list.contains("Gói xu") && list.contains("100.000\nVND"));
        buy(page, "Gói xu");
        waitFor("paid:coin1");

        GGameActivity unpaid = pay("");
        buy(unpaid, "60 Ngọc");
        // The unpaid case shows a toast instead of a failure callback; closing the page then
        // reports paymentCancel and finishes it.
        Host.runUntil(() -> "Giao dịch chưa được thanh toán".equals(ShadowToast.getTextOfLatestToast()));
        unpaid.findViewById(R.id.activity_ggame_ivClose).performClick();
        assertTrue(events.contains("paymentCancel"));
        assertTrue(unpaid.isFinishing());

        BillingClient.payNextPurchase();
        buy(pay(""), "60 Ngọc");
        waitFor("paid:pk1");
    }

    @Test
    public void storedPurchasesAreSentByTheTracker() throws Exception {
        open("sdk-login", true);
        // One stored record is saved, and the tracker must deliver exactly one batch whose first
        // entry keeps its TransactionID.
        JSONObject record = new JSONObject().put("TransactionID", "T9").put("packageId", "pk1");
        AccountManager.getInstance().saveInfoIAP(new JSONArray().put(record));
        DorteRen.trackerIAP(game);
        Host.runUntil(() -> server.trackedPurchases().size() == 1);
        assertEquals("T9", server.trackedPurchases().get(0).getAsJsonArray().get(0).getAsJsonObject().get("TransactionID").getAsString());

        DorteRen.setIsDebugEnabled(true);
        // Pointing the tracker at the app config endpoint gives an answer without an "r" field.
        // With debug on, org.json's "No value for r" is logged under trackerIAP. Debug is switched
        // off again afterwards.
        AccountManager.getInstance().getConfigs().urlIAPTracker = "v1/tqlc/appConfig";
        DorteRen.trackerIAP(game);
        Host.runUntil(() -> ShadowLog.getLogsForTag("trackerIAP").stream().anyMatch(log -> log.msg.equals("No value for r")));
        DorteRen.setIsDebugEnabled(false);
    }
}
