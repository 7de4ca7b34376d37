/*
 * Wraps a Play Billing client for a single subscription product id. createBillingClient must run
 * first: it stores the listener, builds the client with a purchase-update callback and starts the
 * connection. checkPurchased and subscribe dereference mBillingClient and throw
 * NullPointerException if called earlier. onClientCreated signals that setup succeeded, and
 * completed purchases of the product are reported through onSubscribed.
 */
package com.evritra.dgscale.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class PurchaseHelper {
    /**
     * The product id that both the purchase checks and the billing flow use.
     */
    String PURCHASE_ID="subscription_monthly";
    private BillingClient mBillingClient;
    Listener listener;

    public void createBillingClient(Context context, Listener listener){
        this.listener=listener;
        mBillingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @androidx.annotation.Nullable List<com.android.billingclient.api.Purchase> purchases) {
                // Only OK results are handled; cancellations and errors reach no callback.
                if(responseCode==BillingClient.BillingResponse.OK){
                    if(purchases==null){
                        return;
                    }
                    for(com.android.billingclient.api.Purchase purchase: purchases){
                        Log.d("PurchaseHelper", "sku: " + purchase.getSku() + ", time: " + purchase.getPurchaseTime());
                        if (purchase.getSku().equals(PURCHASE_ID)) {
                            // No break follows, so onSubscribed fires once per matching purchase
                            // in the list.
                            listener.onSubscribed();
                        }
                    }
                }
            }
        }).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A failed setup calls neither callback. onClientFailed comes only from a later
                // service disconnect.
                if(responseCode==BillingClient.BillingResponse.OK){
                    listener.onClientCreated();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                listener.onClientFailed();
            }
        });
    }

    /**
     * Queries the subscriptions the client already knows synchronously and returns true on the
     * first one whose sku matches. A null list counts as not purchased.
     */
    public boolean checkPurchased(){
        List<com.android.billingclient.api.Purchase> result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
        if(result==null){
            return false;
        }
        for(com.android.billingclient.api.Purchase purchase: result){
            Log.d("PurchaseHelper", "sku: " + purchase.getSku() + ", time: " + purchase.getPurchaseTime());
            if (purchase.getSku().equals(PURCHASE_ID)) {
                return true;
            }
        }
        return false;
    }

    void checkPurchaseOnline(){
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<com.android.billingclient.api.Purchase> list) {
                if(responseCode==BillingClient.BillingResponse.OK&&list!=null){
                    for(com.android.billingclient.api.Purchase purchase: list){
                    }
                }
            }
        });
    }

    /**
     * The outcome does not come back as a return value; it arrives through the
     * PurchasesUpdatedListener set in createBillingClient.
     */
    public void subscribe(Activity activity){
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSku(PURCHASE_ID)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Callbacks fired by createBillingClient and purchase updates; onClientCreated follows only a
     * successful setup.
     */
    public interface Listener{
        public void onClientCreated() ;
        public void onClientFailed();
        public void onSubscribed();
    }
}
