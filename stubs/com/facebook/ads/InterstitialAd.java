/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd, which cannot be had here. A load
 * delivers a plain ad (onAdLoaded); show() displays it and the user closes it at once (onInterstitialDisplayed,
 * onLoggingImpression, onInterstitialDismissed). Callbacks come on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class InterstitialAd implements Ad {

    /** A loaded ad older than this is invalidated. */
    private static final long VALID_MS = 60 * 60 * 1000;

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loading;
    private boolean loaded;
    private long loadedAt;

    public InterstitialAd(Context context, String placementId) {
        // The context is ignored; nothing is fetched, and a load always succeeds unless one is
        // already running.
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        if (loading) {
            final InterstitialAdListener target = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onError(InterstitialAd.this, new AdError(AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE,
                            "Ad was re-loaded too frequently"));
                }
            });
            return;
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                loadedAt = SystemClock.elapsedRealtime();
                listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return loaded && SystemClock.elapsedRealtime() - loadedAt > VALID_MS;
    }

    /** Shows a loaded ad; returns false when none is loaded. An ad shows once. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener target = listener;
        // All three callbacks are posted together, so no ad screen appears; the SDK's show() opens
        // a full-screen ad and reports dismissal only when the user closes it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onInterstitialDisplayed(InterstitialAd.this);
                target.onLoggingImpression(InterstitialAd.this);
                target.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
