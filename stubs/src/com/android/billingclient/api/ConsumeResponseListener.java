// Stand-in for com.android.billingclient.api.ConsumeResponseListener (Google Play Billing 2.x/3.x API; served
// billing 4.0.0 lacks Purchase.getSku()): told how a consume ended.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
