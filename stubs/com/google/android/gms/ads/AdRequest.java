/*
 * Stand-in for the AdMob SDK's com.google.android.gms.ads.AdRequest, which cannot be had here. A plain
 * request with no targeting; only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error a load reports when the loader was built with no ad format to load. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    /** The error a load reports when no network is connected. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
