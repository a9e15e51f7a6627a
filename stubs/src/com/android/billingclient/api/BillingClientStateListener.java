// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing 2.x/3.x API; served
// billing 4.0.0 lacks Purchase.getSku()): told when the stand-in's connection is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
