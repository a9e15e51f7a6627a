// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Google Play Billing 2.x/3.x API; served
// billing 4.0.0 lacks Purchase.getSku()): told how a purchase flow ended.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
