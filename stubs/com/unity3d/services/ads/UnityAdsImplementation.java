/*
 * Stand-in for Unity Ads 3's com.unity3d.services.ads.UnityAdsImplementation, which cannot be had here: the
 * state behind com.unity3d.ads.UnityAds (the ready placements and the listener). Callbacks come on the main
 * looper.
 */
package com.unity3d.services.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UnityAdsImplementation {

    private static final List<String> PLACEMENTS = Arrays.asList("video", "rewardedVideo");

    private static final Set<String> ready = new LinkedHashSet<>();
    private static IUnityAdsListener listener;
    private static Handler handler;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        handler = new Handler(Looper.getMainLooper());
        for (String placement : PLACEMENTS) {
            postReady(placement);
        }
    }

    public static boolean isReady() {
        return !ready.isEmpty();
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (listener == null) {
            return;
        }
        final IUnityAdsListener target = listener;
        if (!ready.remove(placementId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, placementId + " is not ready");
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onUnityAdsStart(placementId);
                target.onUnityAdsFinish(placementId, UnityAds.FinishState.COMPLETED);
            }
        });
        postReady(placementId);
    }

    private static void postReady(final String placementId) {
        final IUnityAdsListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready.add(placementId);
                target.onUnityAdsReady(placementId);
            }
        });
    }
}
