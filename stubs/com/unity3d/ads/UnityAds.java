/*
 * Stand-in for Unity Ads 3's com.unity3d.ads.UnityAds, which cannot be had here. initialize() readies the
 * game's placements ("video" and "rewardedVideo", onUnityAdsReady for each); show() plays a placement's plain
 * ad to its end (onUnityAdsStart, then onUnityAdsFinish with COMPLETED) and readies the placement again.
 * The work is done by com.unity3d.services.ads.UnityAdsImplementation.
 */
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.services.ads.UnityAdsImplementation;

public class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    /**
     * Only NOT_INITIALIZED and SHOW_ERROR of the SDK's error values.
     */
    public enum UnityAdsError {
        NOT_INITIALIZED,
        SHOW_ERROR
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAdsImplementation.initialize(activity, gameId, listener);
    }

    /** Whether any placement is ready to show. */
    public static boolean isReady() {
        return UnityAdsImplementation.isReady();
    }

    public static void show(Activity activity, String placementId) {
        UnityAdsImplementation.show(activity, placementId);
    }
}
