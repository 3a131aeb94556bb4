/*
 * Singleton that initializes Unity Ads once and shows whichever video placement is ready. init is
 * guarded by a flag so that repeated calls do nothing. In the listener given to
 * UnityAds.initialize, a completed video is reported to
 * HomeActivity.sharedStateListener.onVideoWatched and a skipped one to onAdClosed; other finish
 * states are only logged. isAdReady and show both look at the "rewardedVideo" and "video"
 * placements.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import app.Logger;
import bai.ui.home.HomeActivity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;

public class UnityAdsManager {

    private static UnityAdsManager instance;

    private UnityAdsManager() {
    }

    public static UnityAdsManager getInstance() {
        if (instance == null) {
            instance = new UnityAdsManager();
        }
        return instance;
    }

    private boolean initialized = false;

    private void initUnityAds(Context ctx) {
        Logger.debug("Unity init");
        // The context is cast to Activity, so a non-Activity context throws here. By then
        // initialized is already true, so later init calls return early.
        UnityAds.initialize((Activity) ctx, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                Logger.info("Unity onUnityAdsReady=" + placementId);
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                Logger.info("Unity onUnityAdsStart=" + placementId);
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                Logger.info("Unity onUnityAdsFinish=" + finishState);
                // Only COMPLETED and SKIPPED reach the shared listener; any other finish state is
                // just logged.
                switch (finishState) {
                    case COMPLETED:
                        Logger.info("Unity onUnityAdsFinishCOMPLETED=" + finishState);
                        HomeActivity.sharedStateListener.onVideoWatched();
                        break;
                    case SKIPPED:
                        HomeActivity.sharedStateListener.onAdClosed();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String msg) {
                Logger.info("Unity onUnityAdsError=" + msg + "errorCode :" + msg);
            }
        });
    }

    private void initialize(Context context) {
        initUnityAds(context);
    }

    public boolean isAdReady() {
        Logger.info("unity广告canplay:" + UnityAds.isReady());
        // The log shows overall readiness, while the result is true only if one of the two named
        // placements is ready.
        return UnityAdsImplementation.isReady("rewardedVideo") || UnityAdsImplementation.isReady("video");
    }

    /**
     * Shows the video of whichever placement is ready, "rewardedVideo" first.
     */
    public void show(Activity activity) {
        // If neither placement is ready, "video" is still passed to show, so callers should check
        // isAdReady first.
        String placement = UnityAdsImplementation.isReady("rewardedVideo") ? "rewardedVideo" : "video";
        UnityAds.show(activity, placement);
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before initializing, so a failed initialization is not retried by later
        // calls.
        initialized = true;
        initialize(context);
    }

}
