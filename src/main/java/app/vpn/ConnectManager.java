/*
 * Coordinates the home screen's connect flow around one attached Activity. It reports connection
 * results to ApiManager and Analytics, updates the selected-server views, registers the app's data
 * broadcast receiver and applies membership state after account init. setActivity must be called
 * before any method that uses the stored activity for context, UI-thread posting, starting pages
 * or receiver registration. Shared state lives in static fields (connectStatus, AppConfig values,
 * ApiManager's last code) and in several preference files that each hold one boolean. Two
 * independent one-second locks let callers drop repeated taps.
 */
package app.vpn;

import account.ui.RemoveVipActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import bai.receiver.DataReceiver;
import bai.ui.VideoConfirmActivity;
import bai.ui.home.HomeActivity;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.AppConfig;
import app.Logger;
import app.ads.AdManager;
import app.model.ServerInfo;
import app.analytics.Analytics;
import app.util.AppHelper;
import app.util.DrawableCache;
import app.util.RotateAnimator;

import vpn.VpnController;

import user.manager.AccountManager;
import user.manager.CredentialStore;
import user.api.ServiceController;
import app.callback.LoginCallback;
import app.model.Account;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class ConnectManager {


    /**
     * Created by the first getInstance call and shared afterwards.
     */
    private static ConnectManager instance = null;

    private ConnectManager() {

    }

    public static ConnectManager getInstance() {
        if (instance == null) {
            instance = new ConnectManager();
        }
        return instance;
    }


    /**
     * This is static and shared. It stays -1 until markConnecting sets it to 0 or markDisconnected
     * sets it to 1.
     */
    public static int connectStatus = -1;


    /**
     * Set only by setActivity. hideView, checkNetAsync, setSelectedServer, the receiver methods
     * and the others that start pages use it without a null check, so it must be set first.
     */
    private Activity activity = null;

    /**
     * A new receiver is made on each registerDataReceiver call; unregisterDataReceiver unregisters
     * whichever one was made last.
     */
    private DataReceiver receiver = null;


    /**
     * True for about one second after acquireActionLock succeeds. A background thread clears it.
     */
    private boolean actionLocked = false;

    private boolean clickLocked = false;

    /**
     * Finds the first server whose host equals host in the repository list. When one is found, it
     * reports that server's id and name with AppConfig.reportChannel. Nothing is sent when the
     * list is null, empty or has no match.
     */
    private void reportConnect(Context context, String host, int status, long connectTime) {
        try {
            ArrayList<ServerInfo> servers = ServerRepository.getInstance().getServers(context);
            ServerInfo selectedServer = null;
            if (servers != null && servers.size() > 0) {
                for (int i = 0; i < servers.size(); i++) {
                    ServerInfo temp = servers.get(i);
                    if (temp.getHost().equals(host)) {
                        selectedServer = temp;
                        break;
                    }
                }

                if (selectedServer != null) {
                    ApiManager.getInstance().reportStat(host, selectedServer.getId(), AppConfig.reportChannel, status, connectTime, selectedServer.getName(), context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread, so it can be called from a background thread. A null view is
     * ignored, and any running animation is cleared before the view is hidden.
     */
    public void hideView(final View view) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Does nothing unless the VPN is running. On a new thread it probes the network. It logs
     * success or failure to Analytics, adding a member event when the last code is 100. It records
     * the first real result through setConnectState and sends ApiManager a net_state report naming
     * the host.
     */
    public void checkNetAsync(final String host) {
        if (VpnController.isRunning()) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Logger.info("VPN start check net");
                        boolean isNetOk = ServerRepository.getInstance().checkNetwork(activity);
                        if (isNetOk) {
                            Logger.info("VPN net ok");
                            Analytics.getInstance().logEvent(activity, "real_connect_success");
                            ConnectManager.getInstance().setConnectState(activity, true);
                            // 100 is the member code that initApp and enableVip set.
                            int vipState = ApiManager.getInstance().getLastCode();
                            if (vipState == 100) {
                                Analytics.getInstance().logEvent(activity, "vip_real_connect_success");
                            }

                            JSONObject netObject = new JSONObject();
                            netObject.put("net_state", "connect_success");
                            netObject.put("host", host);
                            ApiManager.getInstance().submitReport(activity, netObject.toString());
                        } else {
                            Logger.info("VPN net not ok");
                            Analytics.getInstance().logEvent(activity, "real_connect_Fail");
                            ConnectManager.getInstance().setConnectState(activity, false);
                            int vipState = ApiManager.getInstance().getLastCode();
                            if (vipState == 100) {
                                Analytics.getInstance().logEvent(activity, "vip_real_connect_Fail");
                            }

                            JSONObject netObject = new JSONObject();
                            netObject.put("net_state", "connect_Fail");
                            netObject.put("host", host);
                            ApiManager.getInstance().submitReport(activity, netObject.toString());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }


    public void markDisconnected(){
        connectStatus = 1;
    }

    public void markConnecting(){
        connectStatus = 0;
    }



    /**
     * Removes any pending message 10 and queues a new one carrying the host three seconds out, so
     * repeated calls leave a single pending message. The reported duration is in whole seconds,
     * sent with status 2: started at 10 000 ms and now 14 500 ms gives 4500 / 1000 = 4.
     */
    public void reportConnect(Handler handler, long currentTime, String selectHost) {
        handler.removeMessages(10);
        Message msg = new Message();
        msg.what = 10;
        msg.obj = selectHost;
        handler.sendMessageDelayed(msg, 3000);

        Analytics.getInstance().logEvent(activity, "connect_success");
        int vipState = ApiManager.getInstance().getLastCode();
        if (vipState == 100) {
            Analytics.getInstance().logEvent(activity, "vip_connect_success");
        }

        long duration = System.currentTimeMillis() - currentTime;
        reportConnect(activity, selectHost, 2, duration / 1000l);

        // After reporting, this marks the connect start in ProxyController, shows ad slot 2 and
        // builds a fresh connectId from the Android id and the current milliseconds.
        ProxyController.getInstance().markConnectStart(activity, selectHost);

        AdManager.getInstance().showAd(activity, 2);
        AppConfig.connectId = AppHelper.getAndroidId(activity) + "_" + System.currentTimeMillis();
    }




    /**
     * Returns false while the lock is held. Otherwise it takes the lock, starts a thread that
     * clears it after sleeping one second, and returns true without waiting.
     */
    public boolean acquireActionLock(){
        if(actionLocked){
            return false;
        }
        actionLocked = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    actionLocked = false;
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        };
        thread.start();
        return true;
    }


    /**
     * Works like acquireActionLock but uses its own flag, so the two locks never block each other.
     */
    public boolean acquireClickLock(){
        if(clickLocked){
            return false;
        }
        clickLocked = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    clickLocked = false;
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        };
        thread.start();
        return true;
    }


    /**
     * Shows a rewarded video only when AppConfig.adEnabled is true; otherwise it only logs.
     */
    public void showAd() {
        if (AppConfig.adEnabled) {
            AdManager.getInstance().showRewardVideo(activity);
        } else {
            Logger.info("logger: showAd");
        }
    }


    /**
     * Opens the drawer from the left edge with animation; a null layout is ignored.
     */
    public void openDrawer(DrawerLayout drawerLayout) {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.LEFT,true);
        }
    }



    /**
     * Logs first_connect only while the flag in first_connect_file is false. The flag is committed
     * before the event is logged, so later calls skip it for as long as that preference is kept.
     */
    public void markFirstConnect(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("first_connect_file", Context.MODE_PRIVATE);
        boolean firstConnectState = sharedPreferences.getBoolean("first_connect_key", false);
        if (!firstConnectState) {
            firstConnectState = true;
            sharedPreferences.edit().putBoolean("first_connect_key", firstConnectState).commit();
            Analytics.getInstance().logEvent(activity, "first_connect");
        }
    }

    /**
     * Only the first call is recorded, and later calls ignore state. The flag lives in its own
     * file, separate from markFirstConnect.
     */
    public void setConnectState(Activity activity, boolean state) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("first_connect_state_file", Context.MODE_PRIVATE);
        boolean firstConnectState = sharedPreferences.getBoolean("first_connect_state_key", false);
        if (!firstConnectState) {
            sharedPreferences.edit().putBoolean("first_connect_state_key", true).commit();
                if (state) {
                    Analytics.getInstance().logEvent(activity, "first_connect_real_success");
                } else {
                    Analytics.getInstance().logEvent(activity, "first_connect_real_fail");
                }
        }

    }




    /**
     * 将延迟字符串转换为数字
     */
    public int getPingMs(ServerInfo model) {
        // Returns 0 only when the parsed number really is 0; failures take the catch below
        // instead.
        int ptime = 0;
        try {
            // A ping like "120ms" is split at "ms" and the number before it is used; a bare "120"
            // is parsed directly. When AppConfig.useSpeedWeight is false, the value is multiplied
            // by the server weight and truncated, so 120 with weight 2 gives 240. When it is true,
            // the raw number is returned.
            if (model.getPing().contains("ms")) {
                String[] ptimeArr = model.getPing().split("ms");
                if (!AppConfig.useSpeedWeight) {
                    ptime = (int) (Integer.parseInt(ptimeArr[0]) * model.getWeight());
                } else {
                    ptime = Integer.parseInt(ptimeArr[0]);
                }
            } else {
                if (!AppConfig.useSpeedWeight) {
                    ptime = (int) (Integer.parseInt(model.getPing()) * model.getWeight());
                } else {
                    ptime = Integer.parseInt(model.getPing());
                }
            }


        } catch (Exception e) {
            // Any parse failure, including a null ping, returns a random value from 100 to 199
            // instead of reporting an error.
            e.printStackTrace();
            return new Random().nextInt(100) + 100;
        }
        return ptime;
    }





    /**
     * Starts VideoConfirmActivity from the stored activity, passing type in the page_type extra.
     */
    public void openVideoConfirm(int type){
        Intent intent = new Intent(activity, VideoConfirmActivity.class);
        intent.putExtra("page_type", type);
        activity.startActivity(intent);
    }


    /**
     * Registers a new DataReceiver for the bai.DataReceiver action on the stored activity. Pair it
     * with unregisterDataReceiver on the same activity.
     */
    public void registerDataReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("bai.DataReceiver");
        receiver = new DataReceiver();
        // From Android 13 on, a receiver for the app's own broadcast is registered unexported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Reads false until setLeftOpen has been called; no method here sets it back to false.
     */
    public boolean isLeftOpen(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("is_open_left_file", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_open_left_key", false);
    }


    /**
     * App初始化接口
     */
    public void initApp() {
        // On success, type 4 sets vipRemoved and opens RemoveVipActivity, and any other
        // type clears the flag. A subscribed account is marked as a member (vipState 1, last code
        // 100). A non-subscribed account leaves the member state untouched. onError only logs.
        Logger.info("-------------- appInit start");
        AccountManager.getInstance().init(activity, new LoginCallback() {
            @Override
            public void onError(int status, String message) {
                Analytics.getInstance().logEvent(activity, "req_app_init_fail");
                Logger.info("errorCode:" + status + " message=" + message);
            }

            @Override
            public void onSuccess(int type, Account account) {
                Logger.info("-------------- appInit end");
                AppConfig.currentAccount = account;
                if(type==4){
                    AppConfig.vipRemoved = true;
                    //显示异常页面
                    Intent intent = new Intent(HomeActivity.currentActivity, RemoveVipActivity.class);
                    HomeActivity.currentActivity.startActivity(intent);
                }else {
                    AppConfig.vipRemoved = false;//确保取消异常
                }
                boolean vipState = account.getSubStatus();
                if (vipState) {
                    AppConfig.vipState = 1;
                    ApiManager.getInstance().setLastCode(100);
                    HomeActivity homeInstance = HomeActivity.homeInstance;
                    if (homeInstance != null) {
                        homeInstance.hideVipIfMember();
                    }
                }
            }
        });
    }


    public void unregisterDataReceiver() {
        // Does nothing when registerDataReceiver was never called; the field keeps its receiver
        // after unregistering.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }


    /**
     * Binds the purchase to the current account's uid, or to an empty uid when no account has been
     * loaded yet. The same uid is saved in CredentialStore.
     */
    public void bindPurchase(String sku, String token) {
        if (AppConfig.currentAccount != null) {
            ServiceController.getInstance().bindAccount(activity, sku, token, AppConfig.currentAccount.getUid());
            CredentialStore.getInstance().saveUid(AppConfig.currentAccount.getUid());
        } else {
            ServiceController.getInstance().bindAccount(activity, sku, token, "");
            CredentialStore.getInstance().saveUid("");
        }
    }



    /**
     * 上传VPN连接统计
     */
    public void reportConnect(String host, String channel, int status, long connectTime) {
        // Same lookup as the private reportConnect, but it uses the caller's channel and the
        // stored activity as context.
        try {
            ArrayList<ServerInfo> servers = ServerRepository.getInstance().getServers(activity);
            ServerInfo selectedServer = null;
            if (servers != null && servers.size() > 0) {
                for (int i = 0; i < servers.size(); i++) {
                    ServerInfo temp = servers.get(i);
                    if (temp.getHost().equals(host)) {
                        selectedServer = temp;
                        break;
                    }
                }

                if (selectedServer != null) {
                    ApiManager.getInstance().reportStat(host, selectedServer.getId(), channel, status, connectTime, selectedServer.getName(), activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads false until setAppProxyOpen has been called; no method here clears it.
     */
    public boolean isAppProxyOpen(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("is_open_app_proxy_file", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_open_app_proxy_key", false);
    }


    public void setAppProxyOpen(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("is_open_app_proxy_file", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("is_open_app_proxy_key", true).commit();
    }

    public void setLeftOpen(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("is_open_left_file", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("is_open_left_key", true).commit();
    }




    /**
     * 设置会员状态
     */
    public void enableVip() {
        // Sets the same member markers that initApp sets for a subscribed account, plus
        // vipEnabled. It also marks the current account as subscribed when one exists.
        AppConfig.vipEnabled = true;
        AppConfig.vipState = 1;
        ApiManager.getInstance().setLastCode(100);
        Account account = AppConfig.currentAccount;
        if (account != null) {
            account.setSubStatus(Boolean.TRUE);
        }
    }





    /**
     * 初始化国旗以及线路信息
     */
    public void setSelectedServer(final ServerInfo model) {
        try {
            // The view changes run on the UI thread, so callers may be on any thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sizes scale from a 375-unit-wide design. On a 1080 px screen the flag is
                    // 1080 × 25 / 375 = 72 px square, with 1080 × 18 / 375 = 51 px side margins
                    // after truncation, and the name box is 1080 × 100 / 375 = 288 px wide.
                    int screenWidth = DeviceUtils.getDisplayMetrics(activity).widthPixels;
                    ImageView flagImg = activity.findViewById(R.id.svn_coutry_img);
                    RelativeLayout.LayoutParams flagImgLp;
                    int flagImgWidthHeight = screenWidth * 25 / 375;
                    flagImgLp = new RelativeLayout.LayoutParams(
                            flagImgWidthHeight,
                            flagImgWidthHeight);

                    int marginWidth = screenWidth * 18 / 375;
                    flagImgLp.setMargins(marginWidth, 0, marginWidth, 0);
                    flagImgLp.addRule(RelativeLayout.CENTER_VERTICAL);
                    flagImgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    flagImg.setLayoutParams(flagImgLp);

                    // The flag drawable is looked up by country code under
                    // assets/res/country_drawable.
                    flagImg.setImageDrawable(DrawableCache.getInstance().loadDrawable(activity, "assets/res/country_drawable/" + model.getCountryCode() + ".png"));



                    //设置服务器名称
                    TextView flagTextv = activity.findViewById(R.id.svn_coutry_info);
                    flagTextv.setGravity(Gravity.CENTER_HORIZONTAL);

                    RelativeLayout.LayoutParams flagTextvLp = new RelativeLayout.LayoutParams(
                            screenWidth * 100 / 375,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    flagTextvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    flagTextv.setLayoutParams(flagTextvLp);

                    flagTextv.setSelected(true);
                    flagTextv.setText(model.getName());


                    String ping =model.getPing();
                    TextView selectCountryPingTextView = activity.findViewById(R.id.select_country_ping);
                    // A null or empty ping hides the ping label entirely.
                    if(ping==null||"".equals(ping)){
                        selectCountryPingTextView.setVisibility(View.GONE);
                    }else {
                        selectCountryPingTextView.setVisibility(View.VISIBLE);
                        int ptime = getPingMs(model);
                        // Colour bands use getPingMs: up to 150 is green, 151 to 499 amber, 500
                        // and above red. A ping of 180 shows amber "180ms". The random 100 to 199
                        // fallback lands in the green or amber band.
                        if(ptime<=150){
                            selectCountryPingTextView.setTextColor(0xFF03BF16);
                        }else if(ptime>150&&ptime<500){
                            selectCountryPingTextView.setTextColor(0xFFF59A23);
                        }else {
                            selectCountryPingTextView.setTextColor(0xFFD90030);
                        }

                        // Values of 1000 or more show "--" but keep the red colour chosen above.
                        if(ptime>=1000){
                            selectCountryPingTextView.setText("--");
                        }else {
                            selectCountryPingTextView.setText(""+ptime+"ms");
                        }
                    }



                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
        }
    }

    public void showView(View view){
        // The size arguments scale like in setSelectedServer: 150 × 1080 / 375 = 432 on a 1080 px
        // screen.
        int width = AppHelper.getScreenWidth(activity);
        view.setVisibility(View.VISIBLE);
        RotateAnimator.getInstance().rotate(view, 0, 359, 500, 150 * width / 375, 150 * width / 375, true);
    }


}
