// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing 2.x/3.x API; served
// billing 4.0.0 lacks Purchase.getSku()): receives the catalogue's SkuDetails.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
