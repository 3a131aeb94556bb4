/*
 * Singleton that loads and shows one Facebook interstitial and reloads it when it closes or fails.
 * init must run first with an Activity context: it creates the InterstitialAd on the UI thread and
 * starts the first load. showInterstitial shows the ad only if it is loaded, and records the ad
 * position for later click events. Reloads go through a main-looper Handler, where message 5 calls
 * loadInterstitial. That message is posted 3 seconds after dismissal, 60 seconds after certain
 * errors, or at once when isAdReady finds an invalidated ad.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.Logger;
import app.analytics.Analytics;
import bai.ui.home.HomeActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;

public class FacebookManager {
    private Context context;
    /**
     * Set in init; the ad is created with this value.
     */
    String placementId = "";
    private static FacebookManager instance;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
    private boolean dismissed;

    /**
     * 插屏广告
     */
    InterstitialAdListener listener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            dismissed = false;
            Logger.debug("onInterstitialDisplayed:" + ad.getPlacementId());

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Logger.debug("onInterstitialDismissed:" + ad.getPlacementId());
            dismissed = true;
            // Tells the home screen the ad closed. The shared listener is called without a null
            // check, so it must be set by then.
            HomeActivity.sharedStateListener.onAdClosed();
            // Queues message 5 so a new ad is requested 3 seconds after this one closes.
            getHandler().sendEmptyMessageDelayed(5, 3000);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                Logger.debug("onError:" + ad.getPlacementId() + " , " + adError.getErrorCode() + " , " + adError.getErrorMessage());
                int errorCode = adError.getErrorCode();
                // Only these six error codes schedule a retry a minute later. Any other code
                // schedules nothing, so the ad stays unloaded until something else triggers a
                // load.
                if (errorCode == 2002 || errorCode == 1002 ||
                        errorCode == 1000 ||
                        errorCode == 1001
                        || errorCode == 2000
                        || errorCode == 2001) {
                    //1分钟重新请求一次
                    getHandler().sendEmptyMessageDelayed(5, 60000);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.debug("onAdLoaded:" + ad.getPlacementId());
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.debug("onAdClicked:" + ad.getPlacementId());
            // Click events carry the adPosition saved by the last showInterstitial, or -1 if
            // nothing has been shown yet.
            AdManager.getInstance().recordClick(HomeActivity.currentActivity, "");
            Analytics.getInstance().logEvent(context, "full_ad_click_" + adPosition);
            Analytics.getInstance().logEvent(context, "facebook_full_ad_click_" + adPosition);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.debug("onLoggingImpression:" + ad.getPlacementId());

        }
    };

    /**
     * -1 until showInterstitial displays an ad.
     */
    private int adPosition = -1;
    private Handler handler = null;


    /**
     * Main-thread handler; message 5 reloads the interstitial.
     */
    private Handler getHandler() {
        // Created on first use and bound to the main looper, so loadInterstitial runs on the main
        // thread whichever thread posted the message.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    if (msg.what == 5) {
                        loadInterstitial();
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return handler;
    }


    private void loadInterstitial() {
        // With a current activity, the load is posted to its UI thread; otherwise it runs directly
        // on the calling thread. Either way nothing happens before init has created the ad.
        Activity activity = HomeActivity.currentActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd != null) {
                        interstitialAd.loadAd(
                                interstitialAd.buildLoadAdConfig()
                                        .withAdListener(listener)
                                        .build());
                    }
                }
            });
        } else if (interstitialAd != null) {
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(listener)
                            .build());
        }
    }


    public static FacebookManager getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new FacebookManager();
        }
        return instance;
    }

    public boolean isAdReady(int adType) {
        try {
            // Type 1 asks about the rewarded video ad; any other value asks about the
            // interstitial.
            if (adType == 1) {
                return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
            } else {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                    // An ad that is loaded but invalidated counts as not ready, and message 5 is
                    // sent at once to fetch a replacement.
                    if (interstitialAd.isAdInvalidated()) {
                        getHandler().sendEmptyMessage(5);
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception from the SDK makes the method report false.
            e.printStackTrace();
        }
        return false;

    }


    public void init(Context context) {

        if (context == null) return;
        // The application context is kept for analytics. The cast below throws ClassCastException
        // for a non-Activity context, and that happens outside the try.
        this.context = context.getApplicationContext();
        Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    placementId ="YOUR_FACEBOOK_PLACEMENT_ID";
                    Logger.debug("Facebook 开始初始化:" + placementId);
                    // The ad is built with the context passed to init, not with the stored
                    // application context.
                    interstitialAd = new InterstitialAd(context, placementId);
                    interstitialAd.loadAd(
                            interstitialAd.buildLoadAdConfig()
                                    .withAdListener(listener)
                                    .build());
                } catch (Exception ex) {
                    Logger.error(ex);
                } catch (Error e) {
                }

            }
        });
    }

    public void showInterstitial(final Context context, final int adPosition ) {
        if (context == null) return;
        Activity act = (Activity) context;

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info("播放FB插屏广告");

                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        // The position is stored before show() so that the listener's click events
                        // report it.
                        FacebookManager.this.adPosition = adPosition;
                        Analytics.getInstance().logEvent(FacebookManager.this.context, "show_full_ad_" + adPosition);
                        Analytics.getInstance().logEvent(FacebookManager.this.context, "facebook_show_full_ad_" + adPosition);
                        // With no loaded ad, nothing is shown and no event is logged, so callers
                        // should check isAdReady first.
                        interstitialAd.show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }
}
