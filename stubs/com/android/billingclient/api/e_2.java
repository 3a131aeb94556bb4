/*
 * Stand-in for Google Play billing's purchase handler interface com.android.billingclient.api.e_2 (the name the
 * app's iap.PurchaseStub implements), which cannot be had here. a() runs the purchase step and answers a
 * BillingClient response code (0 = OK); b() consumes the purchase.
 */
package com.android.billingclient.api;

public interface e_2 {

    int a();

    void b();
}
