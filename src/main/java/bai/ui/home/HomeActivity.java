/*
 * Runs the main screen of a VPN client: it sizes the home views and a left drawer menu from the
 * screen dimensions, turns connect-button taps into connect or disconnect flows, and counts down
 * free time. An attempt moves through uiHandler messages: startConnectFlow posts 1 (pick the next
 * automatic server) or 3 (connect to serverHost), and connectToServer posts 3 or 2 (no server
 * left). VpnController reports back through stateListener, whose onConnected starts a Timer
 * posting 4 each second. The connecting and connected flags and public static fields such as
 * serverHost, serverIndex and timer hold the shared state.
 */
package bai.ui.home;

import account.ui.DeviceListActivity;
import account.ui.LoginActivity;
import account.ui.RemoveVipActivity;
import account.ui.UserActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.AppConfig;
import app.Logger;
import app.ads.AdManager;
import app.ads.NativeAdLoader;
import app.analytics.Analytics;
import iap.PurchaseManager;
import app.callback.ActionCallback;
import app.callback.ConnectCallback;
import app.listener.ConnectionListener;
import app.model.ServerInfo;
import app.rating.RatingPrompt;
import app.util.AppHelper;
import app.util.DrawableCache;
import app.vpn.ApiManager;
import app.vpn.Bootstrapper;
import app.vpn.ConnectManager;
import app.vpn.DeviceUtils;
import app.vpn.EventTracker;
import app.vpn.PermissionChecker;
import app.vpn.ServerRepository;
import app.vpn.ServerSelection;
import app.vpn.TimeManager;
import bai.ui.dialog.LoadingDialog;

import bai.ui.AppListActivity;
import bai.ui.BaseActivity;
import bai.ui.FAQActivity;
import bai.ui.FeedbackActivity;
import bai.ui.PushOfferActivity;
import bai.ui.ServerBusyActivity;
import bai.ui.ServerListActivity;
import bai.ui.SupperActivity;
import bai.ui.VideoConfirmActivity;
import bai.ui.dialog.ConfirmDialog;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.vpn.ProxyController;
import vpn.VpnController;

import user.manager.CredentialStore;
import app.model.Account;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen holding the connection state machine. Many fields are public static and are assigned
 * in initViews and initData, so they point at the most recently created instance and its views.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Set to this instance in initData; a static reference to the most recently created home
     * screen.
     */
    public static HomeActivity homeInstance;
    /**
     * Set in initData. showRemoveVip starts RemoveVipActivity from it and startConnectFlow passes
     * it to ProxyController.updateNetType, so both rely on initData having run first.
     */
    public static Activity currentActivity;
    /**
     * Opened in initData under the name full_ad_close and written only by
     * stateListener.onAdClosed; it stays null until initData runs.
     */
    private SharedPreferences prefs = null;
    /**
     * Created afresh on each get-free-time tap when no reward video is ready, and dismissed by
     * handler message 7 three seconds later. Message 7 is sent only right after this is assigned,
     * so it is set when that message is handled.
     */
    private LoadingDialog loadingDialog;
    private RelativeLayout channelLayout, getVipLayout;
    /**
     * serverHost is the host onConnectClick connects to, and an empty value sends the user to the
     * server picker instead. onConnected copies it into lastHost, and refreshConnectionState drops
     * a live tunnel when a non-empty pendingHost differs from lastHost.
     */
    public static String serverHost = "", lastHost = "", pendingHost = "";
    /**
     * Display name of the current choice. Comparing it with the smart_connect string is how
     * startConnectFlow, reconnect and onPermissionDenied tell automatic mode from a manually
     * chosen server.
     */
    public static String selectedServerName = "";
    /**
     * Index of the next server connectToServer takes from ServerRepository in automatic mode.
     * startConnectFlow resets it to 0 and each successful fetch advances it by one, so the first
     * pass takes index 0 and leaves 1 behind.
     */
    public static int serverIndex = 0;
    /**
     * Server of the current or last attempt, pushed to ConnectManager on connect. reconnect and
     * onPermissionDenied null it in automatic mode so refreshConnectionState falls back to a
     * smart-connect placeholder.
     */
    private ServerInfo selectedServer = null;
    /**
     * Stamped just before a connect attempt is scheduled, and passed with the connected host to
     * reportConnect in onConnected.
     */
    public static long connectStartTime;
    /**
     * connecting is true from a connect tap until onConnected, a reset or a denied permission
     * clears it; while it is true, a tap on the button asks to cancel rather than starting another
     * attempt. connected becomes true only in onConnected and is passed to ProxyController on
     * disconnect.
     */
    private boolean connecting = false, connected = false;
    /**
     * Normally true. onPermissionDenied sets it false so the next refreshConnectionState returns
     * at once and re-arms it, which keeps the tap-to-connect status just set.
     */
    private boolean shouldRefresh = true;
    private RelativeLayout vipSaleLayout = null;

    /**
     * Static views assigned in initViews; connectContainer holds the round background and
     * connectRelativeLayout is centred inside it.
     */
    public static RelativeLayout connectRelativeLayout, connectContainer;
    /**
     * Static handle to stateListener, published in initData.
     */
    public static ConnectionListener sharedStateListener;
    /**
     * connectButton shows connect.png or connected.png through setConnectIcon; connectAnimView
     * carries connecting.png and is shown or hidden through ConnectManager during an attempt.
     */
    public static ImageView connectButton, connectAnimView;
    private ImageView openLeftButton = null, vipButton = null;
    /**
     * Free-time countdown. startTimer replaces it with a new Timer and the disconnect paths cancel
     * it; a cancelled java.util.Timer cannot be scheduled again, so each start builds a fresh one.
     */
    public static Timer timer;
    /**
     * Host recorded at the moment of connection, kept apart from serverHost, which later passes
     * can overwrite before ProxyController.onDisconnect receives this value.
     */
    private static String connectedHost = "";
    private TextView connectStateText = null;
    /**
     * Set just before this screen opens another of the app's own pages. onPermissionDenied
     * consumes it and ignores that one call, and onResume clears it.
     */
    public boolean fromInternalPage = false;
    private DrawerLayout drawerLayout = null;

    private RelativeLayout premiumLayout = null;
    private ImageView premiumIcon = null;
    private TextView premiumText = null;
    private RelativeLayout contactUsLayout = null;
    private ImageView contactUsIcon = null;
    private TextView contactUsText = null;
    private RelativeLayout rateUsLayout = null;
    private ImageView rateUsIcon = null;
    private TextView rateUsText = null;
    private RelativeLayout helpLayout = null;
    private ImageView helpIcon = null;
    private TextView helpText = null;
    private RelativeLayout upgradeLayout = null;
    private ImageView upgradeIcon = null;
    private TextView upgradeText = null;
    private RelativeLayout appProxyLayout = null;
    private ImageView appProxyIcon = null;
    private TextView appProxyText = null;
    private RelativeLayout menuTopLayout = null;
    private FrameLayout nativeAdContainer = null;

    /**
     * Counts half-second ticks of the connecting animation; its remainder modulo 3 picks one, two
     * or three dots.
     */
    private int tickCount = 0;
    /**
     * Non-null only while the dot animation runs. showConnectingText creates it only when null,
     * and setStatusText cancels it and sets it back to null.
     */
    private CountDownTimer connectingTimer = null;
    /**
     * Base text of the animation. Each tick reads it afresh, so a later showConnectingText call
     * changes the words without restarting the timer.
     */
    private String statusText = "";
    /**
     * Shows the remaining free time as formatted by TimeManager; hideVipIfMember and a purchase
     * hide it.
     */
    private TextView userFreeTimeText = null;
    private ImageView menuIcon = null;
    private TextView userIdText = null;
    private TextView userEmailText = null;
    private TextView userSubTimeText = null;
    private TextView vipLimitText = null;
    private ImageView userInfoIcon = null;

    /**
     * Passes every activity result to VpnController after the framework has handled it, so results
     * for requests VpnController started from this activity reach it. The server list also returns
     * here with request code 1, but its choice is read in onResume through refreshConnectionState,
     * not from this intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        VpnController.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds the screen in a fixed order: views, menu rows, their default icons, data, then
     * listeners, each step using views found by the ones before. A failure in any step is printed
     * and the remaining steps are skipped, leaving the activity open with whatever was already set
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventTracker.getInstance().track(this, "home");
            ConnectManager.getInstance().setActivity(this);
            initViews();
            initMenuLayout();
            // Index 0 only loads the default icons and text colours; it opens no page.
            onMenuItemSelected(0);
            initData();
            setListeners();
            // Purchase results come back through connectListener while this instance is
            // registered.
            PurchaseManager.getInstance().setCallback(this.connectListener);
            hideVipIfMember();
            // Has to follow initData, because showRemoveVip starts the page from currentActivity,
            // which initData sets.
            if (AppConfig.removeVipPending) {
                showRemoveVip();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the remove-VIP page at most once per instance, guarded by removeVipShown.
     */
    public void showRemoveVip() {
        if (!removeVipShown) {
            removeVipShown = true;
            currentActivity.startActivity(new Intent(currentActivity, RemoveVipActivity.class));
        }
    }

    /**
     * Posted to the UI thread so it can be called from any thread. Only when ApiManager's last
     * code is 100 are the free-time text and the get-free-time row hidden; otherwise nothing
     * changes.
     */
    public void hideVipIfMember() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (ApiManager.getInstance().getLastCode() == 100) {
                    HomeActivity.this.userFreeTimeText.setVisibility(View.INVISIBLE);
                    HomeActivity.this.getVipLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Makes the free-time text visible while keeping the get-free-time row hidden, on the UI
     * thread.
     */
    public void showFreeTime() {
        runOnUiThread(new Runnable() {
            public void run() {
                HomeActivity.this.userFreeTimeText.setVisibility(View.VISIBLE);
                HomeActivity.this.getVipLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Common teardown: stops the countdown, resets the button image and animation, then
     * disconnects. It leaves connecting and connected alone, so callers that need them cleared do
     * it themselves. With showAd true, AdManager is asked for an ad after the disconnect.
     */
    private void stopConnection(boolean showAd) {
        if (timer != null) {
            timer.cancel();
        }
        setConnectIcon(false);
        ConnectManager.getInstance().hideView(connectAnimView);
        VpnController.disconnect();
        if (showAd) {
            AdManager.getInstance().showAd(this, 3);
        }
    }

    /**
     * Loads the button image through DrawableCache on the UI thread, so callbacks arriving on
     * other threads can call it.
     */
    private void setConnectIcon(final boolean isConnected) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (isConnected) {
                    HomeActivity.connectButton.setBackground(DrawableCache.getInstance().loadDrawable(HomeActivity.this, "assets/res/home_drawable/connected.png"));
                } else {
                    HomeActivity.connectButton.setBackground(DrawableCache.getInstance().loadDrawable(HomeActivity.this, "assets/res/home_drawable/connect.png"));
                }
            }
        });
    }

    /**
     * Undoes what initData and the timers hold: the data receiver registered in initData, both
     * timers and the VPN connection. Without the cancel, connectingTimer would keep ticking for up
     * to a day against a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            ConnectManager.getInstance().unregisterDataReceiver();
            // The free-time countdown stops with the tunnel, as on every other disconnect.
            if (timer != null) {
                timer.cancel();
            }
            if (connectingTimer != null) {
                connectingTimer.cancel();
            }
            VpnController.disconnect();
            VpnController.release(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back moves the task to the background instead of finishing, so onDestroy (which
        // disconnects) is not reached this way.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        moveTaskToBack(true);
        return true;
    }

    /**
     * Bound to the main looper, so messages posted from the Timer thread in startTimer or any
     * other thread are handled on the UI thread. Codes: 1 picks the next automatic server, 2
     * reports that none is left, 3 connects to serverHost, 4 ticks the countdown, 7 ends the
     * get-free-time wait, 10 starts a network check; other codes are ignored.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == 1) {
                HomeActivity.this.connectToServer();
            } else if (what == 2) {
                // Automatic mode ran out of servers: the animation stops and the user chooses
                // between the server list and smart connect. Either answer is followed by an ad,
                // unlike the same choice shown by showServerPicker.
                ConnectManager.getInstance().hideView(HomeActivity.connectAnimView);
                new ConfirmDialog(HomeActivity.this, 5, new ActionCallback() {
                    public void onConfirm() {
                        HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this, ServerListActivity.class), 1);
                        AdManager.getInstance().showAd(HomeActivity.this, 4);
                    }

                    public void onCancel() {
                        HomeActivity.this.selectSmartConnect();
                        AdManager.getInstance().showAd(HomeActivity.this, 4);
                    }
                }).show();
            } else if (what == 3) {
                // Posted by connectToServer at once and by startConnectFlow after a one-second
                // delay.
                HomeActivity.this.onConnectClick();
            } else if (what != 4) {
                if (what != 7) {
                    if (what == 10) {
                        // The sender must put a String in obj for code 10; anything else fails
                        // this cast inside the handler.
                        ConnectManager.getInstance().checkNetAsync((String) message.obj);
                    }
                } else {
                    // Three seconds after the tap the loading dialog closes and reward video
                    // readiness is checked again.
                    HomeActivity.this.loadingDialog.dismiss();
                    if (AdManager.getInstance().isRewardReady(HomeActivity.this)) {
                        AdManager.getInstance().showRewardVideo(HomeActivity.this);
                    } else if (TimeManager.getInstance().getRemainingSeconds() < ApiManager.getInstance().getConfig(HomeActivity.this).getLimit()) {
                        ConnectManager.getInstance().openVideoConfirm(4);
                        TimeManager.getInstance().setRemainingTime(ApiManager.getInstance().getConfig(HomeActivity.this).getDefaultTime());
                        HomeActivity.this.userFreeTimeText.setText(TimeManager.getInstance().getRemainingText(HomeActivity.this));
                    } else {
                        ConnectManager.getInstance().openVideoConfirm(3);
                    }
                }
            } else {
                // Arrives once a second while connected without code 100: TimeManager advances the
                // countdown and the label shows its new text.
                TimeManager.getInstance().tick();
                final String remainingText = TimeManager.getInstance().getRemainingText(HomeActivity.this);
                // The handler already runs on the main thread, so runOnUiThread executes this
                // Runnable immediately.
                HomeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        HomeActivity.this.userFreeTimeText.setText(remainingText);
                    }
                });
                // Running out stops the tunnel without an ad; stopConnection also cancels the
                // timer, so no further ticks arrive.
                if (TimeManager.getInstance().getRemainingSeconds() <= 0L) {
                    HomeActivity.this.stopConnection(false);
                    HomeActivity.this.userFreeTimeText.setText("00:00:00");
                }
            }
        }
    };

    /**
     * Forwards the start of the visible lifecycle to VpnController; a failure there is printed and
     * does not stop the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            VpnController.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of onStart, with the same handling of failures.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            VpnController.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout and sizes the home views against a 375 by 667 design grid: widths are
     * PHONE_WIDTH * n / 375 and heights PHONE_HEIGHT * n / 667, truncated by integer division. It
     * also assigns the static views other methods read, so it runs before anything touches them.
     */
    private void initViews() {
        setContentView(R.layout.activity_main);
        connectButton = findViewById(R.id.open_click);
        connectButton.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/connect.png"));
        connectAnimView = findViewById(R.id.connect_anim);
        connectAnimView.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/connecting.png"));
        drawerLayout = findViewById(R.id.drawer_layout);
        // Swipes cannot open the drawer; only the openDrawer calls in the listeners can.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Real pixel size of the screen, the base for every proportional size below.
        DisplayMetrics metrics = DeviceUtils.getDisplayMetrics(this);
        int PHONE_WIDTH = metrics.widthPixels;
        int PHONE_HEIGHT = metrics.heightPixels;

        userFreeTimeText = findView(R.id.user_free_time);
        LinearLayout.LayoutParams userTipsParams = new LinearLayout.LayoutParams(this.wrapSize, this.wrapSize);
        userTipsParams.gravity = Gravity.CENTER_HORIZONTAL;
        userTipsParams.setMargins(0, scaleHeight(40), 0, 0);
        applyLayoutParams(userFreeTimeText, userTipsParams);
        userFreeTimeText.setTextColor(0xFF51575E);
        userFreeTimeText.setTextSize(16);
        userFreeTimeText.getPaint().setFakeBoldText(true);

        connectContainer = findViewById(R.id.connect_rl);
        // A square 280 units wide; on a 1080 px wide screen 1080 * 280 / 375 = 806.4, truncated to
        // 806 px.
        LinearLayout.LayoutParams connectContainerParams = new LinearLayout.LayoutParams(PHONE_WIDTH * 280 / 375, PHONE_WIDTH * 280 / 375);
        connectContainerParams.setMargins(0, scaleHeight(80), 0, 0);
        connectContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
        connectContainer.setLayoutParams(connectContainerParams);
        connectContainer.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/connect_bg.png"));

        connectRelativeLayout = findViewById(R.id.connect_relative);
        // On a 1080 x 1920 screen this is 1080 * 150 / 375 = 432 px square, with a top margin of
        // 1920 * 30 / 667 = 86 px.
        RelativeLayout.LayoutParams connectRelativeLayoutParams = new RelativeLayout.LayoutParams(PHONE_WIDTH * 150 / 375, PHONE_WIDTH * 150 / 375);
        connectRelativeLayoutParams.setMargins(0, PHONE_HEIGHT * 30 / 667, 0, 0);
        connectRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        connectRelativeLayout.setLayoutParams(connectRelativeLayoutParams);

        RelativeLayout homeTop = findViewById(R.id.home_top);
        LinearLayout.LayoutParams homeTopParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        homeTopParams.setMargins(0, scaleHeight(15), 0, 0);
        homeTop.setLayoutParams(homeTopParams);
        openLeftButton = findViewById(R.id.email_suggest);
        // A 26-unit square, 74 px on a 1080 px screen, with a left margin of 1080 * 30 / 375 = 86
        // px.
        RelativeLayout.LayoutParams leftButtonParams = new RelativeLayout.LayoutParams(PHONE_WIDTH * 26 / 375, PHONE_WIDTH * 26 / 375);
        leftButtonParams.setMargins(PHONE_WIDTH * 30 / 375, 0, 0, 0);
        leftButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        openLeftButton.setLayoutParams(leftButtonParams);

        // The _point image is used until ConnectManager reports the flag that onDrawerOpened
        // records with setLeftOpen; after the drawer's first opening the plain image is shown.
        if (ConnectManager.getInstance().isLeftOpen(this)) {
            openLeftButton.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/open_left.png"));
        } else {
            openLeftButton.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/open_left_point.png"));
        }

        vipButton = findViewById(R.id.vip_click);
        // 24 by 20 units, which is 69 by 57 px on a 1080 px wide screen.
        RelativeLayout.LayoutParams vipParams = new RelativeLayout.LayoutParams(PHONE_WIDTH * 24 / 375, PHONE_WIDTH * 20 / 375);
        vipParams.setMargins(0, 0, PHONE_WIDTH * 10 / 375, 0);
        vipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vipParams.addRule(RelativeLayout.CENTER_VERTICAL);
        vipButton.setLayoutParams(vipParams);
        vipButton.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/home_vip.png"));

        vipSaleLayout = findView(R.id.vip_sale_layout);
        RelativeLayout.LayoutParams saleLayoutParams = new RelativeLayout.LayoutParams(this.wrapContent, scaleWidth(30));
        // Places the sale badge just left of the VIP button.
        saleLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.vip_click);
        saleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        applyLayoutParams(vipSaleLayout, saleLayoutParams);
        vipSaleLayout.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/vip_sale.png"));
        // Both start hidden; their click listeners only matter once something makes them visible.
        vipButton.setVisibility(View.GONE);
        vipSaleLayout.setVisibility(View.GONE);

        TextView saleTxt = findView(R.id.vip_sale_txt);
        RelativeLayout.LayoutParams saleTxtParams = new RelativeLayout.LayoutParams(this.wrapSize, this.wrapSize);
        saleTxtParams.setMargins(scaleWidth(15), 0, scaleWidth(20), 0);
        saleTxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        applyLayoutParams(saleTxt, saleTxtParams);
        saleTxt.setText(getString(R.string.vip_sale));
        saleTxt.setTextColor(Color.WHITE);
        saleTxt.setTextSize(14);
        saleTxt.getPaint().setFakeBoldText(true);

        // Row showing the chosen server; tapping it opens the server list.
        channelLayout = findViewById(R.id.channel_chose);
        LinearLayout.LayoutParams channelParams = new LinearLayout.LayoutParams(scaleWidth(303), scaleHeight(52));
        // Top margin of 50 units, 1920 * 50 / 667 = 143 px on a 1920 px tall screen.
        channelParams.setMargins(0, PHONE_HEIGHT * 50 / 667, 0, 0);
        channelLayout.setLayoutParams(channelParams);
        channelLayout.setBackgroundResource(R.drawable.home_country_bg);

        ImageView more = findViewById(R.id.home_more);
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(PHONE_WIDTH * 11 / 375, PHONE_HEIGHT * 19 / 667);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
        moreParams.setMargins(0, 0, PHONE_WIDTH * 18 / 375, 0);
        more.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/app_proxy_more.png"));
        more.setLayoutParams(moreParams);

        // Get-free-time row, hidden at start; hideVipIfMember and showFreeTime also keep it
        // hidden.
        getVipLayout = findViewById(R.id.get_vip_layout);
        LinearLayout.LayoutParams getVipParams = new LinearLayout.LayoutParams(scaleWidth(303), scaleHeight(52));
        getVipParams.setMargins(0, PHONE_HEIGHT * 17 / 667, 0, 0);
        getVipLayout.setLayoutParams(getVipParams);
        getVipLayout.setBackgroundResource(R.drawable.home_get_vip_bg);
        getVipLayout.setVisibility(View.GONE);

        ImageView getVipImg = findViewById(R.id.get_vip_img);
        RelativeLayout.LayoutParams getVipImgParams = new RelativeLayout.LayoutParams(PHONE_WIDTH * 26 / 375, PHONE_WIDTH * 26 / 375);
        getVipImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        getVipImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        getVipImgParams.setMargins(scaleWidth(18), 0, 0, 0);
        getVipImg.setLayoutParams(getVipImgParams);
        getVipImg.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/time_icon.png"));

        TextView getVipText = findViewById(R.id.get_vip_text);
        RelativeLayout.LayoutParams getVipTextParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        getVipTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        getVipTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        getVipTextParams.setMargins(0, 0, 0, 0);
        getVipText.setText(this.getString(R.string.get_free_time));
        getVipText.setLayoutParams(getVipTextParams);
        getVipText.setTextColor(Color.WHITE);

        // Status line; setStatusText writes fixed text here and showConnectingText the animated
        // dots.
        connectStateText = findViewById(R.id.connect_state);
        LinearLayout.LayoutParams stateTextParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        stateTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        stateTextParams.setMargins(0, PHONE_HEIGHT * 20 / 667, 0, 0);
        connectStateText.setTextSize(20);
        connectStateText.setTextColor(0xFF3D4E84);
        connectStateText.getPaint().setFakeBoldText(true);
        connectStateText.setLayoutParams(stateTextParams);

        // Native ad container, filled or destroyed in onResume depending on ApiManager's last
        // code.
        nativeAdContainer = findViewById(R.id.admob_native_ad);
    }

    /**
     * Publishes this instance and its listener through the static fields first, so later steps and
     * callbacks can reach them. TimeManager is loaded before its text is shown, VpnController.init
     * receives stateListener for every connection callback, and the data receiver registered here
     * is unregistered in onDestroy.
     */
    private void initData() {
        currentActivity = this;
        homeInstance = this;
        sharedStateListener = stateListener;
        TimeManager.getInstance().load(this);
        userFreeTimeText.setText(TimeManager.getInstance().getRemainingText(this));
        prefs = getSharedPreferences("full_ad_close", MODE_PRIVATE);
        ConnectManager.getInstance().initApp();
        VpnController.init(this, stateListener);
        ConnectManager.getInstance().registerDataReceiver();
    }

    /**
     * Handles message 1, one step of automatic mode. It takes the server at serverIndex, records
     * its host, advances the index and posts 3 so onConnectClick connects to it. When the
     * repository returns null it resets the screen and posts 2 to ask the user what to do.
     */
    private void connectToServer() {
        try {
            showConnectingText(getString(R.string.start_connecting));

            // Servers are pinged only while AppConfig.pingStarted is still false; the flag is
            // static, so later passes skip the ping. The outcome is only logged.
            if (!AppConfig.pingStarted) {
                AppConfig.pingStarted = true;
                boolean hasReachable = ServerRepository.getInstance().pingServers(this);
                if (hasReachable) {
                    Analytics.getInstance().logEvent(this, "ping_completed");
                } else {
                    Analytics.getInstance().logEvent(this, "ping_undone");
                }
            }

            // Example: with serverIndex 0 the first server is taken and serverIndex becomes 1, so
            // the next pass takes the second.
            ServerInfo next = ServerRepository.getInstance().getServer(this, serverIndex);
            if (next != null) {
                this.selectedServer = next;
                serverHost = this.selectedServer.getHost();
                serverIndex++;
                HomeActivity.connectStartTime = System.currentTimeMillis();
                this.uiHandler.sendEmptyMessage(3);
            } else {
                // The reset runs before message 2 so the dialog appears over an idle screen.
                this.resetConnectState();
                this.uiHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the screen to idle: clears both flags and VpnController.vpnStarted, shows
     * tap-to-connect, stops the dots through setStatusText, hides the animation and shows the
     * connect image. It does not disconnect.
     */
    private void resetConnectState() {
        connecting = false;
        connected = false;
        VpnController.vpnStarted = false;
        this.setStatusText(this.getString(R.string.tap_to_connect));
        ConnectManager.getInstance().hideView(connectAnimView);
        setConnectIcon(false);
    }

    /**
     * Handles message 3. After logging the tap it configures VpnController with an address and
     * credentials, reports the attempt and starts the VPN. A null or empty serverHost stops early
     * and shows the server picker instead.
     */
    private void onConnectClick() {
        ConnectManager.getInstance().markFirstConnect(this);
        Analytics.getInstance().logEvent(this, "click_connect_button");
        if (ApiManager.getInstance().getLastCode() == 100) {
            Analytics.getInstance().logEvent(this, "vip_click_connect_button");
        }

        try {
            Logger.info("CommonLog---------------->host" + serverHost);

            if (serverHost == null || "".equals(serverHost)) {
                ConnectManager.getInstance().hideView(connectAnimView);
                resetConnectState();
                showServerPicker();
                return;
            }

            // Three cases: a known, available server with ip, password and port all non-empty
            // connects to that ip and port; if any of the three is empty it connects to serverHost
            // with AppConfig's defaults; an unknown or unavailable host also uses the defaults.
            // The method is AppConfig.defaultMethod in every case.
            ServerInfo serverInfo = ServerRepository.getInstance().getServerByHost(serverHost);
            if (serverInfo != null && serverInfo.isAvailable()) {
                if ("".equals(serverInfo.getIp())
                        || "".equals(serverInfo.getPassword()) || "".equals(serverInfo.getPort())) {
                    // Integer.valueOf throws NumberFormatException for a port that is not a
                    // decimal number; the catch below absorbs it, so neither reportConnect nor
                    // startVpn runs for that attempt.
                    VpnController.connect(this, serverHost, Integer.valueOf(AppConfig.defaultPort), AppConfig.defaultPassword,
                            AppConfig.defaultMethod);
                } else {
                    VpnController.connect(this, serverInfo.getIp(), Integer.valueOf(serverInfo.getPort()),
                            serverInfo.getPassword(), AppConfig.defaultMethod);
                }
            } else {
                VpnController.connect(this, serverHost, Integer.valueOf(AppConfig.defaultPort), AppConfig.defaultPassword,
                        AppConfig.defaultMethod);
            }

            ConnectManager.getInstance().reportConnect(serverHost, AppConfig.reportChannel, 1, 0L);
            // The VPN starts only after connect has set the target and the attempt has been
            // reported.
            VpnController.startVpn(this);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    /**
     * Sizes the left drawer and its rows on the same 375 by 667 grid. Each row is the drawer's
     * width, 221 units, and 46 scaled units tall, with a 17-unit icon 26 units from the left and
     * its text 11 units right of the icon.
     */
    private void initMenuLayout() {
        LinearLayout menuLayout = findViewById(R.id.menu_layout);
        menuLayout.setClickable(true);
        menuLayout.setGravity(Gravity.LEFT);
        // The drawer is 221 of 375 units wide, which is 1080 * 221 / 375 = 636 px on a 1080 px
        // screen. It slides in from the left edge.
        DrawerLayout.LayoutParams menuParams = new DrawerLayout.LayoutParams(screenWidth * 221 / 375, matchParent);
        menuParams.gravity = Gravity.LEFT;
        menuLayout.setLayoutParams(menuParams);

        vipLimitText = findViewById(R.id.vip_limit);
        vipLimitText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams vipLimitParams = new LinearLayout.LayoutParams(this.wrapSize, this.wrapSize);
        // Places the notice below the status bar, plus 5 scaled units.
        vipLimitParams.setMargins(0, this.getStatusBarHeight() + scaleHeight(5), 0, 0);
        vipLimitParams.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(vipLimitText, vipLimitParams);
        menuTopLayout = findViewById(R.id.menu_top);
        // Each gravity assignment replaces the one before, so CENTER_HORIZONTAL takes effect.
        menuTopLayout.setGravity(Gravity.CENTER_VERTICAL);
        menuTopLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // On a 1080 by 1920 screen this header is 1080 * 221 / 375 = 636 by 1920 * 60 / 667 = 172
        // px.
        LinearLayout.LayoutParams menuTopLayoutParams = new LinearLayout.LayoutParams(screenWidth * 221 / 375, screenHeight * 60 / 667);
        menuTopLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        menuTopLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        menuTopLayout.setLayoutParams(menuTopLayoutParams);

        LinearLayout userLayout = findView(R.id.user_layout);
        RelativeLayout.LayoutParams userInfoParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        userInfoParams.setMargins(scaleWidth(10), 0, 0, 0);
        // Chained placement: the user info sits right of menu_icon, and the arrow icon below sits
        // right of user_layout.
        userInfoParams.addRule(RelativeLayout.RIGHT_OF, R.id.menu_icon);
        userInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        applyLayoutParams(userLayout, userInfoParams);

        userIdText = findViewById(R.id.user_id);
        userIdText.setTextColor(0xFF244D69);
        userIdText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams userIdParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userIdParams.gravity = Gravity.CENTER_VERTICAL;
        userIdParams.setMargins(scaleWidth(5), 0, 0, 0);
        userIdText.setLayoutParams(userIdParams);

        userEmailText = findViewById(R.id.user_email);
        userEmailText.setSingleLine();
        userEmailText.setTextColor(0xFF244D69);
        userEmailText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams userEmailParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        userEmailParams.setMargins(scaleWidth(5), 0, scaleWidth(10), 0);
        userEmailText.setLayoutParams(userEmailParams);
        userEmailText.setTextSize(12);

        userInfoIcon = findView(R.id.user_info);
        RelativeLayout.LayoutParams userInfoIconParams = new RelativeLayout.LayoutParams(scaleWidth(10), scaleHeight(19));
        userInfoIconParams.setMargins(scaleWidth(10), 0, 0, 0);
        userInfoIconParams.addRule(RelativeLayout.RIGHT_OF, R.id.user_layout);
        userInfoIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        applyLayoutParams(userInfoIcon, userInfoIconParams);

        ImageView topLine = findView(R.id.top_line);
        LinearLayout.LayoutParams topLineParams = new LinearLayout.LayoutParams(matchParent, scaleHeight(1));
        topLineParams.setMargins(scaleWidth(11), scaleHeight(10), scaleWidth(11), 0);
        applyLayoutParams(topLine, topLineParams);
        topLine.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/top_line.png"));

        // Upgrade prompt under the header; bindUserInfo fills it and its click listener starts a
        // purchase.
        userSubTimeText = findView(R.id.user_sub_time);
        userSubTimeText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams userSubTimeParams = new LinearLayout.LayoutParams(this.wrapSize, this.wrapSize);
        userSubTimeParams.setMargins(0, scaleHeight(15), 0, scaleHeight(15));
        userSubTimeParams.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(userSubTimeText, userSubTimeParams);
        userSubTimeText.setTextSize(14);

        premiumLayout = findViewById(R.id.layout_go_premium);
        premiumLayout.setClickable(true);
        LinearLayout.LayoutParams premiumParams = new LinearLayout.LayoutParams(screenWidth * 221 / 375, scaleHeight(46));
        premiumLayout.setLayoutParams(premiumParams);

        premiumIcon = findViewById(R.id.go_premium);
        RelativeLayout.LayoutParams premiumIconParams = new RelativeLayout.LayoutParams(screenHeight * 17 / 667, screenHeight * 17 / 667);
        premiumIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        premiumIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        premiumIconParams.setMargins(screenWidth * 26 / 375, 0, 0, 0);
        premiumIcon.setLayoutParams(premiumIconParams);
        premiumText = findViewById(R.id.tv_go_premium);
        RelativeLayout.LayoutParams premiumTextParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        premiumTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        premiumTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.go_premium);
        premiumTextParams.setMargins(screenWidth * 11 / 375, 0, 0, 0);
        premiumText.setLayoutParams(premiumTextParams);
        premiumText.setTextSize(14);

        contactUsLayout = findViewById(R.id.layout_contact_us);
        contactUsLayout.setClickable(true);
        LinearLayout.LayoutParams contactParams = new LinearLayout.LayoutParams(screenWidth * 221 / 375, scaleHeight(46));
        contactUsLayout.setLayoutParams(contactParams);

        contactUsIcon = findViewById(R.id.contact_us);
        // This icon is 17 by 13 units, unlike the square icons of the other rows.
        RelativeLayout.LayoutParams contactIconParams = new RelativeLayout.LayoutParams(screenHeight * 17 / 667, screenHeight * 13 / 667);
        contactIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contactIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        contactIconParams.setMargins(screenWidth * 26 / 375, 0, 0, 0);
        contactUsIcon.setLayoutParams(contactIconParams);
        contactUsText = findViewById(R.id.tv_contact_us);
        RelativeLayout.LayoutParams contactTextParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        contactTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contactTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.contact_us);
        contactTextParams.setMargins(screenWidth * 11 / 375, 0, 0, 0);
        contactUsText.setLayoutParams(contactTextParams);
        contactUsText.setTextSize(14);

        rateUsLayout = findViewById(R.id.layout_rate_us);
        rateUsLayout.setClickable(true);
        LinearLayout.LayoutParams rateParams = new LinearLayout.LayoutParams(screenWidth * 221 / 375, scaleHeight(46));
        rateUsLayout.setLayoutParams(rateParams);

        rateUsIcon = findViewById(R.id.rate_us);
        RelativeLayout.LayoutParams rateIconParams = new RelativeLayout.LayoutParams(screenHeight * 17 / 667, screenHeight * 17 / 667);
        rateIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rateIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rateIconParams.setMargins(screenWidth * 26 / 375, 0, 0, 0);
        rateUsIcon.setLayoutParams(rateIconParams);
        rateUsText = findViewById(R.id.tv_rate_us);
        RelativeLayout.LayoutParams rateTextParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        rateTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rateTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.rate_us);
        rateTextParams.setMargins(screenWidth * 11 / 375, 0, 0, 0);
        rateUsText.setLayoutParams(rateTextParams);
        rateUsText.setTextSize(14);

        helpLayout = findViewById(R.id.layout_help);
        helpLayout.setClickable(true);
        LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(screenWidth * 221 / 375, scaleHeight(46));
        helpLayout.setLayoutParams(helpParams);

        helpIcon = findViewById(R.id.help);
        RelativeLayout.LayoutParams helpIconParams = new RelativeLayout.LayoutParams(screenHeight * 17 / 667, screenHeight * 17 / 667);
        helpIconParams.setMargins(screenWidth * 26 / 375, 0, 0, 0);
        helpIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        helpIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        helpIcon.setLayoutParams(helpIconParams);
        helpText = findViewById(R.id.tv_help);
        RelativeLayout.LayoutParams helpTextParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        helpTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        helpTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.help);
        helpTextParams.setMargins(screenWidth * 11 / 375, 0, 0, 0);
        helpText.setLayoutParams(helpTextParams);
        helpText.setTextSize(14);

        upgradeLayout = findViewById(R.id.layout_upgrade_app);
        upgradeLayout.setClickable(true);
        LinearLayout.LayoutParams upgradeParams = new LinearLayout.LayoutParams(screenWidth * 221 / 375, scaleHeight(46));
        upgradeLayout.setLayoutParams(upgradeParams);

        upgradeIcon = findViewById(R.id.upgrade_app);
        RelativeLayout.LayoutParams upgradeIconParams = new RelativeLayout.LayoutParams(screenHeight * 17 / 667, screenHeight * 17 / 667);
        upgradeIconParams.setMargins(screenWidth * 26 / 375, 0, 0, 0);
        upgradeIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        upgradeIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        upgradeIcon.setLayoutParams(upgradeIconParams);
        upgradeText = findViewById(R.id.tv_upgrade_app);
        RelativeLayout.LayoutParams upgradeTextParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        upgradeTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        upgradeTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.upgrade_app);
        upgradeTextParams.setMargins(screenWidth * 11 / 375, 0, 0, 0);
        upgradeText.setLayoutParams(upgradeTextParams);
        upgradeText.setTextSize(15);

        appProxyLayout = findViewById(R.id.layout_app_proxy);
        appProxyLayout.setClickable(true);
        LinearLayout.LayoutParams proxyParams = new LinearLayout.LayoutParams(screenWidth * 221 / 375, scaleHeight(46));
        appProxyLayout.setLayoutParams(proxyParams);

        appProxyIcon = findViewById(R.id.app_proxy);
        RelativeLayout.LayoutParams proxyIconParams = new RelativeLayout.LayoutParams(screenHeight * 17 / 667, screenHeight * 17 / 667);
        proxyIconParams.setMargins(screenWidth * 26 / 375, 0, 0, 0);
        proxyIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        proxyIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        appProxyIcon.setLayoutParams(proxyIconParams);
        appProxyText = findViewById(R.id.tv_app_proxy);
        RelativeLayout.LayoutParams proxyTextParams = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        proxyTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        proxyTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.app_proxy);
        proxyTextParams.setMargins(screenWidth * 11 / 375, 0, 0, 0);
        appProxyText.setLayoutParams(proxyTextParams);
        appProxyText.setTextSize(14);
    }

    /**
     * Every call clears all six row backgrounds. Index 0 also sets the default icons and colours;
     * indices 1 to 6 tint one row and open its page: 1 premium with page_from left, 2 feedback, 3
     * AppHelper.openGradeUi, 4 FAQ, 5 AppHelper.promptMarketRating, 6 the app list.
     */
    private void onMenuItemSelected(final int index) {
        try {
            if (index == 0) {
                premiumIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/go_premium.png"));
                contactUsIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/contact_us.png"));
                rateUsIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/rate_us.png"));
                upgradeIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/upgrade_app.png"));
                helpIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/help.png"));
                // Same _point scheme as the drawer button: the plain image appears once
                // setAppProxyOpen has recorded a visit, which the proxy row's click does.
                if (ConnectManager.getInstance().isAppProxyOpen(this)) {
                    appProxyIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/app_proxy.png"));
                } else {
                    appProxyIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/app_proxy_point.png"));
                }
                premiumText.setTextColor(0xFF3D4E84);
                contactUsText.setTextColor(0xFF3D4E84);
                rateUsText.setTextColor(0xFF3D4E84);
                upgradeText.setTextColor(0xFF3D4E84);
                helpText.setTextColor(0xFF3D4E84);
                appProxyText.setTextColor(0xFF3D4E84);
            }

            // Clearing all six first leaves at most one row tinted.
            premiumLayout.setBackground(null);
            contactUsLayout.setBackground(null);
            rateUsLayout.setBackground(null);
            helpLayout.setBackground(null);
            upgradeLayout.setBackground(null);
            appProxyLayout.setBackground(null);
            if (index == 1) {
                premiumLayout.setBackgroundColor(0xFFCAD4DF);
                // Set for the pages started with startActivity here, indices 1, 2, 4 and 6, so the
                // next onPermissionDenied call is ignored; 3 and 5 leave it unchanged.
                fromInternalPage = true;
                Intent supperIntent = new Intent(this, SupperActivity.class);
                supperIntent.putExtra("page_from", "left");
                startActivity(supperIntent);
                Analytics.getInstance().logEvent(this, "left_page_click_vip_button");
            } else if (index == 2) {
                contactUsLayout.setBackgroundColor(0xFFCAD4DF);
                fromInternalPage = true;
                Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
            } else if (index == 3) {
                rateUsLayout.setBackgroundColor(0xFFCAD4DF);
                AppHelper.openGradeUi(this);
            } else if (index == 4) {
                helpLayout.setBackgroundColor(0xFFCAD4DF);
                fromInternalPage = true;
                Intent faqIntent = new Intent(this, FAQActivity.class);
                startActivity(faqIntent);
            } else if (index == 5) {
                upgradeLayout.setBackgroundColor(0xFFCAD4DF);
                AppHelper.promptMarketRating(this);
            } else if (index == 6) {
                appProxyLayout.setBackgroundColor(0xFFCAD4DF);
                fromInternalPage = true;
                Intent appListIntent = new Intent(this, AppListActivity.class);
                startActivity(appListIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    // Animates the status text with one to three trailing dots while connecting
    private void showConnectingText(String text) {
        // Only the first call creates the timer; a call while it runs just swaps statusText. One
        // dot shows at once, then every 500 ms tickCount rises and its remainder picks the dots:
        // tick 1 gives two, tick 2 three, tick 3 one again, a 1.5 second cycle.
        try {
            statusText = text;
            if (connectingTimer == null) {
                tickCount = 0;
                runOnUiThread(new Runnable() {
                    public void run() {
                        HomeActivity.this.connectStateText.setText(HomeActivity.this.statusText + ".");
                    }
                });

                // 86400000 ms is 24 hours. If it ever runs the full time, onFinish does nothing
                // and the last frame stays on screen.
                connectingTimer = new CountDownTimer(86400000, 500) {
                    public void onTick(long millisUntilFinished) {
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Incremented inside the UI runnable, so only the main thread
                                // touches the counter.
                                HomeActivity.this.tickCount++;

                                if (HomeActivity.this.tickCount % 3 == 0) {
                                    HomeActivity.this.connectStateText.setText(HomeActivity.this.statusText + ".");
                                } else if (HomeActivity.this.tickCount % 3 == 1) {
                                    HomeActivity.this.connectStateText.setText(HomeActivity.this.statusText + "..");
                                } else if (HomeActivity.this.tickCount % 3 == 2) {
                                    HomeActivity.this.connectStateText.setText(HomeActivity.this.statusText + "...");
                                }
                            }
                        });
                    }

                    public void onFinish() {
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to automatic mode: the name becomes smart_connect and ConnectManager gets a
     * placeholder server with country default_country. serverHost is left as it is;
     * connectToServer replaces it on the next automatic pass.
     */
    private void selectSmartConnect() {
        runOnUiThread(new Runnable() {
            public void run() {
                selectedServerName = getString(R.string.smart_connect);
                ServerInfo serverInfo = new ServerInfo();
                serverInfo.setName(getString(R.string.smart_connect));
                serverInfo.setCountry("default_country");
                ConnectManager.getInstance().setSelectedServer(serverInfo);
            }
        });
    }

    /**
     * Wires every tap on the screen. Most handlers first ask ConnectManager for a click or action
     * lock and do nothing when it is refused.
     */
    private void setListeners() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during an attempt asks to cancel it. Otherwise connecting is set; with the
                // tunnel already up, reconnect tears it down and connecting is cleared again, and
                // without it startConnectFlow begins an attempt, clearing connecting itself if it
                // stops early.
                if (ConnectManager.getInstance().acquireActionLock()) {
                    EventTracker.getInstance().track(HomeActivity.this, "connect");
                    if (connecting) {
                        showDisconnectDialog();
                    } else {
                        connecting = true;
                        if (VpnController.isConnected()) {
                            connecting = false;
                            reconnect();
                        } else {
                            connected = false;
                            startConnectFlow();
                        }
                    }
                }
            }
        });
        // Starts a purchase of the SKU spvp0001; the result arrives in connectListener.
        this.userSubTimeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConnectManager.getInstance().openDrawer(HomeActivity.this.drawerLayout);
                Analytics.getInstance().logEvent(HomeActivity.this, "click_left_pay");
                PurchaseManager.getInstance().pay(HomeActivity.this, "spvp0001", false);
            }
        });
        // The limited-service notice opens the device list.
        this.vipLimitText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConnectManager.getInstance().openDrawer(HomeActivity.this.drawerLayout);
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, DeviceListActivity.class));
            }
        });
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View view, float slideOffset) {
            }

            public void onDrawerStateChanged(int newState) {
            }

            // Each opening reloads the user info and records the drawer as opened, which switches
            // the drawer button to its plain image.
            public void onDrawerOpened(View view) {
                try {
                    Analytics.getInstance().logEvent(HomeActivity.this, "show_left");
                    EventTracker.getInstance().track(HomeActivity.this, "user");
                    HomeActivity.this.refreshUserInfo();
                    ConnectManager.getInstance().setLeftOpen(HomeActivity.this);
                    HomeActivity.this.openLeftButton.setBackground(DrawableCache.getInstance().loadDrawable(HomeActivity.this, "assets/res/home_drawable/open_left.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onDrawerClosed(View view) {
                EventTracker.getInstance().track(HomeActivity.this, "home");
            }
        });
        // A logged-in user, with AppConfig.currentAccount set, goes to the user page, anyone else
        // to the login page; both count as internal pages.
        this.menuTopLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    ConnectManager.getInstance().openDrawer(HomeActivity.this.drawerLayout);
                    Analytics.getInstance().logEvent(HomeActivity.this, "click_user_button");
                    if (AppConfig.currentAccount != null) {
                        HomeActivity.this.fromInternalPage = true;
                        HomeActivity.this.startActivity(new Intent(HomeActivity.this, UserActivity.class));
                        return;
                    }
                    HomeActivity.this.fromInternalPage = true;
                    HomeActivity.this.startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                }
            }
        });
        // A ready reward video plays at once. Otherwise a loading dialog that cannot be cancelled
        // covers the screen, and message 7 three seconds later closes it and decides what to show.
        this.getVipLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Analytics.getInstance().logEvent(HomeActivity.this, "click_get_free_time_button");
                EventTracker.getInstance().track(HomeActivity.this, "get");
                if (AdManager.getInstance().isRewardReady(HomeActivity.this)) {
                    AdManager.getInstance().showRewardVideo(HomeActivity.this);
                    return;
                }
                HomeActivity.this.loadingDialog = new LoadingDialog(HomeActivity.this, R.style.progressDialog);
                HomeActivity.this.loadingDialog.setCanceledOnTouchOutside(false);
                HomeActivity.this.loadingDialog.setCancelable(false);
                HomeActivity.this.loadingDialog.show();
                HomeActivity.this.uiHandler.sendEmptyMessageDelayed(7, 3000);
            }
        });
        this.openLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    try {
                        // Opens the drawer from the left with animation; the null check covers an
                        // initViews that failed before assigning it.
                        if (HomeActivity.this.drawerLayout != null) {
                            HomeActivity.this.drawerLayout.openDrawer(Gravity.LEFT, true);
                        }
                        Analytics.getInstance().logEvent(HomeActivity.this, "click_left_button");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The VIP button and the sale badge below act alike: both open the premium page with
        // page_from home and log the same event.
        this.vipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    HomeActivity.this.fromInternalPage = true;
                    Intent supperIntent = new Intent(HomeActivity.this, SupperActivity.class);
                    supperIntent.putExtra("page_from", "home");
                    HomeActivity.this.startActivity(supperIntent);
                    Analytics.getInstance().logEvent(HomeActivity.this, "home_page_click_vip_button");
                }
            }
        });
        this.vipSaleLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    HomeActivity.this.fromInternalPage = true;
                    Intent supperIntent = new Intent(HomeActivity.this, SupperActivity.class);
                    supperIntent.putExtra("page_from", "home");
                    HomeActivity.this.startActivity(supperIntent);
                    Analytics.getInstance().logEvent(HomeActivity.this, "home_page_click_vip_button");
                }
            }
        });
        // Request code 1; when the list closes, onResume runs refreshConnectionState, which reads
        // the selection state from ServerSelection.
        this.channelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    HomeActivity.this.fromInternalPage = true;
                    Analytics.getInstance().logEvent(HomeActivity.this, "click_select_server_button");
                    HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this, ServerListActivity.class), 1);
                }
            }
        });
        // Each drawer row tracks and logs its own event, then calls onMenuItemSelected with its
        // index, which tints the row and opens the page.
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    ConnectManager.getInstance().openDrawer(drawerLayout);
                    EventTracker.getInstance().track(HomeActivity.this, "premium");
                    Analytics.getInstance().logEvent(HomeActivity.this, "click_get_premium_button");
                    onMenuItemSelected(1);

                }
            }
        });
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    ConnectManager.getInstance().openDrawer(drawerLayout);
                    EventTracker.getInstance().track(HomeActivity.this, "feedback");
                    Analytics.getInstance().logEvent(HomeActivity.this, "click_contact_us_button");
                    onMenuItemSelected(2);

                }
            }
        });
        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    ConnectManager.getInstance().openDrawer(drawerLayout);
                    EventTracker.getInstance().track(HomeActivity.this, "rate");
                    Analytics.getInstance().logEvent(HomeActivity.this, "click_rate_us_button");
                    onMenuItemSelected(3);

                }
            }
        });
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    ConnectManager.getInstance().openDrawer(drawerLayout);
                    EventTracker.getInstance().track(HomeActivity.this, "upgrade");
                    // Without a network the tap ends here, after tracking but before the event log
                    // and the market prompt.
                    if (!PermissionChecker.getInstance().hasNetwork(HomeActivity.this)) {
                        return;
                    }
                    Analytics.getInstance().logEvent(HomeActivity.this, "click_upgrade_app_button");
                    onMenuItemSelected(5);
                }
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    ConnectManager.getInstance().openDrawer(drawerLayout);
                    EventTracker.getInstance().track(HomeActivity.this, "faq");
                    Analytics.getInstance().logEvent(HomeActivity.this, "click_faq_button");
                    onMenuItemSelected(4);
                }
            }
        });
        appProxyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ConnectManager.getInstance().acquireClickLock()) {
                    ConnectManager.getInstance().openDrawer(drawerLayout);
                    EventTracker.getInstance().track(HomeActivity.this, "proxy");
                    Analytics.getInstance().logEvent(HomeActivity.this, "click_app_proxy_button");
                    onMenuItemSelected(6);
                    // Recorded after the page opens, so the _point image is gone the next time the
                    // menu is shown.
                    ConnectManager.getInstance().setAppProxyOpen(HomeActivity.this);
                    HomeActivity.this.appProxyIcon.setBackground(DrawableCache.getInstance().loadDrawable(HomeActivity.this, "assets/res/home_drawable/app_proxy.png"));
                }
            }
        });
    }

    /**
     * Shown when no host is set: the user opens the server list or falls back to smart connect,
     * and unlike message 2 no ad follows either choice.
     */
    private void showServerPicker() {
        runOnUiThread(new Runnable() {
            public void run() {
                new ConfirmDialog(HomeActivity.this, 5, new ActionCallback() {
                    public void onConfirm() {
                        HomeActivity.this.startActivityForResult(new Intent(HomeActivity.this, ServerListActivity.class), 1);
                    }

                    public void onCancel() {
                        HomeActivity.this.selectSmartConnect();
                    }
                }).show();
            }
        });
    }

    /**
     * Confirming cancels the attempt: the screen returns to idle, ConnectManager is told, and the
     * tunnel is dropped without an ad. Cancelling leaves the attempt running.
     */
    private void showDisconnectDialog() {
        new ConfirmDialog(this, 7, new ActionCallback() {
            public void onConfirm() {
                // The attempt's pending steps (messages 1 and 3) go too, so it does not go on.
                uiHandler.removeMessages(1);
                uiHandler.removeMessages(3);
                resetConnectState();
                ConnectManager.getInstance().markDisconnected();
                stopConnection(false);
            }

            public void onCancel() {
            }
        }).show();
    }

    /**
     * Fills the drawer header. The in-memory account wins over the stored one; with neither, the
     * id, email and arrow are hidden and the icon grows to 60 scaled units, centred.
     */
    private void refreshUserInfo() {
        try {
            if (AppConfig.currentAccount != null) {
                bindUserInfo(AppConfig.currentAccount);
            } else {
                Account savedAccount = CredentialStore.getInstance().getAccount();
                if (savedAccount != null) {
                    bindUserInfo(savedAccount);
                } else {
                    userIdText.setVisibility(View.GONE);
                    userEmailText.setVisibility(View.GONE);
                    userInfoIcon.setVisibility(View.GONE);
                    menuIcon = findViewById(R.id.menu_icon);
                    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(scaleWidth(60), scaleWidth(60));
                    iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    menuIcon.setLayoutParams(iconParams);
                    menuIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/menu_icon.png"));
                }
            }

            // With AppConfig.vipRemoved set a red underlined notice appears, whose tap opens the
            // device list; otherwise it is INVISIBLE, so the header keeps its spacing.
            if (AppConfig.vipRemoved) {
                vipLimitText.setVisibility(View.VISIBLE);
                vipLimitText.setTextSize(11);
                vipLimitText.setTextColor(Color.RED);
                vipLimitText.setText(getString(R.string.service_is_limited));
                vipLimitText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            } else {
                vipLimitText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the busy page; startConnectFlow calls it when a manual server is busy.
     */
    private void onServerBusy() {
        runOnUiThread(new Runnable() {
            public void run() {
                HomeActivity.this.startActivity(new Intent(HomeActivity.this, ServerBusyActivity.class));
            }
        });
    }

    /**
     * Shows a signed-in header: a 40-unit icon on the left, Uid: with the id, and the email in
     * green, or an underlined blue unbound label when the email is null or empty.
     */
    private void bindUserInfo(Account account) {
        userIdText.setVisibility(View.VISIBLE);
        userEmailText.setVisibility(View.VISIBLE);
        userInfoIcon.setVisibility(View.VISIBLE);
        menuIcon = findViewById(R.id.menu_icon);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(scaleWidth(40), scaleWidth(40));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        menuIcon.setLayoutParams(iconParams);
        menuIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/menu_icon.png"));
        userInfoIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/home_drawable/app_proxy_more.png"));

        userIdText.setText("Uid:" + account.getUid());

        if (account.getEmail() != null && !"".equals(account.getEmail())) {
            userEmailText.setText(account.getEmail());
            userEmailText.setTextColor(0xFF11A202);
        } else {
            userEmailText.setText(getString(R.string.unbound));
            userEmailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            userEmailText.setTextColor(0xFF0000FF);
        }

        // The upgrade prompt is hidden for a subscribed account or when AppConfig.vipRemoved is
        // set; otherwise it invites an upgrade, and its tap starts a purchase.
        if (account.getSubStatus() || AppConfig.vipRemoved) {
            userSubTimeText.setVisibility(View.INVISIBLE);
        } else {
            userSubTimeText.setTextColor(0xFF3D4E84);
            userSubTimeText.setText(getString(R.string.upgrade_to_vip));
            userSubTimeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * Sets fixed status text and stops the dots, both on the UI thread, so a later
     * showConnectingText builds a fresh timer.
     */
    private void setStatusText(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                connectStateText.setText(text);
                if (connectingTimer != null) {
                    connectingTimer.cancel();
                    connectingTimer = null;
                }
            }
        });
    }

    /**
     * Runs when the connect button is tapped with the tunnel up. It disconnects with an ad,
     * releases Bootstrapper and sets it up again if it reports not ready. It starts no new
     * connection; in automatic mode it drops selectedServer and refreshes, so the smart-connect
     * placeholder is shown.
     */
    private void reconnect() {
        ConnectManager.getInstance().markDisconnected();
        stopConnection(true);
        Bootstrapper.getInstance().release(HomeActivity.this);

        if (!Bootstrapper.getInstance().isReady(HomeActivity.this)) {
            Bootstrapper.getInstance().init(HomeActivity.this);
            Bootstrapper.getInstance().start(HomeActivity.this);
        }

        if (getString(R.string.smart_connect).equals(selectedServerName)) {
            selectedServer = null;
            refreshConnectionState();
        }
    }

    /**
     * Starts an attempt after two checks: a network must be present, and unless ApiManager's last
     * code is 100 some free time must remain, else the video confirm page opens. Automatic mode
     * resets serverIndex and posts message 1; manual mode checks the chosen server and posts
     * message 3 after one second.
     */
    private void startConnectFlow() {
        if (!PermissionChecker.getInstance().hasNetwork(this)) {
            connecting = false;
            return;
        }
        if (ApiManager.getInstance().getLastCode() != 100 && TimeManager.getInstance().getRemainingSeconds() <= 0L) {
            connecting = false;
            ConnectManager.getInstance().openVideoConfirm(2);
            return;
        }
        connecting = true;
        setConnectIcon(false);
        ConnectManager.getInstance().markConnecting();
        ConnectManager.getInstance().showView(connectAnimView);
        // Uses currentActivity, which initData set.
        ProxyController.getInstance().updateNetType(currentActivity);
        if (getString(R.string.smart_connect).equals(selectedServerName)) {
            ProxyController.getInstance().setConnectType("auto_connect");
            serverIndex = 0;
            Analytics.getInstance().logEvent(this, "click_auto_connect");
            if (ApiManager.getInstance().getLastCode() == 100) {
                Analytics.getInstance().logEvent(this, "vip_click_auto_connect");
            }
            // The first automatic connection waits longer than later ones
            if (!AppConfig.connectStarted) {
                // AppConfig.connectStarted is static, so the two-second wait happens once per
                // process and every later automatic attempt waits one second.
                AppConfig.connectStarted = true;
                uiHandler.sendEmptyMessageDelayed(1, 2000L);
            } else {
                uiHandler.sendEmptyMessageDelayed(1, 1000L);
            }
        } else {
            ProxyController.getInstance().setConnectType("select_connect");
            // Manual server from ServerSelection; onConnectClick connects to serverHost, which
            // refreshConnectionState set from the manual server while manualSelected was true.
            selectedServer = ServerSelection.getInstance().manualServer;
            // Without code 100, a busy server ends the attempt and shows the busy page instead.
            if (ApiManager.getInstance().getLastCode() != 100 && selectedServer.isBusy()) {
                resetConnectState();
                onServerBusy();
                return;
            }
            showConnectingText(getString(R.string.start_connecting));
            Analytics.getInstance().logEvent(this, "click_manual_connect");
            if (ApiManager.getInstance().getLastCode() == 100) {
                Analytics.getInstance().logEvent(this, "vip_click_manual_connect");
            }
            connectStartTime = System.currentTimeMillis();
            uiHandler.sendEmptyMessageDelayed(3, 1000L);
        }
    }

    /**
     * Brings the screen in line with the selection and the tunnel; one call is skipped after
     * onPermissionDenied. Checked in order: no manual server gives a smart placeholder;
     * manualSelected adopts the manual server and its host; smartSelected gives a fresh smart
     * placeholder; otherwise selectedServer or a placeholder is kept.
     */
    private void refreshConnectionState() {
        try {
            if (!shouldRefresh) {
                shouldRefresh = true;
                return;
            }

            ServerInfo serverInfo;
            if (ServerSelection.getInstance().manualServer == null) {
                selectedServerName = getString(R.string.smart_connect);
                serverInfo = selectedServer;
                if (serverInfo == null) {
                    serverInfo = new ServerInfo();
                    serverInfo.setName(getString(R.string.smart_connect));
                    serverInfo.setCountry("default_country");
                }
            } else if (ServerSelection.getInstance().manualSelected) {
                serverInfo = ServerSelection.getInstance().manualServer;
                selectedServerName = serverInfo.getName();
                serverHost = serverInfo.getHost();
            } else if (ServerSelection.getInstance().smartSelected) {
                selectedServerName = getString(R.string.smart_connect);
                serverInfo = new ServerInfo();
                serverInfo.setName(getString(R.string.smart_connect));
                serverInfo.setCountry("default_country");
            } else {
                serverInfo = selectedServer;
                if (serverInfo == null) {
                    serverInfo = new ServerInfo();
                    serverInfo.setName(getString(R.string.smart_connect));
                    serverInfo.setCountry("default_country");
                }
            }

            refreshUserInfo();
            ConnectManager.getInstance().setSelectedServer(serverInfo);
            userFreeTimeText.setText(TimeManager.getInstance().getRemainingText(this));

            // During an attempt the status and animation belong to the attempt, so the method
            // stops here.
            if (connecting) {
                return;
            }

            // Status and button image follow VpnController.isConnected rather than the flags.
            if (VpnController.isConnected()) {
                setConnectIcon(true);
                setStatusText(getString(R.string.connected));
            } else {
                setConnectIcon(false);
                setStatusText(getString(R.string.tap_to_connect));
            }

            // A non-empty pendingHost that is new, because lastHost is empty or different, goes
            // into lastHost and drops any live tunnel, leaving the screen idle. Example: lastHost
            // a and pendingHost b give lastHost b and a disconnect; a second call with both b does
            // nothing.
            if ("".equals(lastHost)) {
                if (!"".equals(pendingHost)) {
                    lastHost = pendingHost;
                    if (VpnController.isConnected()) {
                        ConnectManager.getInstance().markDisconnected();
                        VpnController.disconnect();
                        if (timer != null) {
                            timer.cancel();
                        }
                        connecting = false;
                        connected = false;
                        setConnectIcon(false);
                        setStatusText(getString(R.string.tap_to_connect));
                        ConnectManager.getInstance().hideView(connectAnimView);
                    }
                }
            } else if (!"".equals(pendingHost) && !lastHost.equals(pendingHost)) {
                lastHost = pendingHost;
                if (VpnController.isConnected()) {
                    ConnectManager.getInstance().markDisconnected();
                    VpnController.disconnect();
                    if (timer != null) {
                        timer.cancel();
                    }
                    connecting = false;
                    connected = false;
                    setConnectIcon(false);
                    setStatusText(getString(R.string.tap_to_connect));
                    ConnectManager.getInstance().hideView(connectAnimView);
                }
            }
        } catch (Exception e) {
            // Failures are logged through Logger, and the screen keeps whatever was already
            // updated.
            Logger.error(e);
        }
    }

    /**
     * Purchase callback registered with PurchaseManager in onCreate.
     */
    private ConnectCallback connectListener = new ConnectCallback() {
        // On success: clears PurchaseManager.connected, removes the native ad and the free-time
        // views, enables VIP and binds the purchase, then on the UI thread shows a message and
        // closes the purchase-related pages found open through their static instance fields.
        public void onPurchased(String sku, String token) {
            try {
                PurchaseManager.getInstance().connected = false;
                NativeAdLoader.getInstance().destroy(nativeAdContainer);
                getVipLayout.setVisibility(View.GONE);
                userFreeTimeText.setVisibility(View.GONE);
                ConnectManager.getInstance().enableVip();
                ConnectManager.getInstance().bindPurchase(sku, token);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessageDialog(HomeActivity.this,
                                getString(R.string.payment_successful));
                        if (PushOfferActivity.instance != null) {
                            PushOfferActivity.instance.finish();
                        }

                        if (SupperActivity.currentActivity != null) {
                            SupperActivity.currentActivity.finish();
                        }

                        if (VideoConfirmActivity.instance != null) {
                            VideoConfirmActivity.instance.finish();
                        }
                    }
                });
            } catch (Exception e) {
                // VIP is enabled even when a step above throws.
                ConnectManager.getInstance().enableVip();
                e.printStackTrace();
            } catch (Error e) {
                ConnectManager.getInstance().enableVip();
                e.printStackTrace();
            }
        }

        // Clears the same PurchaseManager.connected flag and shows a short failure toast.
        public void onError(int code) {
            PurchaseManager.getInstance().connected = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HomeActivity.this,
                            HomeActivity.this.getString(R.string.payment_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Receives connection events from VpnController, which initData hands it to.
     */
    private ConnectionListener stateListener = new ConnectionListener() {
        public void onIdle() {
        }

        // Stores when the ad was closed under ad_close_time in the full_ad_close preferences;
        // commit writes synchronously.
        public void onAdClosed() {
            SharedPreferences.Editor edit = HomeActivity.this.prefs.edit();
            edit.putLong("ad_close_time", System.currentTimeMillis());
            edit.commit();
        }

        // Resets the status text, which also stops the dots, then reports the drop to
        // ProxyController with the host connected last and the connected flag as it stands, since
        // nothing here clears it. AppConfig.ratingShown limits the rating prompt to once per
        // process.
        public void disconnect() {
            try {
                HomeActivity.this.setStatusText(HomeActivity.this.getString(R.string.tap_to_connect));

                ProxyController.getInstance().onDisconnect(HomeActivity.this, connectedHost, connected);

                if (!AppConfig.ratingShown) {
                    AppConfig.ratingShown = true;
                    new RatingPrompt().show(HomeActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        // A watched reward video adds reward time through TimeManager, sets the remaining time to
        // the config's reward time and refreshes the label.
        public void onVideoWatched() {
            Analytics.getInstance().logEvent(HomeActivity.this, "watch_video_success");
            TimeManager.getInstance().addRewardTime(HomeActivity.this);
            TimeManager.getInstance().setRemainingTime(ApiManager.getInstance().getConfig(HomeActivity.this).getRewardTime());
            HomeActivity.this.userFreeTimeText.setText(TimeManager.getInstance().getRemainingText(HomeActivity.this));
        }

        // Ignored once when the user comes back from one of the app's own pages, consuming the
        // flag. Otherwise it acts only during an attempt: flags cleared, shouldRefresh false so
        // the next refresh keeps tap-to-connect, animation stopped, and selectedServer dropped in
        // automatic mode.
        public void onPermissionDenied() {
            try {

                if (fromInternalPage) {
                    fromInternalPage = false;
                    return;
                }
                if (connecting) {
                    connecting = false;
                    connected = false;
                    shouldRefresh = false;

                    setStatusText(getString(R.string.tap_to_connect));
                    ConnectManager.getInstance().hideView(connectAnimView);
                    Analytics.getInstance().logEvent(HomeActivity.this, "VpnPermissionNotGranted");
                    if (getString(R.string.smart_connect).equals(selectedServerName)) {
                        selectedServer = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        // Ends the attempt. connectedHost and lastHost take serverHost, so a matching pendingHost
        // later causes no disconnect; the one-shot selection flags are cleared; the screen shows
        // connected; and the connection is reported with uiHandler, the start time and the host.
        public void onConnected() {
            try {
                connectedHost = serverHost;
                lastHost = serverHost;

                if (ServerSelection.getInstance().smartSelected) {
                    ServerSelection.getInstance().smartSelected = false;
                }

                if (ServerSelection.getInstance().manualSelected) {
                    ServerSelection.getInstance().manualSelected = false;
                }

                Bootstrapper.getInstance().onConnected(HomeActivity.this);

                connecting = false;
                connected = true;

                setStatusText(getString(R.string.connected));
                ConnectManager.getInstance().hideView(connectAnimView);
                setConnectIcon(true);
                ConnectManager.getInstance().setSelectedServer(selectedServer);

                ConnectManager.getInstance().reportConnect(HomeActivity.this.uiHandler, connectStartTime, connectedHost);
                // Without code 100 the countdown restarts: any old timer is cancelled before
                // startTimer makes a new one, so this path does not leave two running.
                if (ApiManager.getInstance().getLastCode() != 100) {
                    try {
                        if (timer != null) {
                            timer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forwards resume to VpnController, then refreshes the screen and the ad. Without code 100 the
     * native ad container is hidden and AdManager is asked to show an ad in it; with 100 the ad is
     * destroyed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            VpnController.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared only after VpnController.onResume. Any listener call made while that runs
        // still sees the flag set by the page just left.
        fromInternalPage = false;
        try {
            refreshConnectionState();

            if (ApiManager.getInstance().getLastCode() != 100) {
                nativeAdContainer.setVisibility(View.GONE);

                Logger.info("logger: showAd + showNativeAd");
                AdManager.getInstance().showNativeAd(this, 5, nativeAdContainer);
            } else {
                NativeAdLoader.getInstance().destroy(nativeAdContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per instance, so a new HomeActivity can show the remove-VIP page again.
     */
    private boolean removeVipShown = false;

    // Posts a once-per-second tick to the handler to count down the free time
    public void startTimer() {
        // The static field is replaced without cancelling the old Timer; onConnected cancels it
        // before calling this.
        timer = new Timer();
        TimerTask tt = new TimerTask() {
            public void run() {
                // The Timer thread must not touch views, so each tick is posted as message 4 to
                // uiHandler, reusing a pooled Message.
                Message message = Message.obtain();
                message.what = 4;
                uiHandler.sendMessage(message);
            }
        };
        // No initial delay, so the first tick lands at once, then every 1000 ms. Timer.schedule is
        // fixed-delay, so a late tick pushes back the ones after it.
        timer.schedule(tt, 0, 1000);
    }

}
