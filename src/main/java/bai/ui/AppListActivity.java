/*
 * Lets the user pick which installed apps go through the proxy and switch per-app proxying on or
 * off, persisting both through AppListManager. onCreate logs an analytics event, then loadAppState
 * reads the apps and saved choices, initViews sizes the layout and binds the full list, and
 * setListeners wires search, back, the on/off row and item taps. That order matters: initViews
 * picks the switch image from proxyEnabled, and the listeners use views that initViews finds.
 * Choices are saved on each change, and the proxy configuration is sent when the activity is
 * destroyed.
 */
package bai.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.adapter.AppListAdapter;
import app.analytics.Analytics;
import app.callback.ActionCallback;
import app.model.AppInfo;
import app.util.DrawableCache;
import app.vpn.AppListManager;
import bai.ui.dialog.ConfirmDialog;

import java.util.ArrayList;

public class AppListActivity extends BaseActivity {

    private RelativeLayout backLayout ;

    /**
     * All apps from AppListManager, with selected flags applied in loadAppState. It backs the
     * adapter until a search runs.
     */
    private ArrayList<AppInfo> apps = null ;

    /**
     * Null until the search text first changes. From then on, list taps index into this list
     * instead of apps, even if the search text is cleared again.
     */
    private ArrayList<AppInfo> filteredApps = null ;

    private ImageView proxySwitch = null ;

    /**
     * A new adapter replaces this on every search keystroke, so it always matches the list the
     * item click handler reads from.
     */
    private AppListAdapter adapter = null ;

    /**
     * Whether per-app proxying is on. It drives the switch image and is saved with saveTurnState
     * on each change.
     */
    private boolean proxyEnabled = false ;

    private RelativeLayout proxyLayout = null ;

    private ListView listView ;

    private EditText searchEdit = null ;

    /**
     * On first open, every app is marked selected and saved, the turn state is saved as on, and a
     * ConfirmDialog is shown whose buttons do nothing. After that, the saved turn state and
     * selected package names are applied. Selection is matched by package name, so a saved name
     * with no matching app is skipped, and flags are only set here, never cleared.
     */
    private void loadAppState(){
        apps = AppListManager.getInstance().getAllApps();
        if(AppListManager.getInstance().isFirstOpen(this)){
            AppListManager.getInstance().saveTurnState(this,true);
            for(AppInfo app:apps){
                app.setSelected(true);
            }
            AppListManager.getInstance().saveSelectedApps(this, apps);
            ConfirmDialog confirmDialog = new ConfirmDialog(this, 15,
                    new ActionCallback() {
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onConfirm() {
                        }
                    });
            confirmDialog.show();
        }
        proxyEnabled = AppListManager.getInstance().isTurnOn(this);
        ArrayList<String> selectedApps = AppListManager.getInstance()
                .loadSelectedApps(this);
        // Compares each saved name with each app, so 5 saved names and 100 apps make 500
        // comparisons.
        for(String selectedApp:selectedApps){
            for(AppInfo app:apps){
                if(app.getPackageName().equals(selectedApp)){
                    app.setSelected(true);
                }
            }
        }
    }

    private void initViews(){
        setContentView(R.layout.activity_app_list);
        RelativeLayout layout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams layoutLP =
                new LinearLayout.LayoutParams(matchParent, wrapSize);
        // The 10 px added to the status bar height leaves a gap, because BaseActivity makes the
        // window draw beneath the status bar.
        layoutLP.setMargins(0,getStatusBarHeight()+10,0,0);
        layout.setLayoutParams(layoutLP);
        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams
                (scaleWidth(30),scaleWidth(30));
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.setMargins(getWidthPercent(5),getHeightPercent(1),0,0);
        backLayout.setLayoutParams(rl);
        LinearLayout listBg = findViewById(R.id.app_list_layout_bg);
        LinearLayout.LayoutParams bglp =
                new LinearLayout.LayoutParams(matchParent, wrapSize);
        bglp.setMargins(screenWidth*23/375,screenWidth*14/375,
                screenWidth*23/375,screenWidth*13/375);
        listBg.setLayoutParams(bglp);
        ImageView iv = findViewById(R.id.back_listview);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams
                (screenWidth*16/375,screenWidth*27/375);
        p2.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(p2);
        Drawable drawable2 = DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png");
        iv.setImageDrawable(drawable2);
        TextView tv = findViewById(R.id.title);
        RelativeLayout.LayoutParams titleRl = new RelativeLayout.LayoutParams(getWidthPercent(60),getHeightPercent(6));
        titleRl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleRl.addRule(RelativeLayout.CENTER_VERTICAL);
        tv.setLayoutParams(titleRl);
        tv.setTextSize(20);
        tv.setTextColor(0xff1b3a59);
        tv.setGravity(Gravity.CENTER);
        proxyLayout = findViewById(R.id.app_list_proxy_layout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(matchParent, wrapSize);
        lp.setMargins(screenWidth*0/375,0,screenWidth*10/375,0);
        proxyLayout.setLayoutParams(lp);
        TextView proxyTv = findViewById(R.id.app_list_proxy_tv);
        proxyTv.setTextColor(0xff4b607b);
        proxyTv.setTextSize(18);
        proxyTv.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams
                (wrapSize, wrapSize);
        p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p3.addRule(RelativeLayout.CENTER_VERTICAL);
        proxyTv.setLayoutParams(p3);
        proxySwitch = findViewById(R.id.app_list_proxy);
        // The switch is 39 by 20 in the 375 by 667 design grid, scaled on each axis separately, so
        // its aspect ratio follows the screen's.
        RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(screenWidth*39/375,
                screenHeight*20/667);
        sp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        proxySwitch.setLayoutParams(sp);
        // The right image shows here only if loadAppState has already loaded proxyEnabled.
        if(proxyEnabled){
            Drawable dw = DrawableCache.getInstance().loadDrawable(this, "assets/res/app_drawable/app_list_turn_on.png");
            proxySwitch.setImageDrawable(dw);
        }else{
            Drawable dw = DrawableCache.getInstance().loadDrawable(this, "assets/res/app_drawable/app_list_turn_off.png");
            proxySwitch.setImageDrawable(dw);
        }
        LinearLayout layout2 = findViewById(R.id.app_list_search_layout);
        LinearLayout.LayoutParams layoutLP2 =
                new LinearLayout.LayoutParams(matchParent, wrapSize);
        layoutLP2.setMargins(screenWidth*0/375,screenHeight*10/667,
                screenWidth*10/375,screenHeight*5/667);

        layout2.setBackgroundResource(R.drawable.app_list_search_bg);
        applyLayoutParams(layout2, layoutLP2);
        searchEdit = findViewById(R.id.app_list_search);
        searchEdit.setPadding(scaleWidth(8),0,0,0);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(matchParent,scaleHeight(34));
       searchEdit.setTextColor(Color.BLACK);
        Drawable searchDrawable = DrawableCache.getInstance().loadDrawable
                (this,"assets/res/app_drawable/app_list_search.png");
        // setCompoundDrawables draws using the drawable's own bounds, so they are set first. On a
        // 1080 px wide screen the icon is 1080*19/375 = 54 px square.
        searchDrawable.setBounds(0,0,screenWidth*19/375,screenWidth*19/375);
        searchEdit.setCompoundDrawables(searchDrawable, null, null, null);
        applyLayoutParams(searchEdit,lp2);
        listView = findViewById(R.id.app_list);
        // With a null or empty app list no adapter is set here; the search listener can still
        // install one later.
        if(apps != null && apps.size() > 0){
            adapter = new AppListAdapter(this,apps);
            listView.setAdapter(adapter);
        }
    }

    private void setListeners(){
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change reruns filterApps on the whole current text and installs a fresh
                // adapter over the result, which item taps then use. Exceptions and errors are
                // printed and swallowed.
                try {
                    String searchKey = s.toString();
                    filteredApps = AppListManager.getInstance().filterApps(searchKey);
                    adapter = new AppListAdapter(AppListActivity.this,filteredApps);
                    listView.setAdapter(adapter);
                }catch (Exception e){
                    e.printStackTrace();
                } catch (Error e){
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppListActivity.this.finish();
            }
        });
        // Turning off takes effect at once. Turning on asks first through a ConfirmDialog, and
        // either answer sets the flag, image and saved state together, so cancelling leaves it
        // off.
        proxyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(proxyEnabled){
                        proxyEnabled = false ;
                        Drawable dw = DrawableCache.getInstance().loadDrawable(AppListActivity.this, "assets/res/app_drawable/app_list_turn_off.png");
                        proxySwitch.setImageDrawable(dw);
                        AppListManager.getInstance().saveTurnState(AppListActivity.this,proxyEnabled);
                    }else{
                        ConfirmDialog confirmDialog = new ConfirmDialog(AppListActivity.this, 12,
                                new ActionCallback() {
                                    @Override
                                    public void onCancel() {
                                        proxyEnabled = false ;
                                        Drawable dw = DrawableCache.getInstance().loadDrawable(AppListActivity.this, "assets/res/app_drawable/app_list_turn_off.png");
                                        proxySwitch.setImageDrawable(dw);
                                        AppListManager.getInstance().saveTurnState(AppListActivity.this,proxyEnabled);
                                    }
                                    @Override
                                    public void onConfirm() {
                                        proxyEnabled = true ;
                                        Drawable dw = DrawableCache.getInstance().loadDrawable(AppListActivity.this, "assets/res/app_drawable/app_list_turn_on.png");
                                        proxySwitch.setImageDrawable(dw);
                                        AppListManager.getInstance().saveTurnState(AppListActivity.this,proxyEnabled);
                                    }
                                });
                        confirmDialog.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                } catch (Error e){
                    e.printStackTrace();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    if(filteredApps == null){
                        final AppInfo info = apps.get(position);
                        if(!info.isSelected()){
                            info.setSelected(true);
                        }else{
                            info.setSelected(false);
                        }
                        // The whole apps list is saved after each tap, not only the changed entry.
                        AppListManager.getInstance().
                                saveSelectedApps(AppListActivity.this,apps);
                        AppListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clicks arrive on the UI thread, so runOnUiThread runs this at
                                // once, and the notify redraws the row's new state.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }else{
                        final AppInfo info = filteredApps.get(position);
                        if(!info.isSelected()){
                            info.setSelected(true);
                        }else{
                            info.setSelected(false);
                        }
                        AppListManager.getInstance().
                                saveSelectedApps(AppListActivity.this,filteredApps);
                        AppListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                } catch (Error e){
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while loading or building the screen prints the trace and closes the
        // activity instead of showing a half-built list.
        try {
            Analytics.getInstance().logEvent(this, "enter_app_list_page");
            loadAppState();
            initViews();
            setListeners();
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }catch (Error e){
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Selections and the turn state are saved as they change. sendProxyConfig runs once, when
        // the screen is destroyed, rather than on each tap.
        AppListManager.getInstance().sendProxyConfig(this);
    }
}
