/*
 * Nothing here reaches Google Play: calls answer whether or not startConnection ran, where Play
 * Billing reports SERVICE_DISCONNECTED, and they answer OK without checking their arguments.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing 3 client. It answers as Play does for a user who has bought
 * nothing: the connection succeeds, SKU details come from sku-catalogue.json beside this file,
 * purchases and purchase history are empty, and a billing flow ends with USER_CANCELED, never with
 * a purchase. Only a test can give the user purchases, through setPurchasesForTest. Listeners are
 * answered on the main looper.
 */
public final class BillingClient {
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    /**
     * Only four of Play Billing's response codes are defined, with Play Billing's values.
     */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
    }

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only, nothing in the app calls it: the purchases this stand-in reports from now on,
     * one per SKU id of the catalogue (none: the user owns nothing again).
     */
    public static void setPurchasesForTest(String... skus) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (String sku : skus) {
                JSONObject json = new JSONObject()
                        .put("id", sku)
                        .put("type", catalogueEntry(sku).getType())
                        .put("purchaseToken", "test-token-" + sku)
                        .put("purchaseTime", System.currentTimeMillis());
                purchases.add(new Purchase(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (testPurchases) {
            testPurchases.clear();
            testPurchases.addAll(purchases);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ready turns true at once; Play Billing becomes ready only after its connection to Play
     * succeeds.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(ok());
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every feature is reported supported; Play Billing can answer FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return ok();
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalogue()) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(ok(), found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(testPurchases(skuType));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : testPurchases(skuType)) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(ok(), records);
            }
        });
    }

    /**
     * The flow opens and the user leaves it: the listener hears USER_CANCELED and no purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        answer(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return ok();
    }

    /**
     * Answers OK for any token, with no check against the purchases.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(ok());
            }
        });
    }

    private void answer(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static List<Purchase> testPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getType().equals(skuType)) {
                    purchases.add(purchase);
                }
            }
        }
        return purchases;
    }

    private static SkuDetails catalogueEntry(String sku) {
        for (SkuDetails details : catalogue()) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        throw new IllegalArgumentException("No SKU " + sku + " in sku-catalogue.json");
    }

    /**
     * Every entry of sku-catalogue.json, a JSON array read from the class path.
     */
    private static List<SkuDetails> catalogue() {
        InputStream in = BillingClient.class.getResourceAsStream("sku-catalogue.json");
        if (in == null) {
            throw new IllegalStateException("sku-catalogue.json is not on the class path");
        }
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                text.append(buffer, 0, n);
            }
            JSONArray entries = new JSONArray(text.toString());
            List<SkuDetails> catalogue = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                catalogue.add(new SkuDetails(entries.getJSONObject(i).toString()));
            }
            return catalogue;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("sku-catalogue.json cannot be read", e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing; build accepts its absence, while Play Billing's build throws unless
         * pending purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No check here; Play Billing's build throws when no listener or context is given.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
