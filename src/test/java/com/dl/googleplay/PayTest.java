/*
 * Drives dlStartPay on the game activity through the billing helpers into the test BillingClient,
 * whose static fields choose the setup answer, the details query answer and the next purchase flow
 * answer. Each test then checks the latest PayCallBack the game received, as statusCode, gameExtra
 * and des. start installs the Play services package so the store path runs. resetBilling clears
 * the helper and IabTool state before and after each test, so queued tasks, details and
 * connections do not carry across tests. Saved orders in preferences and IabTool's record show
 * what a paid purchase leaves behind.
 */
package com.dl.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dl.Game;
import com.dl.core.event.EventManager;
import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.tool.entity.DevPayload;
import com.dl.core.tool.util.PrefUtil;
import com.dl.googleplay.util.IabTool;
import com.dl.unity.MainActivity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** dlStartPay through GooglePlayHelper, GooglePayManager and IabTool to the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String SKU = "com.gunshoot.antiterrorist0.99";
    /**
     * Filled by onAppEvent only while this object is registered on the EventManager bus, which
     * only the paid in-app test does.
     */
    private final List<String> appEvents = new ArrayList<>();

    @Subscribe
    public void onAppEvent(DLAppEventsEvent event) {
        appEvents.add(event.getEventName());
    }

    @Before
    public void freshBilling() throws Exception {
        resetBilling();
    }

    @After
    public void resetHooks() throws Exception {
        // Runs after every test, whether or not it registered, so the bus holds no reference to
        // this instance afterwards.
        EventManager.unregister(this);
        resetBilling();
    }

    @Test
    public void noNetworkAnswersAtOnce() throws Exception {
        MainActivity game = Game.start();
        // With no active network, status 1 is answered straight away, without idling the looper.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        game.dlStartPay(SKU, "0.99", "USD", "o1", "x1");
        assertPay(1, "x1", "No network!");
    }

    @Test
    public void playServicesMissingShowsToastThen10404() throws Exception {
        MainActivity game = Game.start();
        // No Play services package is installed here, because start() is not used. A toast appears
        // first and the 10404 answer follows 1500 ms later: there is nothing at 1499 ms, and the
        // answer arrives at 1500 ms.
        game.dlStartPay(SKU, "0.99", "USD", "o1", "x1");
        assertEquals("Google Play services is not available on this device.",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        Game.idle(1499);
        assertNull(Game.last("PayCallBack"));
        Game.idle(1);
        assertPay(10404, "x1", "Client does not support store payment!");
    }

    @Test
    public void setupFailureAnswers10500AndQueriesWaitForASetupThatSucceeds() throws Exception {
        // Setup answer 3 makes the connection fail, giving 10500. Once it is back to 0, the second
        // pay's details query waits for the successful setup. It then reaches the purchase flow,
        // which ends unpaid as 10700 because no answer is queued.
        BillingClient.setupResponseCode = 3;
        pay(start(), SKU);
        assertPay(10500, "x1", "Not connected to Google Payments yet!");
        BillingClient.setupResponseCode = 0;
        pay(start(), SKU); // asked for details before its setup answered
        assertPay(10700, "x1", "Payment was cancelled by the user!");
    }

    @Test
    public void productWithoutDetailsAnswers10405NamingIt() throws Exception {
        // An id with no details from the queries made at create gives 10405, with the id at the
        // start of des.
        pay(start(), "com.gunshoot.unknown");
        assertPay(10405, "x1", "com.gunshoot.unknown product does not exist!");
    }

    @Test
    public void storeFlowEndingUnpaidAnswers10700() throws Exception {
        pay(start(), SKU); // the product list asked at create has details
        assertPay(10700, "x1", "Payment was cancelled by the user!");
    }

    @Test
    public void paidInAppProductIsConsumedSavedAndReported() throws Exception {
        MainActivity game = start();
        EventManager.register(this);
        // The queued purchase is not acknowledged. Paying it gives status 0 with an empty des and
        // one krypton_gold app event, and saves the order under its id with a DevPayload holding
        // the game extra.
        BillingClient.nextPurchaseFlowAnswer = purchase("GPA.1", SKU, false);
        pay(game, SKU);
        assertPay(0, "x1", "");
        assertEquals(Arrays.asList("krypton_gold"), appEvents);
        Map<String, Object> saved = IabTool.getInstance().getRecord();
        assertEquals(Arrays.asList("GPA.1"), saved.get("orderIds"));
        assertEquals("x1", ((DevPayload) saved.get("GPA.1_paymentInfo")).getGameExt());
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndAnAcknowledgedOneSkipped() throws Exception {
        MainActivity game = start();
        // Subscription details exist only after this explicit query. 100 ms of idle lets it answer
        // before paying.
        IabTool.getInstance().querySubsSkuDetailsAsync(Arrays.asList("com.gunshoot.vip"));
        Game.idle(100);
        BillingClient.nextPurchaseFlowAnswer = purchase("GPA.2", "com.gunshoot.vip", false);
        pay(game, "com.gunshoot.vip");
        assertPay(0, "x1", "");
        // An already acknowledged subscription sends no second PayCallBack and its order is not
        // recorded, so the count stays 1 and orderIds holds only GPA.2.
        BillingClient.nextPurchaseFlowAnswer = purchase("GPA.3", "com.gunshoot.vip", true);
        pay(game, "com.gunshoot.vip");
        assertEquals(1, Game.sent("PayCallBack").size());
        assertEquals(Arrays.asList("GPA.2"), IabTool.getInstance().getRecord().get("orderIds"));
    }

    @Test
    public void failedDetailsQueryTriesAgainAfter60s() throws Exception {
        // Code 6 makes the details query at create fail, and the retry is due 60 s later. At 58000
        // ms plus the 100 ms in pay, the product is still unknown (10405). After 2000 ms more,
        // 60100 ms in all, details exist and the flow ends unpaid (10700).
        BillingClient.skuDetailsResponseCode = 6;
        MainActivity game = start();
        BillingClient.skuDetailsResponseCode = 0;
        Game.idle(58000);
        pay(game, SKU);
        assertPay(10405, "x1", SKU + " product does not exist!");
        Game.idle(2000);
        pay(game, SKU);
        assertPay(10700, "x1", "Payment was cancelled by the user!");
    }

    @Test
    public void inAppDetailsAnswerReportsSavedOrdersAgain3sLaterAndRemoveRecordDropsOne() throws Exception {
        start();
        Game.idle(3000); // the upload started at create has found nothing
        saveOrders("GPA.4", "GPA.5"); // as an earlier run left them
        // removeRecord drops GPA.4 only, so the later report carries GPA.5 alone.
        IabTool.getInstance().removeRecord(purchase("GPA.4", SKU, false));
        // The in-app details answer schedules the report of saved orders 3000 ms later. There is
        // nothing at 2999 ms, then exactly one PayCallBack at 3000 ms, carrying GPA.5's p11 value
        // as gameExtra.
        IabTool.getInstance().queryInappSkuDetailsAsync(Arrays.asList(SKU));
        Game.idle(2999);
        assertNull(Game.last("PayCallBack"));
        Game.idle(1);
        assertEquals(1, Game.sent("PayCallBack").size());
        assertPay(0, "GPA.5-extra", "");
    }

    private static MainActivity start() {
        // Installing a package under the Play services name lets the availability check pass, so
        // the store path runs instead of the toast and 10404.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        return Game.start();
    }

    private static void pay(MainActivity game, String productId) {
        game.dlStartPay(productId, "0.99", "USD", "o1", "x1");
        // 100 ms of idle lets the posted setup, query and purchase callbacks run before anything
        // is asserted.
        Game.idle(100);
    }

    private static void assertPay(int statusCode, String gameExtra, String des) throws Exception {
        // Only the latest PayCallBack is read. Joining the three fields into one string shows all
        // of them when any one mismatches.
        JSONObject answer = new JSONObject(Game.last("PayCallBack"));
        assertEquals(statusCode + "|" + gameExtra + "|" + des,
                answer.getString("statusCode") + "|" + answer.getString("gameExtra") + "|" + answer.getString("des"));
    }

    private static Purchase purchase(String orderId, String sku, boolean acknowledged) throws Exception {
        // The purchase token is derived from the order id, for example token-GPA.1 for GPA.1.
        return new Purchase(new JSONObject().put("orderId", orderId).put("productId", sku)
                .put("purchaseToken", "token-" + orderId).put("purchaseState", 0)
                .put("acknowledged", acknowledged).toString(), "sig");
    }

    /** Orders saved under "orderDatas" as IabTool saves them, each with game extra ID-extra. */
    private static void saveOrders(String... orderIds) throws Exception {
        // Stored as one JSON map under orderDatas. orderIds is a JSON array string, and each id
        // has paymentInfo (p3 product, p11 game extra), originalJson and signature. For example,
        // GPA.5 gets p11 "GPA.5-extra".
        Map<String, String> data = new HashMap<>();
        data.put("orderIds", new Gson().toJson(orderIds));
        for (String id : orderIds) {
            data.put(id + "_paymentInfo", new JSONObject().put("p3", SKU).put("p11", id + "-extra").toString());
            data.put(id + "_originalJson", purchase(id, SKU, false).getOriginalJson());
            data.put(id + "_signature", "sig");
        }
        PrefUtil.setString("orderDatas", new Gson().toJson(data));
    }

    /** Stand-in hooks back to defaults; billing state as at a process start (IabTool is built by the first game start). */
    private static void resetBilling() throws Exception {
        BillingClient.nextPurchaseFlowAnswer = null;
        BillingClient.setupResponseCode = 0;
        BillingClient.skuDetailsResponseCode = 0;
        GooglePlayHelper helper = GooglePlayHelper.getInstance();
        ((Map<?, ?>) field(helper, "purchases")).clear();
        // The purchases map is cleared in every case. A null billingManager ends the reset here,
        // before IabTool.getInstance is called.
        if (field(helper, "billingManager") == null) {
            return;
        }
        IabTool iab = IabTool.getInstance();
        ((Map<?, ?>) field(iab, "skuDetailsMap")).clear();
        for (String name : new String[] {"inappSkus", "subsSkus", "pendingTasks"}) {
            ((List<?>) field(iab, name)).clear();
        }
        // connected goes back to false, leaving IabTool marked as not yet connected, as at a
        // process start.
        Field connected = IabTool.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.setBoolean(iab, false);
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class; an inherited field
        // throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
