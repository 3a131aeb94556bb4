/*
 * Shows a card-style screen, built entirely in code, where the user renames the current device.
 * onCreate starts the Bootstrapper, builds the view tree, then binds listeners; if any of these
 * throws, the screen logs the failure and closes. The text field is pre-filled from
 * AppConfig.deviceInfo.deviceName. A successful changeDeviceName call writes the new name back
 * there before the screen finishes. The view fields are created by buildLayout and read by
 * bindListeners, so the two must run in that order.
 */
package account.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bai.ui.BaseActivity;
import bai.ui.dialog.LoadingDialog;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import user.manager.AccountManager;

import app.callback.ResultCallback;

import app.AppConfig;
import app.Logger;
import app.vpn.Bootstrapper;
import app.util.AppHelper;
import app.util.DrawableCache;

/**
 * Unlike layouts inflated from XML, every view here is created in buildLayout and attached by
 * setContentView at its end.
 */
public class SelectDeviceActivity extends BaseActivity {

    /**
     * The view fields below are null until buildLayout creates them, and bindListeners
     * dereferences each of them.
     */
    private ImageView closeButton = null;

    private RelativeLayout confirmButtonLayout = null;

    private EditText deviceNameInput = null;

    private TextView confirmText = null;

    private ImageView clearButton = null;

    public void buildLayout() {

        // Replaces the window background with an asset drawable, so the area around the centred
        // card shows that image instead of the theme background.
        getWindow().setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/self_translate.png"));

        RelativeLayout mainLayout = new RelativeLayout(this);

        // Holds both the card and the close button, so the button can be aligned to the top-right
        // of the same box the card is centred in.
        RelativeLayout centerLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(scaleWidth(290), wrapSize);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerLayout.setLayoutParams(centerParams);

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(scaleWidth(290), wrapSize);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setBackgroundResource(R.drawable.charge_layout_bg);
        contentLayout.setLayoutParams(contentParams);

        RelativeLayout deviceNameLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams deviceNameContainer = new LinearLayout.LayoutParams(scaleWidth(243), wrapContent);
        deviceNameContainer.gravity = Gravity.CENTER_HORIZONTAL;
        // The 80-unit top margin leaves space inside the card above the name row; the close
        // button, pinned to the top of centerLayout, overlaps that space.
        deviceNameContainer.setMargins(0, scaleHeight(80), 0, 0);
        applyLayoutParams(deviceNameLayout, deviceNameContainer);
        deviceNameLayout.setBackgroundResource(R.drawable.server_list_item);

        RelativeLayout.LayoutParams deviceNameParams = new RelativeLayout.LayoutParams(scaleWidth(160), wrapSize);
        deviceNameParams.setMargins(scaleHeight(10), 0, 0, 0);
        deviceNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        deviceNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        deviceNameInput = new EditText(this);
        deviceNameInput.setTextColor(0xFF333333);
        deviceNameInput.setTextSize(18);
        // Removing the EditText background drops its default underline, so only the row's
        // server_list_item background shows.
        deviceNameInput.setBackground(null);
        applyLayoutParams(deviceNameInput, deviceNameParams);
        // The field starts with the stored name, so confirming without edits resends that same
        // name.
        deviceNameInput.setText(AppConfig.deviceInfo.deviceName);

        clearButton = new ImageView(this);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(scaleWidth(21), scaleHeight(21));
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.setMargins(0, 0, scaleHeight(10), 0);
        clearButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/feedback_drawable/img_delete.png"));
        applyLayoutParams(clearButton, imageParams);

        confirmButtonLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams confirmItemContainer = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        confirmItemContainer.setMargins(0, scaleHeight(30), 0, scaleHeight(20));
        confirmItemContainer.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(confirmButtonLayout, confirmItemContainer);
        confirmButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);
        confirmText = new TextView(this);
        RelativeLayout.LayoutParams confirmTextParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        confirmTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        confirmText.setText(getString(R.string.confirm));
        confirmText.setTextColor(0xFFFFFFFF);
        confirmText.setTextSize(15);
        applyLayoutParams(confirmText, confirmTextParams);

        closeButton = new ImageView(this);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(scaleWidth(35), scaleHeight(44));
        closeButtonParams.setMargins(0, 0, scaleWidth(25), 0);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/review_drawable/review_close.png"));

        // Views are attached innermost first. In centerLayout the close button is added after the
        // card, so it is drawn on top of it.
        deviceNameLayout.addView(deviceNameInput);
        deviceNameLayout.addView(clearButton);
        confirmButtonLayout.addView(confirmText);

        contentLayout.addView(deviceNameLayout);
        contentLayout.addView(confirmButtonLayout);

        centerLayout.addView(contentLayout);
        centerLayout.addView(closeButton);

        mainLayout.addView(centerLayout);

        // The whole tree becomes the content view only here, after every child is attached.
        setContentView(mainLayout);
    }

    /**
     * Must run after buildLayout, because all four listened views are created there.
     */
    public void bindListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the text field; the stored device name is unchanged until a rename
                // succeeds.
                deviceNameInput.setText(""); //NON-NLS
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name must pass isValidInput before any dialog or request starts.
                final String name = deviceNameInput.getText().toString().trim();
                if (!AccountManager.getInstance().isValidInput(name)) {
                    AppHelper.showMessageDialog(SelectDeviceActivity.this, getString(R.string.enter_the_correct));
                    return;
                }
                final LoadingDialog dialog = new LoadingDialog(SelectDeviceActivity.this, getString(R.string.loading));
                dialog.show();

                // Sends the device id and number from AppConfig.deviceInfo along with the new
                // name. The loading dialog is dismissed in both callbacks.
                AccountManager.getInstance().changeDeviceName(SelectDeviceActivity.this, AppConfig.deviceInfo.deviceId,
                        AppConfig.deviceInfo.deviceNumber, name, new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                dialog.dismiss();
                                // The stored name is updated only on success, so a failed request
                                // keeps the old name and the screen stays open for another try.
                                AppConfig.deviceInfo.deviceName = name;
                                SelectDeviceActivity.this.finish();
                            }

                            @Override
                            public void onFailure(final String errorMessage) {
                                dialog.dismiss();

                                // The error dialog is posted to the main thread whichever thread
                                // delivers the failure.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.showMessageDialog(SelectDeviceActivity.this, errorMessage);
                                    }
                                });
                            }
                        });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Bootstrapper is started before any views are built. A failure in any of the three
        // steps closes the screen.
        try {
            Bootstrapper.getInstance().start(this);
            buildLayout();
            bindListeners();
        } catch (Exception ex) {
            Logger.error(ex);
            this.finish();
        } catch (Error err) {
            err.printStackTrace();
            this.finish();
        }
    }
}
