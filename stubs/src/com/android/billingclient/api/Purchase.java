// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing 2.x/3.x API; served
// billing 4.0.0 lacks Purchase.getSku()): a purchase recorded by a test (BillingClient.recordPurchaseForTest).
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds the SKU, state and token exactly as passed to the package-private constructor, with no
 * order id or signature; in this stub toString composes its JSON from those three fields alone.
 */
public class Purchase {
    /** Values as in the real library. */
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;

    Purchase(String sku, int purchaseState, String purchaseToken) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase. Json: {\"productId\":\"" + sku + "\",\"purchaseState\":" + purchaseState
                + ",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    /** The answer of BillingClient.queryPurchases. */
    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
