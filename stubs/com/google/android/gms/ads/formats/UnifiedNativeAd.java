/*
 * Stand-in for the AdMob SDK's com.google.android.gms.ads.formats.UnifiedNativeAd (pre-20), which cannot be
 * had here. A plain ad: a headline and no media, body, call to action, icon, rating or advertiser, so the
 * app hides those views.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /** An image asset. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private String headline;

    /**
     * Public here; the SDK's UnifiedNativeAd is abstract and comes only from AdLoader.
     */
    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    /** Null once the ad is destroyed. */
    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    /** Releases the ad's assets. */
    public void destroy() {
        headline = null;
    }
}
