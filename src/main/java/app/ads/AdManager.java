/*
 * Routes ad requests from activities to the ad providers through one lazily created instance.
 * Every public entry calls start first, so the SDKs start on whichever request comes first, of any
 * kind. Membership is checked again on each interstitial or native request rather than cached, so
 * a change in the last API code applies from the next call. The two container fields let release
 * tell whether the splash's native ad is still the latest one shown.
 */
package app.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import app.analytics.Analytics;
import app.vpn.ApiManager;
import app.vpn.EventTracker;

import com.google.android.gms.ads.MobileAds;

/**
 * The one entry for ads. It starts the SDKs with the first activity that asks for an ad and hands
 * each request on: interstitials to FacebookManager, reward videos to UnityAdsManager and native
 * ads to NativeAdLoader. A member (last code 100) gets no interstitial and no native ad.
 */
public class AdManager {

    /**
     * Created on the first getInstance call; the null check is not synchronized.
     */
    private static AdManager instance;
    /**
     * Guards start so the SDKs are initialized at most once. It is set before the init calls, so
     * an init that throws is not retried.
     */
    private boolean started = false;
    /**
     * The container last handed to NativeAdLoader, and the splash's own one (position 6).
     */
    private FrameLayout nativeContainer, splashContainer;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private boolean isMember() {
        return ApiManager.getInstance().getLastCode() == 100;
    }

    /**
     * Runs once; FacebookManager and UnityAdsManager need an Activity to start.
     */
    private void start(Activity activity) {
        // A null activity leaves started false, so a later call with a real activity still
        // initializes.
        if (started || activity == null) {
            return;
        }
        started = true;
        MobileAds.initialize(activity, "YOUR_ADMOB_APP_ID");
        FacebookManager.getInstance().init(activity);
        UnityAdsManager.getInstance().init(activity);
    }

    /**
     * Shows the loaded interstitial at an ad position: 1 splash, 2 connect success, 3 disconnect,
     * 4 server choice. With none loaded nothing shows.
     */
    public void showAd(Activity activity, int position) {
        if (isMember()) {
            return;
        }
        start(activity);
        FacebookManager.getInstance().showInterstitial(activity, position);
    }

    public void showSplashAd(Activity activity) {
        showAd(activity, 1);
    }

    public boolean isRewardReady(Activity activity) {
        start(activity);
        return UnityAdsManager.getInstance().isAdReady();
    }

    /**
     * A completed video reaches HomeActivity.sharedStateListener.onVideoWatched.
     */
    public void showRewardVideo(Activity activity) {
        // Reward videos are not checked for membership; members can still watch them.
        start(activity);
        UnityAdsManager.getInstance().show(activity);
    }

    /**
     * Positions: 5 home, 6 splash. The container shows once an ad has loaded into it.
     */
    public void showNativeAd(Activity activity, int position, FrameLayout container) {
        if (isMember()) {
            return;
        }
        start(activity);
        // Only position 6 records the splash container. Every position, 6 included, becomes the
        // latest container.
        if (position == 6) {
            splashContainer = container;
        }
        nativeContainer = container;
        Analytics.getInstance().logEvent(activity, "show_native_ad_" + position);
        NativeAdLoader.getInstance().show(activity, container);
    }

    /**
     * Called when the splash closes. Its native ad is destroyed only while its container is still
     * the last one handed on; a later screen's ad is left alone.
     */
    public void release() {
        // Example: if the home ad (position 5) was shown after the splash, nativeContainer points
        // at the home container and the references differ. Then nothing is destroyed and only the
        // splash reference is cleared.
        if (splashContainer != null && splashContainer == nativeContainer) {
            NativeAdLoader.getInstance().destroy(splashContainer);
            nativeContainer = null;
        }
        splashContainer = null;
    }

    /**
     * An ad click, reported as the event "ad_click" followed by the tag.
     */
    public void recordClick(Activity activity, String tag) {
        if (activity == null) {
            return;
        }
        // The tag is appended with no separator, so a tag "_home" gives the event "ad_click_home".
        EventTracker.getInstance().track(activity, "ad_click" + tag);
    }
}
