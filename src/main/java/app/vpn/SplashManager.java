/*
 * Drives the splash screen: init starts app-wide services and posts a delayed message, the
 * main-thread handler then runs initOtherData, which loads account, purchase, config and server
 * data, reports a leftover session and starts a background wait that finally opens the home
 * screen. The singleton holds the splash Activity; release drops it and the instance, so late
 * handler messages and loading-timer ticks find no activity and do nothing. LoadingTextTimer and
 * LoadingTextRunnable read the activity and loadingTick fields directly.
 */
package app.vpn;

import account.ui.RemoveVipActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import bai.ui.home.HomeActivity;

import com.bige0.shadowsocksr.SpddeyVpnApplication;

import app.Logger;
import app.AppConfig;
import app.analytics.Analytics;
import iap.PurchaseManager;
import app.listener.AdListener;
import user.manager.AccountManager;
import user.manager.CredentialStore;
import app.callback.LoginCallback;
import app.model.Account;

public class SplashManager {

    private static SplashManager instance = null;

    Activity activity = null;
    /**
     * Shared with LoadingTextRunnable, which increments it on each tick to pick the dot count.
     */
    int loadingTick = 0;
    /**
     * Gates message 2 only; message 3 opens the home screen regardless.
     */
    private boolean autoJump = true;

    private CountDownTimer timer = null;

    private SplashManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Bound to the main looper, so the background wait thread can trigger UI work such as starting
     * HomeActivity.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message message) {
            // A message that arrives after release() finds no activity and is dropped.
            if (activity == null) {
                return;
            }
            switch (message.what) {
                case 1:
                    initOtherData();
                    break;
                case 2:
                    if (autoJump) {
                        // Message 2 is the one the wait thread sends; opening home and finishing
                        // ends the splash activity.
                        activity.startActivity(new Intent(activity, HomeActivity.class));
                        activity.finish();
                    }
                    break;
                case 3:
                    activity.startActivity(new Intent(activity, HomeActivity.class));
                    activity.finish();
                    break;
                case 4:
                    app.ads.AdManager.getInstance().showSplashAd(activity);
                    break;
                case 5:
                    ServerRepository.getInstance().initServerList(activity);
                    break;
            }
        }
    };


    // Waits about 2.7 seconds, then asks the handler to open the home screen;
    // an interrupted wait starts counting again.
    private void startWaitThread() {
        new Thread() {
            public void run() {
                while (true) {
                    int i = 0;
                    while (i < 10) {
                        try {
                            // Sleeps happen at i = 0 through 8, nine of 300 ms each, before i
                            // reaches 9 and the message goes out.
                            if (i >= 9) {
                                handler.sendEmptyMessage(2);
                                return;
                            }
                            Thread.sleep(300l);
                            i++;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * An existing instance is returned as is, so the activity argument is used only when none
     * exists, such as after release.
     */
    public static SplashManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new SplashManager(activity);
        }
        return instance;
    }

    /**
     * A -1 default means the key was never written, i.e. the first launch; AppConfig.isNewUser is
     * set in memory and 1 is stored so later launches skip this.
     */
    public void markNewUser() {
        SharedPreferences settings = activity.getSharedPreferences("new_user", activity.MODE_PRIVATE);
        int newUser = settings.getInt("newuser", -1);
        if (newUser == -1) {
            AppConfig.isNewUser = true;
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("newuser", 1);
            editor.commit();
        }
    }

    public void init() {
        SpddeyVpnApplication.instance.initialize();
        // Goes through getInstance, which returns this same instance while it is alive.
        SplashManager.getInstance(activity).markNewUser();
        Analytics.getInstance().startSession(activity);
        NetworkUtils.init(activity);
        SpeedTestHelper.getInstance().attach(activity).checkAllHosts();
        CredentialStore.getInstance().load(activity);
        ServerRepository.getInstance().refreshServers(activity,true);
        // initOtherData runs one second later on the main thread rather than inside init.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    public void initOtherData() {
        try {
            Logger.info("initOtherData");
            EventTracker.getInstance().track(activity, "loading");
            Analytics.getInstance().logEvent(activity, "req_register_login_info");
            AccountManager.getInstance().init(activity, new LoginCallback() {
                @Override
                public void onError(int errorCode, String message) {
                    Logger.info("errorCode:" + errorCode + " message=" + message);
                }

                @Override
                public void onSuccess(int type, Account data) {
                    AppConfig.currentAccount = data;

                    // Type 4 marks VIP as removed: the removal screen opens over the home screen
                    // when one exists, otherwise removeVipPending is set instead.
                    if (type == 4) {
                        AppConfig.vipRemoved = true;
                        if(HomeActivity.homeInstance!=null){
                            Intent intent = new Intent(HomeActivity.currentActivity, RemoveVipActivity.class);
                            HomeActivity.currentActivity.startActivity(intent);
                        }else {
                            AppConfig.removeVipPending = true;
                        }
                    } else {
                        AppConfig.vipRemoved = false;
                    }


                    // An active subscription sets vipState to 1 and last code 100, which
                    // showLogoAd checks to skip its ad path, and a live home screen is told
                    // through hideVipIfMember.
                    if (data.getSubStatus()) {
                        AppConfig.vipState = 1;
                        ApiManager.getInstance().setLastCode(100);
                        HomeActivity homeActivity = HomeActivity.homeInstance;
                        if (homeActivity != null) {
                            homeActivity.hideVipIfMember();
                        }
                    }


                }
            });
            PurchaseManager.getInstance().initialize(activity);
            AppListManager.getInstance().loadInstalledApps(activity);
            ApiManager.getInstance().loadLocalConfig(activity);
            Logger.info("-------------- initServerList start");

            ServerRepository.getInstance().initServerList(activity);
            DeviceUtils.getInstance().checkInstallSource(activity);
            // The choose_channerl_data preferences are wiped on every launch that gets this far.
            SharedPreferences settings = activity.getSharedPreferences("choose_channerl_data", activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.clear();
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Outside the try, so a leftover session is still reported and the home screen still opens
        // even if an earlier step threw.
        ProxyController.getInstance().reportSavedSession(activity);

        startWaitThread();
    }


    /**
     * Cancels the loading timer and releases ads and the speed helper, then drops the activity and
     * the singleton so the next getInstance builds a fresh one.
     */
    public void release() {
        SpeedTestHelper.getInstance().release();
        if (timer != null) {
            timer.cancel();
        }
        app.ads.AdManager.getInstance().release();

        if (activity != null) {
            activity = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    public void startLoadingAnimation(TextView textView) {

        // The timer is created once per instance; start restarts the one-day countdown (24 * 3600
        // * 1000 ms) with a tick every 500 ms.
        if (timer == null) {
            timer = new LoadingTextTimer(this, 24 * 3600 * 1000, 500, textView);
        }
        timer.start();
    }

    public void showLogoAd(FrameLayout frame, final AdListener adListener) {
        // Skipped when the last code is 100, which initOtherData sets for subscribers.
        if (ApiManager.getInstance().getLastCode() != 100) {
            frame.setVisibility(View.GONE);
            SharedPreferences settings = activity.getSharedPreferences("logo_native_file", activity.MODE_PRIVATE);
            boolean logoNativeAdSeen = settings.getBoolean("logo_native_key", false);
            // The native ad appears only from the second call on: the first call just stores the
            // seen flag and leaves the frame hidden.
            if (logoNativeAdSeen) {
                app.ads.AdManager.getInstance().showNativeAd(activity, 6, frame);
            } else {
                settings.edit().putBoolean("logo_native_key", true).commit();
            }
        }
    }
}
