// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing 2.x/3.x API;
// served billing 4.0.0 lacks Purchase.getSku()). Billing is a Play service that is not rebuilt
// here, so this client answers "unpaid": the connection is ready at once, queryPurchases finds
// nothing, querySkuDetailsAsync prices the asked ids from the catalogue file (system property
// "billing.catalogue", default "stubs/data/billing/catalogue.json": {"sku_id": "price", ...}),
// and every purchase flow ends in onPurchasesUpdated(USER_CANCELED, null). Only a test's own call
// to recordPurchaseForTest(sku) makes a purchase exist (then queryPurchases answers it as
// PURCHASED and consumeAsync removes it). Listeners run on the main thread: at once when called
// on it, otherwise posted to it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final String CATALOGUE_PROPERTY = "billing.catalogue";
    public static final String DEFAULT_CATALOGUE = "stubs/data/billing/catalogue.json";

    /** Values as in the real library. */
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** Values as in the real library. */
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases recorded by tests, shared by every client of the process. */
    private static final List<Purchase> recordedPurchases = new ArrayList<>();
    private static int tokenCounter;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchasesEnabled)
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }

    /**
     * Test hook: records a purchase of sku, which queryPurchases then answers as PURCHASED until
     * consumeAsync consumes it. Nothing in the app calls this.
     */
    public static void recordPurchaseForTest(String sku) {
        synchronized (recordedPurchases) {
            tokenCounter++;
            recordedPurchases.add(new Purchase(sku, Purchase.PurchaseState.PURCHASED,
                    "test-token-" + tokenCounter + "-" + sku));
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready)
            return new Purchase.PurchasesResult(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        List<Purchase> list = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (recordedPurchases) {
                list.addAll(recordedPurchases);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    /**
     * Answers SkuDetails for the asked ids found in the catalogue; ITEM_UNAVAILABLE (with an empty
     * list) when none is found, ERROR when the catalogue cannot be read.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        final BillingResult answer = findSkuDetails(params, details);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(answer, details);
            }
        });
    }

    private BillingResult findSkuDetails(SkuDetailsParams params, List<SkuDetails> out) {
        if (!ready)
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        Map<String, String> catalogue;
        try {
            catalogue = readCatalogue();
        } catch (Exception e) {
            return result(BillingResponseCode.ERROR, "Catalogue unreadable: " + e.getMessage());
        }
        if (SkuType.INAPP.equals(params.getSkuType())) {
            for (String sku : params.getSkusList()) {
                String price = catalogue.get(sku);
                if (price != null)
                    out.add(new SkuDetails(sku, price));
            }
        }
        if (out.isEmpty())
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "No such product: " + params.getSkusList());
        return result(BillingResponseCode.OK, "");
    }

    /** The flow "opens" (OK) and the user cancels: onPurchasesUpdated(USER_CANCELED, null). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        if (params == null || params.getSkuDetails() == null)
            return result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be set");
        onMainThread(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /** OK and removes the recorded purchase with that token; ITEM_NOT_OWNED when there is none. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        boolean consumed = false;
        if (ready) {
            synchronized (recordedPurchases) {
                Iterator<Purchase> it = recordedPurchases.iterator();
                while (it.hasNext()) {
                    if (it.next().getPurchaseToken().equals(token)) {
                        it.remove();
                        consumed = true;
                        break;
                    }
                }
            }
        }
        final BillingResult answer = !ready
                ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected")
                : consumed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, token);
            }
        });
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static Map<String, String> readCatalogue() throws java.io.IOException {
        File file = new File(System.getProperty(CATALOGUE_PROPERTY, DEFAULT_CATALOGUE));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Map<String, String> map = new Gson().fromJson(text,
                new TypeToken<LinkedHashMap<String, String>>() {}.getType());
        if (map == null)
            throw new java.io.IOException("Empty catalogue: " + file);
        return map;
    }

    private static void onMainThread(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main)
            r.run();
        else
            new Handler(main).post(r);
    }
}
