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

public class BillingRepository  implements PurchasesUpdatedListener,    BillingClientStateListener {
    private Application application;
    
    private MutableLiveData<String> messages;
    private SkuDetails selectedDetails;
    private BillingClient billingClient;
    private MutableLiveData<List<SkuDetails>> productDetails;
    
    private String productId;
    
    public BillingRepository( Application application) {
        com.evberix.db.MyDatabase.getInstance( application);
        this.application =application;
        productDetails = new MutableLiveData<>();
        this.messages = new MutableLiveData<>();
    }

    private void launchProductFlow(Activity activity,final String skType, final List<String> skuList) {
        SkuDetailsParams.Builder builder;
        builder = SkuDetailsParams.c();
        builder.setSkusList(skuList);
        builder.setType(skType);
        this.billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.b() == BillingClient.BillingResponseCode.OK ) {
                            selectedDetails= skuDetailsList.get(0) ; //fix for more sku
                            BillingFlowParams.Builder flowParams1 = BillingFlowParams.j();
                            flowParams1.setSkuDetails(selectedDetails);
                            final BillingFlowParams flowParams = flowParams1.build();
                            billingClient.launchBillingFlow(activity, flowParams);
                        }
                    }
                });
    }

    private void handleConsumable(Purchase purchase) {
        android.util.Log.d("BillingRepository", "billing handleConsumablePurchasesAsync called");
        System.out.println("billing handleConsumablePurchasesAsync called");
        ConsumeParams.Builder builder = ConsumeParams.c();
        builder.a(purchase.c());
        final ConsumeParams consumeParams = builder.build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                    Log.d("BillingRepository", "billing onBillingSetupFinished successfully");
                    System.out.println("illing onBillingSetupFinished successfully");
                } else {
                    Log.d("BillingRepository", "billing"+billingResult.a());
                    System.out.println("billing "+billingResult.a());
                }
                messages.a("true");
            }
        });
    }

    private Boolean startConnectionIfNeeded() {
        if( !this.billingClient.a() ) {
            this.billingClient.startConnection(this);
            return true;
        }
        return false;
    }
    
    private void initBillingClient() {
        final BillingClient.Builder builder = BillingClient.newBuilder(this.application.getApplicationContext());
        builder.b();
        builder.setListener(this);
        this.billingClient = builder.a();
        startConnectionIfNeeded();
    }
    
    @Override
    public void onBillingServiceDisconnected() {
        android.util.Log.d("BillingRepository", "onBillingServiceDisconnected");
        startConnectionIfNeeded();
    }
    
    public void queryProduct( Activity activity, String sku ) {
        productId = sku;
        Purchase.PurchasesResult result = billingClient.a(BillingClient.SkuType.INAPP);
        System.out.println("billing purchasesResult" +result.c());
        if ( result.c() == BillingClient.BillingResponseCode.OK ) {
            final List<Purchase> purchaseList = result.b();
            System.out.println("billing purchasesResult purchaseList size " +purchaseList.size());
            if (!TextUtils.isEmptyList(purchaseList)) {
                for(int i=0;i<purchaseList.size();i++) {
                    if(purchaseList.get(i).e().equalsIgnoreCase(sku)) {
                        System.out.println("billing purchasesResult purchaseList.get(0)" + purchaseList.get(0).toString());
                        handlePurchase(purchaseList.get(i));
                        return;
                    }
                }
            }
        }
        if( this.billingClient.a() ) {
            android.util.Log.d("BillingRepository", "onBillingSetupFinished successfully"+sku);
            final List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder builder;
            builder = SkuDetailsParams.c();
            builder.setSkusList(skuList);
            builder.setType(BillingClient.SkuType.INAPP);
            this.billingClient.querySkuDetailsAsync(builder.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            productDetails.b(skuDetailsList);
                        }
                    });
        } else {
            productDetails.b(null);
            startConnectionIfNeeded();
        }
    }
    
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        final int responseCode = billingResult.b();
    }
    
    /*********************************************
     * Purchase called by user
     ********************************************/
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                       List<Purchase> purchases) {
        final int responseCode = billingResult.b();
        System.out.println("onPurchasesUpdated responseCode"+responseCode );
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases !=null ) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.b() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            System.out.println("onPurchasesUpdated responseCode ITEM_ALREADY_OWNED"  );
            if (purchases !=null ) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.b() ==BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            startConnectionIfNeeded();
        } else if (billingResult.b() ==BillingClient.BillingResponseCode.USER_CANCELED) {
            messages.a("Payment Failed. You Cancelled Order.");
        } else if (billingResult.b() ==BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            messages.a("Billing Feature Not Supported.");
        } else if (billingResult.b() ==BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            messages.a("Timeout. Please try again. ");
        } else if (billingResult.b() ==BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            messages.a("Service Disconnected. Please try again. ");
        } else if (billingResult.b() ==BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            messages.a("Service Unavailable. Please try again. ");
        } else if (billingResult.b() ==BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            messages.a("Item Unavailable. Please try again. ");
        } else{
            messages.a("Payment Error code "+ billingResult.b() );
        }
    }
    
    /*********************************************
     * Purchase processing
     ********************************************/
    void handlePurchase(final Purchase purchase) {
        if (purchase.b() == Purchase.PurchaseState.PURCHASED) {
            System.out.println("billing ready to handleConsumablePurchasesAsync");
            this.handleConsumable(purchase);
        } else if (purchase.b() == Purchase.PurchaseState.PENDING) {
            android.util.Log.d("BillingRepository", "Received a pending purchase of SKU: ${purchase.sku}");
            messages.a("Your Payment is still pending.");
        } else {
            messages.a( "Payment Error.");
        }
        
    }
    
    public LiveData<String> getMessages() {
        return messages;
    }
    
    public void makePurchase(Activity activity, String sku) {
        this.productId = sku;
        Purchase.PurchasesResult result =
                this.billingClient.a(BillingClient.SkuType.INAPP);
        System.out.println("hkb billing purchasesResult" +result.c());
        if ( result.c() == BillingClient.BillingResponseCode.OK ) {
            final List<Purchase> purchaseList = result.b();
            System.out.println("hkb billing purchasesResult purchaseList size " +purchaseList.size());
            if (!TextUtils.isEmptyList(purchaseList)) {
                for(int i=0;i<purchaseList.size();i++) {
                    if(purchaseList.get(i).e().equalsIgnoreCase(sku)) {
                        System.out.println("hkb billing purchasesResult purchaseList.get(0)" + purchaseList.get(0).toString());
                        handlePurchase(purchaseList.get(i));
                        return;
                    }
                }
            }
        }
        if( this.billingClient.a() ) {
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
    
    public void start() {
        Log.d("BillingRepository", "startDataSourceConnections");
        initBillingClient();
    }
    
    
    
}
