/* Stand-in for Play Billing's BillingClient (the real library is not served here): a plain store
 * with no network. Every answer comes through the given listener on the main thread. Setup
 * succeeds; product details are made from each id asked (price from a trailing number in the id,
 * else 0.99 USD); owned purchases and the purchase history are empty; consume and acknowledge
 * succeed; a purchase flow always ends unpaid (USER_CANCELED with no purchases).
 * Test hooks only (static, so reset them between tests): nextPurchaseFlowAnswer (null = user
 * cancel) is taken by the next launchBillingFlow and answered as paid; setupResponseCode and
 * skuDetailsResponseCode (OK by default) make setup or details queries fail with that code. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {

    /** For tests only: the purchase the next flow ends with; null means the user cancels. */
    public static volatile Purchase nextPurchaseFlowAnswer;
    /** For tests only: the code startConnection answers with. */
    public static volatile int setupResponseCode = BillingResponseCode.OK;
    /** For tests only: the code querySkuDetailsAsync answers with (no details unless OK). */
    public static volatile int skuDetailsResponseCode = BillingResponseCode.OK;

    private static final Pattern TRAILING_PRICE = Pattern.compile("(\\d+(?:\\.\\d+)?)$");

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        final int code = setupResponseCode;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = code == BillingResponseCode.OK;
                listener.onBillingSetupFinished(result(code, ready ? "" : "Billing setup failed."));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return connectionResult();
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return connectionResult();
        }
        final Purchase purchase = nextPurchaseFlowAnswer;
        nextPurchaseFlowAnswer = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                            Collections.singletonList(purchase));
                }
            }
        });
        return connectionResult();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = ready ? skuDetailsResponseCode : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<SkuDetails> details = new ArrayList<>();
        if (code == BillingResponseCode.OK) {
            for (String sku : params.getSkusList()) {
                details.add(makeSkuDetails(sku, params.getSkuType()));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(code, ""), code == BillingResponseCode.OK ? details : null);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(connectionResult(),
                ready ? new ArrayList<Purchase>() : null);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final BillingResult result = connectionResult();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result,
                        result.getResponseCode() == BillingResponseCode.OK ? new ArrayList<PurchaseHistoryRecord>() : null);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result = connectionResult();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = connectionResult();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private BillingResult connectionResult() {
        return ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** Details JSON made from the id alone, so the same id always gets the same details. */
    private static SkuDetails makeSkuDetails(String sku, String skuType) {
        Matcher matcher = TRAILING_PRICE.matcher(sku);
        double amount = matcher.find() ? Double.parseDouble(matcher.group(1)) : 0.99;
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("type", skuType)
                    .put("title", sku)
                    .put("description", sku)
                    .put("price", String.format(Locale.US, "$%.2f", amount))
                    .put("price_amount_micros", Math.round(amount * 1000000))
                    .put("price_currency_code", "USD");
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }
}
