/*
 * Runs a confirm-and-remove flow for one device. onCreate initialises Bootstrapper, builds the
 * views, then attaches listeners, and closes the screen if any of these throws. Tapping disconnect
 * shows a loading dialog and calls AccountManager.removeDevice with the id and number from
 * AppConfig.deviceInfo. On success it drops that entry from the current account's device list,
 * finishes, and re-runs ConnectManager.initApp. On failure it shows the server message and leaves
 * the screen open.
 */
package account.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bai.ui.BaseActivity;
import bai.ui.dialog.LoadingDialog;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import user.manager.AccountManager;

import app.callback.ResultCallback;
import app.util.AppHelper;
import app.util.DrawableCache;
import app.vpn.Bootstrapper;
import app.vpn.ConnectManager;

import app.AppConfig;
import app.Logger;

/**
 * Popup-style screen built in code: a translucent window, a centred card with an image and a
 * description, a disconnect button, and a close button at the card's top right. Disconnect asks
 * the server to remove AppConfig.deviceInfo.
 */
public class RemoveDeviceActivity extends BaseActivity {
    /**
     * Kept as fields because buildLayout creates these views and setListeners attaches their
     * handlers later.
     */
    private ImageView closeButton = null;
    private RelativeLayout disconnectButtonLayout = null;
    private TextView disconnectText = null;

    /**
     * The card and the close button both sit in containerLayout, a RelativeLayout, so the close
     * icon overlaps the card's top right corner. Views are only joined into a tree at the end, and
     * the root then becomes the content view.
     */
    public void buildLayout() {
        getWindow().setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/self_translate.png"));

        RelativeLayout rootLayout = new RelativeLayout(this);

        RelativeLayout containerLayout = new RelativeLayout(this);

        // The card is 290 scaled units wide and takes its height from its contents; rootLayout
        // centres it on screen.
        RelativeLayout.LayoutParams cllp = new RelativeLayout.LayoutParams(scaleWidth(290), wrapSize);
        cllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.setLayoutParams(cllp);

        LinearLayout detailLayout = new LinearLayout(this);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams detaillp = new RelativeLayout.LayoutParams(scaleWidth(290), wrapSize);
        detaillp.addRule(RelativeLayout.CENTER_IN_PARENT);
        detailLayout.setBackgroundResource(R.drawable.charge_layout_bg);
        detailLayout.setLayoutParams(detaillp);

        // 移除设备图片
        ImageView img = new ImageView(this);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(scaleWidth(93), scaleHeight(137));
        // The image is positioned by a 100-unit left margin, not by gravity; a wider image would
        // need this margin changed to stay centred.
        llp1.setMargins(scaleWidth(100), scaleHeight(43), 0, 0);
        img.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/remove_device.png"));
        applyLayoutParams(img, llp1);

        // 详细提示
        final TextView descText = new TextView(this);
        descText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        llp2.gravity = Gravity.CENTER_HORIZONTAL;
        llp2.setMargins(0, scaleHeight(28), 0, 0);
        descText.setTextColor(0xFF47578A);
        descText.setTextSize(12);
        applyLayoutParams(descText, llp2);
        descText.setText(getString(R.string.stop_the_vip_service));

        disconnectButtonLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        llp3.setMargins(0, scaleHeight(25), 0,scaleHeight(20));
        llp3.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(disconnectButtonLayout, llp3);
        disconnectButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);

        // disconnect按钮
        disconnectText = new TextView(this);
        RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        btnlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        disconnectText.setText(getString(R.string.disconnect_button));
        disconnectText.setTextColor(Color.WHITE);
        disconnectText.getPaint().setFakeBoldText(true);
        disconnectText.setTextSize(15);
        applyLayoutParams(disconnectText, btnlp);

        // 关闭按钮
        closeButton = new ImageView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaleWidth(35), scaleHeight(44));
        // The right margin keeps the close icon inside the card's rounded edge rather than flush
        // with it.
        lp.setMargins(0, 0, scaleWidth(25), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(lp);
        closeButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/review_drawable/review_close.png"));

        detailLayout.addView(img);
        detailLayout.addView(descText);
        disconnectButtonLayout.addView(disconnectText);
        detailLayout.addView(disconnectButtonLayout);
        containerLayout.addView(detailLayout);
        containerLayout.addView(closeButton);
        rootLayout.addView(containerLayout);
        setContentView(rootLayout);
    }

    /**
     * Must run after buildLayout. Otherwise the view fields are still null and the calls throw,
     * which onCreate catches and handles by finishing.
     */
    public void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        disconnectButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until either callback dismisses it.
                final LoadingDialog dialog = new LoadingDialog(RemoveDeviceActivity.this, getString(R.string.loading));
                dialog.show();

                // Relies on AppConfig.deviceInfo being set before this screen opens.
                AccountManager.getInstance().removeDevice(RemoveDeviceActivity.this,
                        AppConfig.deviceInfo.deviceId,
                        AppConfig.deviceInfo.deviceNumber,
                        new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                dialog.dismiss();
                                // The local device list changes only after the server confirms.
                                // The entry is removed by matching the deviceInfo object.
                                AppConfig.currentAccount.getDeviceManagers().remove(AppConfig.deviceInfo);
                                finish();
                                // Runs after finish() has been requested, so connection setup
                                // restarts against the updated device list while the screen
                                // closes.
                                ConnectManager.getInstance().initApp();
                            }

                            @Override
                            public void onFailure(final String message) {
                                dialog.dismiss();
                                // The message is posted to the UI thread because the callback may
                                // arrive on another thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.showMessageDialog(RemoveDeviceActivity.this, message);
                                    }
                                });
                            }
                        }
                );
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An Exception is logged through Logger and an Error is printed. In both cases the screen
        // closes instead of showing a half-built layout.
        try {
            Bootstrapper.getInstance().init(this);

            buildLayout();
            setListeners();
        } catch (Exception ex) {
            Logger.error(ex);
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }
}
