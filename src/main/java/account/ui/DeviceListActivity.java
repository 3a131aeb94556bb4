/*
 * Shows the devices stored on AppConfig.currentAccount in a ListView. onCreate lays out the screen
 * and, in initDeviceList, either attaches an adapter over the account's device list or stores a
 * one-item list describing this phone when that list is null or empty. onResume then reads the
 * same shared list again, so after the placeholder is stored the first resume finds one entry and
 * shows it. The back button only finishes the activity.
 */
package account.ui;

import account.ui.device.DeviceAdapter;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bai.ui.BaseActivity;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.AppConfig;
import app.util.DrawableCache;
import app.model.DeviceInfo;

import java.util.ArrayList;

/**
 * Lists the devices held in AppConfig.currentAccount. The adapter is rebuilt on every resume.
 */
public class DeviceListActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private ListView deviceListView;

    private DeviceAdapter deviceAdapter = null;

    private void initView() {

        setContentView(R.layout.device_list);

        RelativeLayout list_layout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        list_layout.setLayoutParams(layoutParams);

        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.setMargins(getWidthPercent(5), getHeightPercent(1), 0, 0);
        backLayout.setLayoutParams(layoutParams1);
        ImageView back_listView = findViewById(R.id.back_listview);
        // Uses the same 16:27 proportion as the other account screens, so a 375-pixel-wide screen
        // gives 16 by 27 pixels.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(screenWidth * 16 / 375, screenWidth * 27 / 375);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        back_listView.setLayoutParams(layoutParams2);
        back_listView.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png"));
    }

    private void initDeviceList() {
        LinearLayout device_desc_layout = findView(R.id.device_desc_layout);
        device_desc_layout.setBackgroundColor(0xFF3AAEFF);
        TextView device_desc_content = findView(R.id.device_desc_content);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        // All four margins come from scaleWidth, so the 36 side insets and 20 top and bottom
        // insets keep their proportion to each other.
        layoutParams1.setMargins(scaleWidth(36), scaleWidth(20), scaleWidth(36), scaleWidth(20));
        device_desc_content.setText(getString(R.string.device_list_desc));
        applyLayoutParams(device_desc_content, layoutParams1);
        device_desc_content.setTextColor(Color.WHITE);
        device_desc_content.setTextSize(12);
        deviceListView = findViewById(R.id.device_list);
        // Checks null before size, so a missing list falls to the else branch instead of throwing.
        if (AppConfig.currentAccount.getDeviceManagers() != null && AppConfig.currentAccount.getDeviceManagers().size() > 0) {
            deviceAdapter = new DeviceAdapter(this, AppConfig.currentAccount.getDeviceManagers());
            deviceListView.setAdapter(deviceAdapter);
        } else {
            ArrayList<DeviceInfo> list = new ArrayList<>();
            DeviceInfo info = new DeviceInfo();
            // The placeholder names this phone by Build.MODEL with an empty device number, and it
            // is saved on the shared account object, not only shown here. No adapter is set in
            // this branch; the entry appears when onResume runs next.
            info.deviceName = android.os.Build.MODEL;
            info.deviceNumber = "";
            list.add(info);
            AppConfig.currentAccount.setDeviceManagers(list);
        }
    }


    private void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initDeviceList();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start, so it sees either the original list or the one-item
        // placeholder. On later resumes it picks up whatever the shared account holds at that
        // time.
        if (AppConfig.currentAccount.getDeviceManagers() != null && AppConfig.currentAccount.getDeviceManagers().size() > 0) {
            deviceAdapter = new DeviceAdapter(this, AppConfig.currentAccount.getDeviceManagers());
            deviceListView.setAdapter(deviceAdapter);
        } else {
            // A null or empty list at resume hides the ListView entirely, so it takes no layout
            // space.
            deviceListView.setVisibility(View.GONE);
        }
    }

}
