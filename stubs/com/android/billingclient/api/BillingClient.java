/*
 * Stand-in for Google Play billing (com.android.billingclient.api.BillingClient), which cannot be had here.
 * It answers unpaid: a purchase flow ends USER_CANCELED and nothing is owned, unless a test's own call to
 * setPaidForTest(true) says the user pays.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {

    /** Response codes. */
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    private static boolean paid;
    /** Each owned product's purchase token. */
    private static final Map<String, String> owned = new HashMap<>();

    private BillingClient() {
    }

    /** The only way to pay: a test's own call. */
    public static void setPaidForTest(boolean pays) {
        paid = pays;
    }

    /** The store's description of each product asked for. */
    public static List<SkuDetails> querySkuDetails(List<String> productIds) {
        List<SkuDetails> details = new ArrayList<>();
        for (String id : productIds) {
            try {
                details.add(new SkuDetails("{\"productId\":\"" + id + "\"}"));
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return details;
    }

    /** Buys the product when the user pays; answers OK then, else USER_CANCELED. */
    public static synchronized int launchBillingFlow(SkuDetails skuDetails) {
        // Unlike Play billing, which shows a purchase screen and reports through a listener, this
        // answers at once, and without setPaidForTest(true) always USER_CANCELED.
        if (!paid) {
            return USER_CANCELED;
        }
        owned.put(skuDetails.a(), UUID.randomUUID().toString());
        return OK;
    }

    /** The purchase token of the owned product, or null when it is not owned. */
    public static synchronized String purchaseToken(String productId) {
        return owned.get(productId);
    }

    /** Consumes the owned purchase of the product; answers OK, or ITEM_NOT_OWNED when there is none. */
    public static synchronized int consume(String productId) {
        return owned.remove(productId) != null ? OK : ITEM_NOT_OWNED;
    }
}
