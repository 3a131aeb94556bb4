/*
 * Stand-in for the AdMob SDK's com.google.android.gms.ads.AdListener, which cannot be had here. Only the
 * callback the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Abstract here, so every subclass must override it; the SDK's AdListener gives this method an
     * empty body.
     */
    public abstract void onAdFailedToLoad(int errorCode);
}
