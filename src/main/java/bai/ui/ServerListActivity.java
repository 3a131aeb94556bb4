/*
 * Shows the server picker: a free tab and a VIP tab, a smart-connect row, and a button that
 * re-pings the servers. onCreate builds the views, loads both lists from ServerSelection, and only
 * then binds the click listeners. Picking a free row, picking a VIP row while ApiManager's last
 * code is 100, or tapping smart connect writes HomeActivity.pendingHost, updates ServerSelection
 * and closes the page; other VIP picks open SupperActivity. A ping refresh runs as a timed chain
 * on messageHandler: a progress dialog, a 1500 ms wait, the ping, then an 8000 ms wait before the
 * lists are reloaded. The page shares AppConfig.refreshServers, AppConfig.pingRunning and
 * HomeActivity's static fields with the rest of the app.
 */
package bai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bai.ui.dialog.ConfirmDialog;
import bai.ui.dialog.PingProgressDialog;
import bai.ui.home.HomeActivity;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.AppConfig;
import app.adapter.ServerAdapter;
import app.ads.AdManager;
import app.analytics.Analytics;
import app.callback.ActionCallback;
import app.config.ApiEndpoints;
import bai.ui.dialog.LoadingDialog;
import app.vpn.ApiManager;
import app.vpn.ConnectManager;
import app.vpn.DeviceUtils;
import app.vpn.EventTracker;
import app.vpn.ServerSelection;
import app.vpn.ServerRepository;
import app.model.ServerInfo;
import app.util.AppHelper;
import app.util.DrawableCache;
import vpn.VpnController;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists free and VIP servers. A pick is stored in HomeActivity.pendingHost and
 * ServerSelection, and then the page closes.
 */
public class ServerListActivity extends BaseActivity {
    /**
     * Message codes handled by messageHandler. START and STOP form the ping chain; RELOAD reruns
     * initData.
     */
    private static final int MSG_START_PING = 10001;
    private static final int MSG_STOP_PING = 10002;
    private static final int MSG_RELOAD_SERVERS = 10003;
    private RelativeLayout backLayout;
    private ImageView refreshPingView;

    private LoadingDialog progressDialog;

    /**
     * The two tab headers. switchTab swaps the highlighted background between them.
     */
    private RelativeLayout leftTab = null;
    private RelativeLayout rightTab = null;
    /**
     * Created anew on each ping refresh. It stays non-null after dismissal, so onDestroy may
     * dismiss one that is already closed.
     */
    private PingProgressDialog loadingDialog = null;

    private TextView freeText;
    private TextView vipText;

    /**
     * freeList sits inside freeListScroll. vipListAlt is made visible once in initViews and never
     * hidden, while vipList is shown or hidden by switchTab; both VIP lists share vipAdapter.
     */
    private ListView freeList;
    private ListView vipListAlt;
    private RelativeLayout fastServers = null;
    private ImageView fastServerImage = null;
    private ScrollView freeListScroll = null;
    /**
     * Set only by a free pick or a granted VIP pick; onDestroy reads it to decide whether
     * pendingHost is kept.
     */
    boolean serverSelected = false;

    /**
     * Full lists from the last loadServers call. Click positions always index these, even when the
     * free adapter holds only a prefix.
     */
    private ArrayList<ServerInfo> freeServers;
    private ArrayList<ServerInfo> vipServers;
    private ServerAdapter freeAdapter;
    private ServerAdapter vipAdapter;
    private ListView vipList;
    /**
     * False shows only the first four free servers; the switch row toggles it and loadServers
     * honours it.
     */
    private  boolean freeExpanded = false;
    private RelativeLayout switchLayout = null;
    private ImageView switchImage = null;

    /**
     * All setup runs inside one try; any Exception or Error is printed and the page finishes
     * instead of showing a half-built list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Kept false while the page is open; onDestroy sets it back to true.
            AppConfig.refreshServers = false;
            Analytics.getInstance().logEvent(this, "enter_server_list_page");
            EventTracker.getInstance().track(this, "server");
            initViews();
            initData();
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        } catch (Error ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A ping refresh still queued ends with the page, and so does its dialog.
        messageHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Leaving without a free or VIP pick resets HomeActivity.pendingHost to the empty
        // string.
        if (!serverSelected) {
            HomeActivity.pendingHost = "";
        }

        // Raised on every exit, whatever was picked.
        AppConfig.refreshServers = true;

        // Logged on every destroy, not only when the back button was used.
        Analytics.getInstance().logEvent(this, "server_list_click_back");
        EventTracker.getInstance().track(this, "home");
    }

    /**
     * Always re-reads both lists from ServerSelection, but the adapters are rebuilt only when
     * isRefreshPing is true.
     */
    private void loadServers(Boolean isRefreshPing) {
        ServerSelection.getInstance().loadServers(this);
        freeServers = ServerSelection.getInstance().getFreeServers();
        vipServers = ServerSelection.getInstance().getVipServers();
        // With the zh-CN language tag, both lists are narrowed by filterForChina before any
        // adapter sees them.
        if ("zh-CN".equals(AppHelper.getLanguageTag(this))) {
            freeServers = ServerSelection.getInstance().filterForChina(freeServers);
            vipServers = ServerSelection.getInstance().filterForChina(vipServers);
        }
        if (isRefreshPing) {
            // Cleared again here, since the ping button sets it to true before a refresh.
            AppConfig.refreshServers = false;
            // When called from messageHandler this is already the main thread, so runOnUiThread
            // runs the block at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if(freeExpanded){
                            freeAdapter = new ServerAdapter(ServerListActivity.this, freeServers);
                            freeList.setAdapter(freeAdapter);
                        }else{
                            // 未展开时只显示前4条免费线路
                            try{
                                // A null or short list goes to the adapter as is; from 4 up it is
                                // cut to indices 0 to 3. A list of 7 shows 4 rows, a list of 3
                                // shows all 3.
                                if(freeServers == null || freeServers.size() < 4){
                                    freeAdapter = new ServerAdapter(ServerListActivity.this, freeServers);
                                    freeList.setAdapter(freeAdapter);
                                }else{
                                    // Keeping a prefix means collapsed row n is still
                                    // freeServers.get(n), which the free click handler relies on.
                                    ArrayList<ServerInfo> servers = new ArrayList<>();
                                    servers.add(freeServers.get(0));
                                    servers.add(freeServers.get(1));
                                    servers.add(freeServers.get(2));
                                    servers.add(freeServers.get(3));
                                    freeAdapter = new ServerAdapter(ServerListActivity.this, servers);
                                    freeList.setAdapter(freeAdapter);
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        // One adapter feeds both VIP lists, so their rows and positions always
                        // match vipServers.
                        vipAdapter = new ServerAdapter(ServerListActivity.this, vipServers);
                        vipList.setAdapter(vipAdapter);
                        vipListAlt.setAdapter(vipAdapter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        finish();
                    } catch (Error ex) {
                        ex.printStackTrace();
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Sizes are set in code, mostly as fractions of a 375-unit-wide design scaled by screenWidth
     * or by scaleWidth and scaleHeight.
     */
    private void initViews() {
        setContentView(R.layout.app_server_list);

        RelativeLayout layoutView = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the header below the status bar, plus 10 px.
        params.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        layoutView.setLayoutParams(params);

        // 返回按钮控制
        backLayout = findViewById(R.id.back_listview_layout);

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(scaleWidth(30),scaleWidth(30));
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Multiplying before dividing keeps integer precision: with screenWidth 1080, 1080*17/375
        // = 48 px, while 17/375 evaluated first would be 0.
        backParams.setMargins(screenWidth *17/375,0,0,0);
        backLayout.setLayoutParams(backParams);
        ImageView backImage = findViewById(R.id.back_listview);
        RelativeLayout.LayoutParams backImageParams = new RelativeLayout.LayoutParams(screenWidth *16/375,screenWidth *27/375);
        backImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backImage.setLayoutParams(backImageParams);
        backImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png"));

        // 刷新ping值按钮控制
        refreshPingView = findViewById(R.id.start_ping);
        RelativeLayout.LayoutParams pingParams = new RelativeLayout.LayoutParams(getWidthPercent(8),getHeightPercent(8));
        pingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        pingParams.setMargins(0,0,getWidthPercent(5),0);
        refreshPingView.setLayoutParams(pingParams);
        refreshPingView.setImageDrawable(DrawableCache.getInstance().loadDrawable(this,"assets/res/server_drawable/refresh_ping.png"));

        // 标题样式控制
        TextView title = findViewById(R.id.title);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(getWidthPercent(60),getHeightPercent(6));
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(titleParams);
        title.setTextSize(20);
        title.setTextColor(0xff1b3a59);
        title.setGravity(Gravity.CENTER);

        // 标题选项卡样式控制
        LinearLayout serverTitleLayout = findView(R.id.server_title);
        RelativeLayout.LayoutParams serverTitleParams = new RelativeLayout.LayoutParams(scaleWidth(332), scaleHeight(48));
        serverTitleParams.setMargins(0,scaleHeight(5),0,0);
        serverTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        serverTitleLayout.setBackgroundResource(R.drawable.faq_top_button_selector);
        applyLayoutParams(serverTitleLayout, serverTitleParams);

        // 免费线路选项卡控制
        leftTab = findViewById(R.id.rl_left);
        LinearLayout.LayoutParams leftTabParams = new LinearLayout.LayoutParams(scaleWidth(161), scaleHeight(41));
        leftTabParams.setMargins(scaleWidth(5),0,0,0);
        leftTab.setLayoutParams(leftTabParams);

        freeText = findViewById(R.id.server_list_free_text);
        freeText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams freeTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        freeTextParams.setMargins(screenWidth *5/375, 0, 0, 0);
        freeText.setLayoutParams(freeTextParams);

        // VIP线路选项卡控制
        rightTab = findViewById(R.id.rl_right);
        LinearLayout.LayoutParams vipTabParams = new LinearLayout.LayoutParams(scaleWidth(161), scaleHeight(41));
        vipTabParams.setMargins(0,0,scaleWidth(5),0);
        rightTab.setLayoutParams(vipTabParams);

        vipText = findViewById(R.id.server_list_vip_text);
        vipText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams vipTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        vipTextParams.setMargins(screenWidth *5/375, 0, 0, 0);
        vipText.setLayoutParams(vipTextParams);

        // 免费线路列表控制
        freeList = findViewById(R.id.free_list);
        // Each list gets the full screen height. With screenWidth 1080 the width is 1080*330/375 =
        // 950 px.
        LinearLayout.LayoutParams freeListParams = new LinearLayout.LayoutParams(screenWidth *330/375, screenHeight);
        freeListParams.setMargins(0, scaleHeight(10), 0,0);
        freeListParams.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(freeList, freeListParams);

        // VIP线路列表控制
        vipList = findViewById(R.id.vip_list);
        LinearLayout.LayoutParams vipListParams = new LinearLayout.LayoutParams(screenWidth *330/375, screenHeight);
        vipListParams.setMargins(0, scaleHeight(10), 0,0);
        vipListParams.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(vipList, vipListParams);

        LinearLayout listLayoutBg = findViewById(R.id.list_layout_bg);
        LinearLayout.LayoutParams listLayoutBgParams = new LinearLayout.LayoutParams(screenWidth *351/375,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listLayoutBgParams.setMargins(0,0,0, screenWidth *14/375);
        applyLayoutParams(listLayoutBg, listLayoutBgParams);
        listLayoutBg.setBackgroundColor(0xffffffff);

        fastServers = findViewById(R.id.fast_servers);
        fastServers.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams fastServerParams = new LinearLayout.LayoutParams(screenWidth *330/375, screenWidth *50/375);
        fastServerParams.gravity = Gravity.CENTER_HORIZONTAL;
        fastServerParams.setMargins(0, scaleHeight(12) ,0,0);
        fastServers.setLayoutParams(fastServerParams);
        fastServers.setBackgroundResource(R.drawable.server_list_item);

        TextView fastServerText = findViewById(R.id.fast_server_text);
        fastServerText.setTextSize(16);
        ImageView fastIcon = findViewById(R.id.iv_fast);
        fastIcon.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/country_drawable/default_country.png"));
        fastServerImage = findViewById(R.id.fast_server_img);
        // Shows the selected or unselected marker from AppConfig.smartConnectSelected as read at
        // creation; it is not updated later on this page.
        if (AppConfig.smartConnectSelected) {
            fastServerImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/server_drawable/server_clicked.png"));
        } else {
            fastServerImage.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/server_drawable/server_not_clicked.png"));
        }

        switchLayout = findView(R.id.server_switch_layout);
        LinearLayout.LayoutParams switchLayoutParams = new LinearLayout.LayoutParams(screenWidth *330/375, scaleHeight(24));
        switchLayoutParams.setMargins(0, scaleHeight(15) ,0,scaleHeight(15));
        applyLayoutParams(switchLayout, switchLayoutParams);

        switchImage = findView(R.id.free_server_switch);
        RelativeLayout.LayoutParams switchImageParams = new RelativeLayout.LayoutParams(scaleWidth(123), scaleHeight(24));
        switchImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        applyLayoutParams(switchImage, switchImageParams);
        switchImage.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/server_drawable/show_server.png"));

        TextView line1 = findView(R.id.server_line_1);
        RelativeLayout.LayoutParams line1Params = new RelativeLayout.LayoutParams(scaleWidth(100), scaleHeight(2));
        line1Params.addRule(RelativeLayout.LEFT_OF, R.id.free_server_switch);
        line1Params.addRule(RelativeLayout.CENTER_VERTICAL);
        line1Params.setMargins(0,0,scaleWidth(15),0);
        applyLayoutParams(line1, line1Params);
        line1.setBackgroundColor(0xFFEAEBF0);

        TextView line2 = findView(R.id.server_line_2);
        RelativeLayout.LayoutParams line2Params = new RelativeLayout.LayoutParams(scaleWidth(100), scaleHeight(2));
        line2Params.addRule(RelativeLayout.RIGHT_OF, R.id.free_server_switch);
        line2Params.addRule(RelativeLayout.CENTER_VERTICAL);
        line2Params.setMargins(scaleWidth(15),0,0,0);
        applyLayoutParams(line2, line2Params);
        line2.setBackgroundColor(0xFFEAEBF0);

        // Same size and margins as vipList, and it takes the same adapter in loadServers.
        vipListAlt = findViewById(R.id.vip_list_1);
        LinearLayout.LayoutParams vipListAltParams = new LinearLayout.LayoutParams(screenWidth *330/375, screenHeight);
        vipListAltParams.setMargins(0, scaleHeight(10), 0,0);
        vipListAltParams.gravity = Gravity.CENTER_HORIZONTAL;
        vipListAlt.setVisibility(View.VISIBLE);
        applyLayoutParams(vipListAlt, vipListAltParams);

        // switchTab toggles this container, not freeList directly, so the whole free area hides on
        // the VIP tab.
        freeListScroll = findView(R.id.free_list_layout);
    }

    /**
     * Each call logs an analytics event and a tracker event, so initData's first switchTab(false)
     * is also counted as entering the free tab.
     */
    private void switchTab(boolean isVip) {
        if (isVip) {
            Analytics.getInstance().logEvent(this, "enter_vip_server_list_page");
            EventTracker.getInstance().track(this, "vip");
            rightTab.setBackgroundResource(R.drawable.server_item_bg);
            leftTab.setBackground(null);
            freeText.setTextColor(0xff3d4e84);
            vipText.setTextColor(0xff0079fc);
            vipList.setVisibility(View.VISIBLE);
            freeListScroll.setVisibility(View.GONE);
        } else {
            Analytics.getInstance().logEvent(this, "enter_free_server_list_page");
            EventTracker.getInstance().track(this, "free");
            leftTab.setBackgroundResource(R.drawable.server_item_bg);
            rightTab.setBackground(null);
            vipText.setTextColor(0xff3d4e84);
            freeText.setTextColor(0xff0079fc);
            vipList.setVisibility(View.GONE);
            freeListScroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs freeServers and vipServers to have been set by loadServers; handlers read those fields
     * when clicked, so a later reload is picked up.
     */
    private  void bindListeners(){
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(freeExpanded){
                    Analytics.getInstance().logEvent(ServerListActivity.this, "hidden_free_server");
                    freeExpanded = false;
                    // Scrolls back to the top on collapse, so the view does not stay scrolled past
                    // rows that are about to disappear.
                    freeListScroll.fullScroll(ScrollView.FOCUS_UP);
                    switchImage.setBackground(DrawableCache.getInstance().loadDrawable(ServerListActivity.this, "assets/res/server_drawable/show_server.png"));
                    try{
                        // Same prefix rule as loadServers. A null freeServers throws here and is
                        // only printed, which leaves the previous adapter in place.
                        if(freeServers.size() >= 4){
                            ArrayList<ServerInfo> servers = new ArrayList<>();
                            servers.add(freeServers.get(0));
                            servers.add(freeServers.get(1));
                            servers.add(freeServers.get(2));
                            servers.add(freeServers.get(3));
                            freeAdapter = new ServerAdapter(ServerListActivity.this, servers);
                            freeList.setAdapter(freeAdapter);
                        }else{
                            freeAdapter = new ServerAdapter(ServerListActivity.this, freeServers);
                            freeList.setAdapter(freeAdapter);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }else{
                    Analytics.getInstance().logEvent(ServerListActivity.this, "show_free_server");
                    // Expanding always rebuilds the adapter from the full freeServers list.
                    freeExpanded = true;
                    switchImage.setBackground(DrawableCache.getInstance().loadDrawable(ServerListActivity.this, "assets/res/server_drawable/hidden_server.png"));
                    freeAdapter = new ServerAdapter(ServerListActivity.this, freeServers);
                    freeList.setAdapter(freeAdapter);
                }
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // A free pick needs no check. It is stored, marked in ServerSelection, logged to the
        // click-router endpoint, and the page finishes.
        freeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    Analytics.getInstance().logEvent(ServerListActivity.this, "click_select_free_server_button");
                    serverSelected = true;
                    HomeActivity.pendingHost = freeServers.get(position).getHost();
                    // Selecting in one list and clearing the other leaves at most one marked
                    // server across the two lists.
                    ServerSelection.getInstance().selectServer(freeServers,position);
                    ServerSelection.getInstance().clearSelection(vipServers);
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("country_name", freeServers.get(position).getCountryName());
                    jsonObj.put("ip", freeServers.get(position).getIp());
                    jsonObj.put("click_vip_state", freeServers.get(position).getVipType());
                    ApiManager.getInstance().submitLog(ApiEndpoints.getInstance().getClickRouterUrl(), jsonObj,ServerListActivity.this);

                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error ex) {
                    ex.printStackTrace();
                    finish();
                }


            }
        });

        // Logs the click first, then reads ApiManager.getLastCode() right after submitLog to
        // decide whether the pick is allowed.
        vipListAlt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    Analytics.getInstance().logEvent(ServerListActivity.this, "click_select_vip_server_button");

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("country_name", vipServers.get(position).getCountryName());
                    jsonObj.put("ip", vipServers.get(position).getIp());
                    jsonObj.put("click_vip_state", vipServers.get(position).getVipType());

                    ApiManager.getInstance().submitLog(ApiEndpoints.getInstance().getClickRouterUrl(), jsonObj,ServerListActivity.this);

                    // With 100 the pick is handled like a free one, with the lists swapped. Any
                    // other code opens SupperActivity with page_from=server_list and this page
                    // stays open with nothing picked.
                    if(ApiManager.getInstance().getLastCode() == 100){
                        HomeActivity.pendingHost = vipServers.get(position).getHost();
                        serverSelected = true;
                        ServerSelection.getInstance().selectServer(vipServers,position);
                        ServerSelection.getInstance().clearSelection(freeServers);
                        finish();
                    }else{
                        Intent intent = new Intent(ServerListActivity.this, SupperActivity.class);
                        intent.putExtra("page_from", "server_list");
                        startActivity(intent);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Same flow as the vipListAlt handler, step for step; a change to one should be made to
        // both.
        vipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    Analytics.getInstance().logEvent(ServerListActivity.this, "click_select_vip_server_button");
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("country_name", vipServers.get(position).getCountryName());
                    jsonObj.put("ip", vipServers.get(position).getIp());
                    jsonObj.put("click_vip_state", vipServers.get(position).getVipType());

                    ApiManager.getInstance().submitLog(ApiEndpoints.getInstance().getClickRouterUrl(), jsonObj,ServerListActivity.this);

                    if(ApiManager.getInstance().getLastCode() == 100){
                        HomeActivity.pendingHost = vipServers.get(position).getHost();
                        serverSelected = true;
                        ServerSelection.getInstance().selectServer(vipServers,position);
                        ServerSelection.getInstance().clearSelection(freeServers);
                        finish();
                    }else{
                        Intent intent = new Intent(ServerListActivity.this, SupperActivity.class);
                        intent.putExtra("page_from", "server_list");
                        startActivity(intent);
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Three paths: with no network only a dialog is shown; while connected the user must
        // confirm a disconnect first; otherwise the ping chain starts at once.
        refreshPingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.getInstance().logEvent(ServerListActivity.this, "server_list_lick_ping");
                // The dialog's callbacks do nothing, and the early return means no ping is queued.
                if (!DeviceUtils.isNetworkAvailable(ServerListActivity.this)) {
                    final ConfirmDialog dialog = new ConfirmDialog(ServerListActivity.this, 8, new ActionCallback() {
                        public void onCancel() {
                        }

                        public void onConfirm() {
                        }
                    });
                    dialog.show();
                    return;
                }
                if (VpnController.isConnected()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(ServerListActivity.this, 1, new ActionCallback() {
                        public void onCancel() {
                        }

                        // Order matters: the tunnel is dropped and ConnectManager is told before
                        // the ping, and HomeActivity.timer is cancelled when present.
                        public void onConfirm() {
                            AppConfig.refreshServers = true;
                            VpnController.disconnect();
                            ConnectManager.getInstance().markDisconnected();
                            if (HomeActivity.timer != null) {
                                HomeActivity.timer.cancel();
                            }
                            loadingDialog = new PingProgressDialog(ServerListActivity.this);
                            loadingDialog.show();
                            // MSG_START_PING fires after 1500 ms; the dialog stays up until
                            // MSG_STOP_PING, 8000 ms later.
                            messageHandler.sendEmptyMessageDelayed(MSG_START_PING, 1500);
                        }
                    });
                    confirmDialog.show();
                } else {
                    // Same chain as the confirmed path, without a disconnect.
                    AppConfig.refreshServers = true;
                    loadingDialog = new PingProgressDialog(ServerListActivity.this);
                    loadingDialog.show();
                    messageHandler.sendEmptyMessageDelayed(MSG_START_PING, 1500);
                }
            }
        });

        fastServers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(ServerListActivity.this, "server_list_lick_smart_connect");
                // The literal "Smart Connect" is stored in place of a server host.
                HomeActivity.pendingHost = "Smart Connect";
                ServerSelection.getInstance().selectSmartConnect();
                finish();
            }
        });

        // Tab clicks only change visibility and colours; they do not reload any list.
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(false);
            }
        });

        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(true);
            }
        });
    }

    /**
     * loadServers must run before bindListeners, since the handlers read the lists it fills.
     * Calling it again through MSG_RELOAD_SERVERS rebinds every listener to new instances.
     */
    private void initData() {
        loadServers(true);
        switchTab(false);
        AdManager.getInstance().showAd(this, 4);
        bindListeners();
    }

    /**
     * Runs on the main looper, so every case may touch views. onDestroy clears its queue, which
     * stops the chain when the page closes.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_PING:
                    // Passes true to ServerRepository.startPing, then schedules the stop 8000 ms
                    // later; the results are read only when the stop message arrives.
                    ServerRepository.getInstance().startPing(ServerListActivity.this, true);
                    messageHandler.sendEmptyMessageDelayed(MSG_STOP_PING, 8000);
                    break;
                case MSG_STOP_PING:
                    // Uses the dialog created by the ping button; a STOP message only arrives
                    // after that button set loadingDialog.
                    loadingDialog.dismiss();
                    AppConfig.pingRunning = false;
                    // Rebuilds both adapters from fresh ServerSelection data, and the free list
                    // keeps its collapsed or expanded state from freeExpanded.
                    loadServers(Boolean.TRUE);
                    break;
                case MSG_RELOAD_SERVERS:
                    // Dismisses progressDialog and then reruns the whole initData sequence,
                    // including the ad and the listener binding.
                    progressDialog.dismiss();
                    initData();
                    break;
            }
        }
    };
}
