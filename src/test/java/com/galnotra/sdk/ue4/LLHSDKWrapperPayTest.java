/*
 * Drives the pay calls the engine makes on LLHSDKWrapper and checks the native callbacks they
 * produce. PlayStore controls what billing owns and how it answers, and a local PayServer, whose
 * address SDKConfig hands to the SDK, confirms purchases. Each test starts from a reset PlayStore,
 * a signed-in guest user and an empty Natives record, so await can demand exactly one callback of
 * a name. Billing answers reach the main looper from other threads, so every check idles it and
 * sleeps in rounds. Resuming the activity makes the wrapper hand back purchases that billing still
 * owns, which is how the tests tell a finished purchase from an unfinished one.
 */
package com.galnotra.sdk.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.evrivel.host.Natives;
import com.evrivel.host.TestGame;
import com.evrivel.host.PayServer;
import com.evrivel.ue4.GameActivity;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.microsoft.appcenter.AppCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Pay jobs through LLHSDKWrapper as the engine calls it, against the billing and pay server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LLHSDKWrapperPayTest {
    private PayServer server;
    private ActivityController<GameActivity> controller;
    private LLHSDKWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        // App Center is told to make no network requests, so the activity's startup sends nothing
        // out.
        AppCenter.setNetworkRequestsAllowed(false);
        // PlayStore keeps owned purchases and its flags in static state; resetting it keeps one
        // test's purchases and availability from reaching the next.
        PlayStore.reset();
        server = new PayServer();
        // The host must be set before the activity is built, so the SDK it creates sends pay
        // requests to this test's server.
        SDKConfig.INSTANCE.setHost(server.address());
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        wrapper = controller.get().llhsdkWrapper;
        // The pay tests run as this signed-in guest; payIsRefusedSignedOutOrForUnknownProduct
        // clears the user to get the signed-out answer.
        UserManager.getInstance().setCurrentUser(new User(100001, "token-1", LoginType.TYPE_GUEST, "guest", 0));
        // Startup billing answers are let through before Natives is cleared, so callbacks caused
        // by the activity's own startup are not counted by await.
        settle();
        Natives.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the host keeps the stopped server's address out of later tests.
        SDKConfig.INSTANCE.setHost(null);
    }

    /** Runs the main looper for a while, so billing answers already sent arrive. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idling plus a 30 ms sleep give roughly 300 ms for answers from billing
        // threads to be posted and then run on the main looper.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }


    /** Waits (at most 10 s) for the one native call of that name since the last clear. */
    private static String await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls until a call of that name appears or 10 s pass; if none comes, the count assertion
        // below fails and lists the calls seen.
        while (TestGame.natives(name).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The extra settle gives a second, late call of the same name time to appear, so a
        // duplicate callback fails the exactly-one check.
        settle();
        assertEquals(name + " calls: " + TestGame.natives(name), 1, TestGame.natives(name).size());
        return TestGame.natives(name).get(0);
    }

    private static void assertNoCall(String name) throws InterruptedException {
        // Settling first gives a late call time to appear, so an empty list means none came.
        settle();
        assertEquals(new ArrayList<String>(), TestGame.natives(name));
    }

    private void resume() throws InterruptedException {
        // Pausing and resuming runs the activity's resume path, which the tests use to make the
        // wrapper report purchases that billing still owns.
        controller.pause().resume();
        settle();
    }

    private static JSONArray skus(String call, String head) throws Exception {
        assertTrue(call, call.startsWith(head));
        // The call ends with a closing quote and parenthesis, so dropping the head and the last
        // two characters leaves the JSON: for ...(true, 0, "[{...}]") that is [{...}].
        String json = call.substring(head.length(), call.length() - 2);
        return new JSONArray(json);
    }

    @Test
    public void querySkuDetailsGivesKnownProductsOfItsType() throws Exception {
        // Of the three ids, "nope" is unknown and "monthly_pass" is a subscription, so the in-app
        // query returns only gem_60.
        wrapper.Pay_queryGoogleSkuItemDetails(new String[]{"gem_60", "nope", "monthly_pass"});
        JSONArray inApp = skus(await("PayOnQueryGoogleSkuItemDetails"), "native PayOnQueryGoogleSkuItemDetails(true, 0, \"");
        assertEquals(1, inApp.length());
        JSONObject gem = inApp.getJSONObject(0);
        assertEquals("gem_60", gem.getString("product_id"));
        assertEquals("60 Gems", gem.getString("title"));
        assertEquals("A pouch of 60 gems", gem.getString("description"));
        assertEquals("$0.99", gem.getString("format_price"));
        // item_type 0 marks an in-app product; the subscription query below gives 1.
        assertEquals(0, gem.getInt("item_type"));
        assertEquals("USD", gem.getString("currency"));
        // 990000 micros is the $0.99 price, at one million micros per unit of currency.
        assertEquals(990000, gem.getLong("price_amount_micros"));
        assertEquals("$", gem.getString("sdk_convert_symbol"));

        // This query mirrors the first one: gem_60 is an in-app product, so it is left out.
        wrapper.Pay_queryGoogleSkuSubscriptionItemDetails(new String[]{"monthly_pass", "gem_60"});
        JSONArray subs = skus(await("PayOnQueryGoogleSkuSubscriptionItemDetails"), "native PayOnQueryGoogleSkuSubscriptionItemDetails(true, 0, \"");
        assertEquals(1, subs.length());
        assertEquals("monthly_pass", subs.getJSONObject(0).getString("product_id"));
        assertEquals(1, subs.getJSONObject(0).getInt("item_type"));
    }

    @Test
    public void querySkuDetailsWithoutBillingFails() throws Exception {
        PlayStore.setAvailable(false);
        wrapper.Pay_queryGoogleSkuItemDetails(new String[]{"gem_60"});
        // With billing unavailable, the callback fails with code 3, which is BILLING_UNAVAILABLE
        // in the billing library, and carries an empty list.
        assertEquals("native PayOnQueryGoogleSkuItemDetails(false, 3, \"[]\")", await("PayOnQueryGoogleSkuItemDetails"));
    }

    @Test
    public void unpaidPurchaseFlowEndsWithBillingCode() throws Exception {
        wrapper.Pay_startGooglePay("gem_60", "order-7");
        // No payNextPurchase was made, so the flow is not paid and ends with code 1, which is
        // USER_CANCELED in the billing library. The last argument 0 is the in-app item type.
        assertEquals("native PayOnPayFinished(false, 1, \"order-7\", 0)", await("PayOnPayFinished"));
    }

    @Test
    public void paidPurchaseIsConfirmedAndConsumed() throws Exception {
        // payNextPurchase makes the next purchase flow succeed.
        PlayStore.payNextPurchase();
        wrapper.Pay_startGooglePay("gem_300", "order-8");
        assertEquals("native PayOnPayFinished(true, 0, \"order-8\", 0)", await("PayOnPayFinished"));
        // No purchase is handed back on resume, so the paid gem_300 is no longer owned: it was
        // consumed after the server confirmed it.
        resume();
        assertNoCall("PayOnGetGoogleConsumeGoods");
    }

    @Test
    public void paidSubscriptionIsConfirmedAndAcknowledged() throws Exception {
        PlayStore.payNextPurchase();
        wrapper.Pay_startGooglePaySubscription("monthly_pass", "sub-1");
        // The last argument 1 is the subscription item type.
        assertEquals("native PayOnPayFinished(true, 0, \"sub-1\", 1)", await("PayOnPayFinished"));
        resume();
        // No subscription comes back on resume, so the paid pass was not left unfinished.
        assertNoCall("PayOnGetGoogleConsumeGoods");
    }

    @Test
    public void payIsRefusedSignedOutOrForUnknownProduct() throws Exception {
        wrapper.Pay_startGooglePay("nope", "a");
        // The refusal code comes from the pay server, not from billing.
        assertEquals("native PayOnPayFinished(false, " + PayServer.UNKNOWN_PRODUCT + ", \"a\", 0)", await("PayOnPayFinished"));
        // Natives is cleared between the two pay calls, so await sees only the second
        // PayOnPayFinished.
        Natives.clear();
        UserManager.getInstance().setCurrentUser(null);
        // Billing pays this time, so the only reason left for failure is the missing user.
        PlayStore.payNextPurchase();
        wrapper.Pay_startGooglePay("gem_60", "b");
        assertEquals("native PayOnPayFinished(false, " + PayServer.NOT_SIGNED_IN + ", \"b\", 0)", await("PayOnPayFinished"));
    }

    @Test
    public void payWithoutServerFails() throws Exception {
        server.stop();
        wrapper.Pay_startGooglePay("gem_60", "c");
        // With the server stopped, the failure code is -1 rather than one of the server's codes.
        assertEquals("native PayOnPayFinished(false, -1, \"c\", 0)", await("PayOnPayFinished"));
    }

    @Test
    public void unfinishedPurchasesAreHandedBackOnResume() throws Exception {
        Purchase gem = PlayStore.own("gem_60");
        Purchase pass = PlayStore.own("monthly_pass");
        resume();
        // Both owned purchases, one in-app and one subscription, come back in a single call as
        // their original JSON strings, in the order they were bought.
        assertEquals("native PayOnGetGoogleConsumeGoods([\"" + gem.getOriginalJson() + "\", \"" + pass.getOriginalJson() + "\"])",
                await("PayOnGetGoogleConsumeGoods"));
    }

    @Test
    public void consumeGoodsConsumesEachPurchaseWithToken() throws Exception {
        Purchase gem = PlayStore.own("gem_60");
        ShadowLog.clear();
        // The three entries cover three cases: a real owned token, a token billing does not know,
        // and JSON with no purchaseToken at all.
        wrapper.Pay_consumeGoogleGoods(new String[]{"gem_60", "gem_300", "gem_980"},
                new String[]{gem.getOriginalJson(), "{\"purchaseToken\":\"unknown\"}", "{\"productId\":\"gem_980\"}"});
        settle();
        int failed = 0;
        // The count takes log lines carrying the consumeAsync failure text. Each failure must
        // carry responseCode=8, which is ITEM_NOT_OWNED in the billing library.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConsumeDisposableTask")) {
            failed += item.msg.contains("consumeAsync 失败") ? 1 : 0;
            assertTrue(item.msg, !item.msg.contains("失败") || item.msg.contains("responseCode=8"));
        }
        // Only one failure is allowed, so the entry without a token must never be passed to
        // consumeAsync.
        assertEquals("only the unknown token fails", 1, failed);
        // Nothing is handed back after resume, which shows gem_60 was consumed.
        resume();
        assertNoCall("PayOnGetGoogleConsumeGoods");
    }
}
