/* Part of the billing client stand-in (see BillingClient). */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String sku;
    final long purchaseTime;

    /**
     * Built directly from a SKU and a time, where the library's Purchase is built from the
     * purchase JSON and its signature.
     */
    Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public static class PurchasesResult {
        final int responseCode;
        final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
