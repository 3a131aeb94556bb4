/*
 * Shows a password form whose mode comes from the integer extra "password_type" read in onCreate.
 * Mode 2 asks for the old password, a new one and a confirmation. Mode 1 and any other value show
 * only two fields, a new password and its confirmation, and hide the third. setupBackButton loads
 * the layout, layoutViews sizes and labels it in code, and setListeners wires it, in that order.
 * On submit the values are checked through AccountManager and, if they pass and match, sent with
 * the mode to changePassword. On success the new password is saved in CredentialStore and on
 * AppConfig.currentAccount.
 */
package account.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bai.ui.BaseActivity;
import bai.ui.dialog.LoadingDialog;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import user.manager.AccountManager;
import user.manager.CredentialStore;

import app.callback.ResultCallback;
import app.util.AppHelper;
import app.util.DrawableCache;

import app.AppConfig;

public class ModifyPasswordActivity extends BaseActivity {
    private LinearLayout loginButtonLayout = null;
    private RelativeLayout backButtonLayout;

    private EditText oldEditText = null;
    private EditText newEditText = null;
    private EditText confirmEditText = null;

    private TextView forgotText = null;
    /**
     * Stays -1 until onCreate reads the extra. The value 2 selects the three-field change form and
     * any other value the two-field form; the title also separates 1 from the rest.
     */
    private int passwordType = -1;
    /**
     * Filled from the form on each submit. In the two-field form oldPassword is never assigned, so
     * changePassword receives it as the empty string.
     */
    private String oldPassword = "";
    private String newPassword = "";
    private String confirmPassword = "";

    /**
     * Needs setContentView to have run in setupBackButton, and passwordType to be set, because the
     * title, the hints, which fields appear and the button margin all depend on it.
     */
    private void layoutViews() {
        // all view container
        LinearLayout contentLayout = findView(R.id.password_content_layout);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(matchParent, matchParent);
        layoutParams1.setMargins(scaleWidth(8), scaleHeight(14), scaleWidth(8), scaleHeight(9));
        applyLayoutParams(contentLayout, layoutParams1);

        // title layout
        RelativeLayout titleLayout = findView(R.id.password_title_layout);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(scaleWidth(323), scaleHeight(37));
        layoutParams2.setMargins(0, scaleHeight(35), 0, 0);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;

        applyLayoutParams(titleLayout, layoutParams2);
        titleLayout.setBackgroundResource(R.drawable.faq_top_button_selector);

        // title text
        TextView titleText = findView(R.id.password_title);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        params1.setMargins(scaleWidth(9), 0, 0, 0);
        applyLayoutParams(titleText, params1);
        titleText.setTextColor(0xFF3A3A3A);
        // Title by mode: 1 gives set_password, 2 gives change_password, and any other value,
        // including the default -1, gives forgot_password_label.
        if (passwordType == 1) {
            titleText.setText(getString(R.string.set_password));
        } else if ( passwordType == 2) {
            titleText.setText(getString(R.string.change_password));
        } else {
            titleText.setText(getString(R.string.forgot_password_label));
        }
        titleText.setTextSize(18);

        // old input
        oldEditText = findViewById(R.id.old_password);
        oldEditText.setPadding(scaleWidth(15), scaleWidth(5), 0, scaleWidth(5));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(scaleWidth(318), scaleHeight(46));
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        params2.setMargins(0, scaleHeight(27), 0, 0);
        oldEditText.setTextColor(Color.BLACK);
        oldEditText.setCompoundDrawablePadding(scaleWidth(5));
        oldEditText.setHintTextColor(0xFF3D4E84);
        oldEditText.setTextSize(14);
        applyLayoutParams(oldEditText, params2);
        oldEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // new input
        newEditText = findViewById(R.id.new_password_1);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(scaleWidth(318), scaleHeight(46));
        llp2.gravity = Gravity.CENTER_HORIZONTAL;
        llp2.setMargins(0, scaleHeight(14), 0, 0);
        newEditText.setPadding(scaleWidth(15), scaleWidth(5), 0, scaleWidth(5));
        newEditText.setTextColor(Color.BLACK);
        newEditText.setCompoundDrawablePadding(scaleWidth(5));
        newEditText.setHintTextColor(0xFF3D4E84);
        applyLayoutParams(newEditText, llp2);
        newEditText.setTextSize(14);
        newEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // new input 2
        confirmEditText = findViewById(R.id.new_password_2);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(scaleWidth(318), scaleHeight(46));
        layoutParams3.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams3.setMargins(0, scaleHeight(14), 0, 0);
        confirmEditText.setPadding(scaleWidth(15), scaleWidth(5), 0, scaleWidth(5));
        confirmEditText.setTextColor(Color.BLACK);
        confirmEditText.setCompoundDrawablePadding(scaleWidth(5));
        confirmEditText.setHintTextColor(0xFF3D4E84);
        applyLayoutParams(confirmEditText, layoutParams3);
        confirmEditText.setTextSize(14);
        confirmEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // In the two-field form the first two inputs are relabelled as new and confirm, and the
        // third is removed from the layout with GONE. The click handler reads the inputs in these
        // same roles, so the hints and the handler must stay in step.
        if(passwordType==2){
            oldEditText.setHint(getString(R.string.old_password));
            newEditText.setHint(getString(R.string.new_password));
            confirmEditText.setHint(getString(R.string.confirm_new_password));
        }else {
            oldEditText.setHint(getString(R.string.new_password));
            newEditText.setHint(getString(R.string.confirm_new_password));
            confirmEditText.setVisibility(View.GONE);
        }

        // forgotText is looked up in both branches so setListeners can always attach its listener.
        // Outside mode 2 the link is GONE and cannot be tapped.
        if (passwordType == 2) {
            forgotText = findView(R.id.forgot_password);
            LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(wrapSize, wrapSize);
            llp4.setMargins(scaleWidth(15), scaleHeight(60), 0, 0);
            applyLayoutParams(forgotText, llp4);
            forgotText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            forgotText.setText(getString(R.string.forgot_password));
            forgotText.setTextColor(0xFF437CB3);
            forgotText.setTextSize(16);
        } else {
            forgotText = findView(R.id.forgot_password);
            forgotText.setVisibility(View.GONE);
        }


        // login button container
        loginButtonLayout = findViewById(R.id.login_button_layout);
        loginButtonLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        layoutParams6.gravity = Gravity.CENTER_HORIZONTAL;
        // The two-field form has one input fewer and no forgot link, so the button gets a larger
        // top gap, 204 scaled units instead of 90. The bottom margin is 15/667 of the screen
        // height using integer division, e.g. 1334 px gives 30 px.
        if (passwordType == 2) {
            layoutParams6.setMargins(0, scaleHeight(90), 0, screenHeight * 15 / 667);
        } else {
            layoutParams6.setMargins(0, scaleHeight(204), 0, screenHeight * 15 / 667);
        }
        loginButtonLayout.setLayoutParams(layoutParams6);
        loginButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);

        // login button text
        TextView buttonText = findViewById(R.id.login_button);
        buttonText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonText.setTextColor(Color.WHITE);
        buttonText.setTextSize(20);
        // The button reads change_password in every mode; only the title changes with
        // passwordType.
        buttonText.setText(getString(R.string.change_password));
        buttonText.getPaint().setFakeBoldText(true);
    }

    /**
     * Besides the back button, this sets the content view, so it must run before layoutViews or
     * any other view lookup.
     */
    private void setupBackButton() {
        setContentView(R.layout.account_modify_password);
        // listview layout
        RelativeLayout listLayout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the header below the status bar, with an extra 10 px gap.
        layoutParams.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        listLayout.setLayoutParams(layoutParams);
        // back button container
        backButtonLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams2.setMargins(getWidthPercent(5), getHeightPercent(1), 0, 0);
        backButtonLayout.setLayoutParams(layoutParams2);
        // back button
        ImageView backButton = findViewById(R.id.back_listview);
        // The back icon is sized as a fraction of screen width: for a 750 px screen, 750*16/375 =
        // 32 px wide and 750*27/375 = 54 px high.
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(screenWidth * 16 / 375, screenWidth * 27 / 375);
        layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
        backButton.setLayoutParams(layoutParams3);
        backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png"));
    }

    private void setListeners() {
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Submit: the fields are read, validated, compared and sent. Any failed check shows a
        // message and returns before the loading dialog or the network call.
        loginButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (passwordType==2){
                    // Values are trimmed before any check, so leading and trailing spaces are
                    // never part of the stored password.
                    oldPassword = oldEditText.getText().toString().trim();
                    newPassword = newEditText.getText().toString().trim();
                    confirmPassword = confirmEditText.getText().toString().trim();

                    // isValidInput is checked on every field before isValidFormat, so an input
                    // failure shows enter_the_correct even when the format is also wrong.
                    if (!AccountManager.getInstance().isValidInput(oldPassword)
                            || !AccountManager.getInstance().isValidInput(newPassword)
                            || !AccountManager.getInstance().isValidInput(confirmPassword)) {
                        AppHelper.showMessageDialog(ModifyPasswordActivity.this, getString(R.string.enter_the_correct));
                        return;
                    }

                    if (!AccountManager.getInstance().isValidFormat(oldPassword)
                            || !AccountManager.getInstance().isValidFormat(newPassword)
                            || !AccountManager.getInstance().isValidFormat(confirmPassword) ) {
                        AppHelper.showMessageDialog(ModifyPasswordActivity.this, getString(R.string.password_format));
                        return;
                    }
                }else {
                    newPassword = oldEditText.getText().toString().trim();
                    confirmPassword = newEditText.getText().toString().trim();
                    if (!AccountManager.getInstance().isValidInput(newPassword)
                            || !AccountManager.getInstance().isValidInput(confirmPassword)) {
                        AppHelper.showMessageDialog(ModifyPasswordActivity.this, getString(R.string.enter_the_correct));
                        return;
                    }

                    if (!AccountManager.getInstance().isValidFormat(newPassword)
                            || !AccountManager.getInstance().isValidFormat(confirmPassword)) {
                        AppHelper.showMessageDialog(ModifyPasswordActivity.this, getString(R.string.password_format));
                        return;
                    }
                }

                // The comparison uses trimmed values, so "abc1 " and "abc1" count as equal. A
                // mismatch reuses the enter_the_correct message.
                if (!newPassword.equals(confirmPassword)) {
                    AppHelper.showMessageDialog(ModifyPasswordActivity.this, getString(R.string.enter_the_correct));
                    return;
                }

                // The dialog is shown before the request and dismissed in both callbacks, so the
                // user cannot submit again while a request is in flight.
                final LoadingDialog dialog = new LoadingDialog(ModifyPasswordActivity.this, getString(R.string.loading));
                dialog.show();

                // passwordType tells the server which operation this is. In the two-field form
                // oldPassword is still the empty string here.
                AccountManager.getInstance().changePassword(ModifyPasswordActivity.this, passwordType, oldPassword, newPassword, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        // The local copies change only after the server confirms, and both are
                        // keyed to the current account's uid.
                        CredentialStore.getInstance().savePassword(AppConfig.currentAccount.getUid(), newPassword);
                        AppConfig.currentAccount.setPassword(newPassword);
                        // The message and finish are posted with runOnUiThread, so the callback
                        // may arrive on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showMessageDialog(ModifyPasswordActivity.this, getString(R.string.modify_password_successful));
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String message) {
                        dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showMessageDialog(ModifyPasswordActivity.this, message);
                            }
                        });
                    }
                });
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot link replaces this screen with ResetActivity rather than stacking on
                // top of it.
                Intent i = new Intent(ModifyPasswordActivity.this, ResetActivity.class);

                startActivity(i);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves -1, which gives the two-field form with the forgot_password_label
        // title.
        passwordType = getIntent().getIntExtra("password_type", -1);

        // Order matters: views exist only after setupBackButton, and setListeners needs the fields
        // that the first two calls assign.
        setupBackButton();
        layoutViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
