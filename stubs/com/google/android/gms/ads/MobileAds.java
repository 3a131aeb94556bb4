/*
 * Stand-in for the AdMob SDK (pre-20) entry point com.google.android.gms.ads.MobileAds, which cannot be had
 * here. Only the member the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        // Only logs; the SDK's initialize starts the ads SDK.
        Log.i("MobileAds", "initialized for " + applicationId + " in " + context.getPackageName());
    }
}
