/*
 * Stand-in for Google Play billing's com.android.billingclient.api.SkuDetails, which cannot be had here:
 * one product as the store describes it (JSON with at least "productId"). a() is its product id.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only productId, while Play billing's SkuDetails also gives price, title and description.
 */
public class SkuDetails {

    private final JSONObject details;

    public SkuDetails(String originalJson) throws JSONException {
        details = new JSONObject(originalJson);
    }

    /** The product id. */
    public String a() {
        return details.optString("productId");
    }
}
