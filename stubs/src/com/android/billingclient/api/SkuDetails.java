// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing 2.x/3.x API; served
// billing 4.0.0 lacks Purchase.getSku()): a product id and its price from the stand-in's catalogue.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price, e.g. "₹ 49.00". */
    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", price=" + price + "}";
    }
}
