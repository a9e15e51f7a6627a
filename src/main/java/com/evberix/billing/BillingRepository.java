/*
 * Wraps the Play Billing client for one-time in-app products, publishing product details and
 * status text through LiveData. start builds the client and connects it. queryProduct and
 * makePurchase first look for an existing purchase of the same sku and, when one is found, process
 * it instead of querying or buying again. Purchases in PURCHASED state are consumed, and "true" is
 * posted when the consume call returns, whatever its result. Pending and failed states and billing
 * error codes become readable messages. start must run before any other public method, since each
 * one dereferences billingClient.
 */
package com.evberix.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evberix.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing both listeners lets this one object receive purchase updates and connection
 * callbacks; initBillingClient registers it for both.
 */
public class BillingRepository  implements PurchasesUpdatedListener,    BillingClientStateListener {
    private Application application;
    
    /**
     * Status strings for the screen; the exact value "true" is the success signal the activity
     * reacts to by saving the plan.
     */
    private MutableLiveData<String> messages;
    private SkuDetails selectedDetails;
    private BillingClient billingClient;
    private MutableLiveData<List<SkuDetails>> productDetails;
    
    /**
     * Last sku passed to queryProduct or makePurchase, used to build the single-item sku list for
     * the detail lookup.
     */
    private String productId;
    
    /**
     * Only creates the LiveData holders; the billing client itself is not built until start is
     * called.
     */
    public BillingRepository( Application application) {
        com.evberix.db.MyDatabase.getInstance( application);
        this.application =application;
        productDetails = new MutableLiveData<>();
        this.messages = new MutableLiveData<>();
    }

    /**
     * Looks up details for the given skus and, on an OK response, opens the purchase screen on the
     * activity with the first returned details; the outcome arrives later through
     * onPurchasesUpdated.
     */
    private void launchProductFlow(Activity activity,final String skType, final List<String> skuList) {
        SkuDetailsParams.Builder builder;
        builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList);
        builder.setType(skType);
        this.billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                            selectedDetails= skuDetailsList.get(0) ; //fix for more sku
                            BillingFlowParams.Builder flowParams1 = BillingFlowParams.newBuilder();
                            flowParams1.setSkuDetails(selectedDetails);
                            final BillingFlowParams flowParams = flowParams1.build();
                            billingClient.launchBillingFlow(activity, flowParams);
                        }
                    }
                });
    }

    /**
     * Consuming by purchase token marks the one-time product as used so it can be bought again for
     * a later plan; the "true" message is posted in both result branches.
     */
    private void handleConsumable(Purchase purchase) {
        android.util.Log.d("BillingRepository", "billing handleConsumablePurchasesAsync called");
        System.out.println("billing handleConsumablePurchasesAsync called");
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        final ConsumeParams consumeParams = builder.build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("BillingRepository", "billing onBillingSetupFinished successfully");
                    System.out.println("illing onBillingSetupFinished successfully");
                } else {
                    Log.d("BillingRepository", "billing"+billingResult.getDebugMessage());
                    System.out.println("billing "+billingResult.getDebugMessage());
                }
                messages.postValue("true");
            }
        });
    }

    /**
     * Returns true when a connection attempt was started and false when the client was already
     * ready.
     */
    private Boolean startConnectionIfNeeded() {
        if( !this.billingClient.isReady() ) {
            this.billingClient.startConnection(this);
            return true;
        }
        return false;
    }
    
    /**
     * Pending purchases are enabled so PENDING states reach handlePurchase, and this object is set
     * as listener so purchase results reach onPurchasesUpdated.
     */
    private void initBillingClient() {
        final BillingClient.Builder builder = BillingClient.newBuilder(this.application.getApplicationContext());
        builder.enablePendingPurchases();
        builder.setListener(this);
        this.billingClient = builder.build();
        startConnectionIfNeeded();
    }
    
    /**
     * Reconnects at once after the service drops; requests made before it is ready again take the
     * not-ready branches.
     */
    @Override
    public void onBillingServiceDisconnected() {
        android.util.Log.d("BillingRepository", "onBillingServiceDisconnected");
        startConnectionIfNeeded();
    }
    
    /**
     * Reads cached purchases without waiting; an owned purchase whose sku matches
     * case-insensitively is processed, and the method returns without posting product details.
     * Otherwise a ready client queries details for the sku and posts them to productDetails. A
     * client that is not ready posts null and reconnects, so the caller must ask again later.
     */
    public void queryProduct( Activity activity, String sku ) {
        productId = sku;
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        System.out.println("billing purchasesResult" +result.getResponseCode());
        if ( result.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
            final List<Purchase> purchaseList = result.getPurchasesList();
            System.out.println("billing purchasesResult purchaseList size " +purchaseList.size());
            if (!TextUtils.isEmptyList(purchaseList)) {
                for(int i=0;i<purchaseList.size();i++) {
                    if(purchaseList.get(i).getSku().equalsIgnoreCase(sku)) {
                        System.out.println("billing purchasesResult purchaseList.get(0)" + purchaseList.get(0).toString());
                        handlePurchase(purchaseList.get(i));
                        return;
                    }
                }
            }
        }
        if( this.billingClient.isReady() ) {
            android.util.Log.d("BillingRepository", "onBillingSetupFinished successfully"+sku);
            final List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder builder;
            builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList);
            builder.setType(BillingClient.SkuType.INAPP);
            this.billingClient.querySkuDetailsAsync(builder.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            productDetails.setValue(skuDetailsList);
                        }
                    });
        } else {
            // The activity ignores a null list, so the buy button stays hidden until a later query
            // succeeds.
            productDetails.setValue(null);
            startConnectionIfNeeded();
        }
    }
    
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        final int responseCode = billingResult.getResponseCode();
    }
    
    /*********************************************
     * Purchase called by user
     ********************************************/
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                       List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        System.out.println("onPurchasesUpdated responseCode"+responseCode );
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases !=null ) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            System.out.println("onPurchasesUpdated responseCode ITEM_ALREADY_OWNED"  );
            if (purchases !=null ) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            startConnectionIfNeeded();
        } else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.USER_CANCELED) {
            messages.postValue("Payment Failed. You Cancelled Order.");
        } else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            messages.postValue("Billing Feature Not Supported.");
        } else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            messages.postValue("Timeout. Please try again. ");
        } else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            messages.postValue("Service Disconnected. Please try again. ");
        } else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            messages.postValue("Service Unavailable. Please try again. ");
        } else if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            messages.postValue("Item Unavailable. Please try again. ");
        } else{
            messages.postValue("Payment Error code "+ billingResult.getResponseCode() );
        }
    }
    
    /*********************************************
     * Purchase processing
     ********************************************/
    void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            System.out.println("billing ready to handleConsumablePurchasesAsync");
            this.handleConsumable(purchase);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            android.util.Log.d("BillingRepository", "Received a pending purchase of SKU: ${purchase.sku}");
            messages.postValue("Your Payment is still pending.");
        } else {
            messages.postValue( "Payment Error.");
        }
        
    }
    
    public LiveData<String> getMessages() {
        return messages;
    }
    
    /**
     * Applies the same owned-purchase check as queryProduct, then starts the purchase flow if the
     * client is ready. When it is not ready it only reconnects and posts nothing, so the tap shows
     * no result.
     */
    public void makePurchase(Activity activity, String sku) {
        this.productId = sku;
        Purchase.PurchasesResult result =
                this.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        System.out.println("hkb billing purchasesResult" +result.getResponseCode());
        if ( result.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
            final List<Purchase> purchaseList = result.getPurchasesList();
            System.out.println("hkb billing purchasesResult purchaseList size " +purchaseList.size());
            if (!TextUtils.isEmptyList(purchaseList)) {
                for(int i=0;i<purchaseList.size();i++) {
                    if(purchaseList.get(i).getSku().equalsIgnoreCase(sku)) {
                        System.out.println("hkb billing purchasesResult purchaseList.get(0)" + purchaseList.get(0).toString());
                        handlePurchase(purchaseList.get(i));
                        return;
                    }
                }
            }
        }
        if( this.billingClient.isReady() ) {
            android.util.Log.d("BillingRepository", "onBillingSetupFinished successfully");
            final List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            this.launchProductFlow(activity, BillingClient.SkuType.INAPP, skuList);
        } else {
            startConnectionIfNeeded();
        }
    }
    
    public LiveData<List<SkuDetails>> getProductDetails() {
        return productDetails;
    }
    
    /**
     * Must be called once before any query or purchase; BillingViewModel does this in its
     * constructor.
     */
    public void start() {
        Log.d("BillingRepository", "startDataSourceConnections");
        initBillingClient();
    }
    
    
    
}
