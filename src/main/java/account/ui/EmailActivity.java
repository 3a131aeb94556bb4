/*
 * Runs the email-binding form on top of AccountManager. onCreate calls initLayout, which inflates
 * the layout and back bar, then initEmailViews, which styles the fields and buttons and keeps them
 * in fields, then initListeners, which needs those fields. The send-code button checks the address
 * and calls sendCode, and the bind button checks address and code and calls bindEmail. Each
 * request shows a LoadingDialog that its callback dismisses, and errors from the callbacks appear
 * in a message dialog posted to the UI thread.
 */
package account.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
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

import app.callback.ResultCallback;

import user.manager.AccountManager;

import app.AppConfig;
import app.util.AppHelper;
import app.util.DrawableCache;

import app.analytics.Analytics;

/**
 * Form for binding an email: first request a verification code for the address, then submit the
 * address and code. On success the email is stored in AppConfig.currentAccount and
 * BindEmailSuccessActivity replaces this screen.
 */
public class EmailActivity extends BaseActivity {

    /**
     * Set during initLayout and initEmailViews and read by the click handlers, so initListeners
     * must run after both.
     */
    private LinearLayout bindButtonLayout = null;
    private LinearLayout getCodeLayout = null;
    private RelativeLayout backLayout = null;
    private EditText emailEdit = null;
    private EditText codeEdit = null;
    private RelativeLayout codeLayout = null;

    private void initEmailViews() {

        LinearLayout email_content_layout = findView(R.id.email_content_layout);
        // Fills the parent with small insets. Left and right are both scaleWidth(8), so the
        // content stays horizontally centred.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(matchParent, matchParent);
        layoutParams1.setMargins(scaleWidth(8), scaleHeight(14), scaleWidth(8), scaleHeight(9));
        applyLayoutParams(email_content_layout, layoutParams1);


        RelativeLayout email_title_layout = findView(R.id.email_title_layout);
        // The same scaleWidth(323) width is used for the title bar, the email field and the code
        // row. Because each is centred horizontally, the three line up as one column.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(scaleWidth(323), scaleHeight(37));
        layoutParams2.setMargins(0, scaleHeight(35), 0, 0);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(email_title_layout, layoutParams2);
        email_title_layout.setBackgroundResource(R.drawable.faq_top_button_selector);

        TextView email_title = findView(R.id.email_title);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams5.setMargins(scaleWidth(9), 0, 0, 0);
        applyLayoutParams(email_title, layoutParams5);
        email_title.setTextColor(0xFF3A3A3A);
        email_title.setText(getString(R.string.bind_email));
        email_title.setTextSize(18);


        TextView email_account_label = findView(R.id.email_account_label);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        layoutParams3.setMargins(scaleWidth(32), scaleHeight(30), 0, 0);
        email_account_label.setTextColor(0xFF222A75);
        email_account_label.setText(getString(R.string.e_mail));
        email_account_label.setTextSize(18);
        // setFakeBoldText draws the label bold through its paint, without changing the typeface.
        email_account_label.getPaint().setFakeBoldText(true);
        applyLayoutParams(email_account_label, layoutParams3);

        //邮箱账号
        emailEdit = findViewById(R.id.email_account);
        // Inner padding keeps the icon and typed text off the field's edges: 10 on the left, 5 top
        // and bottom, none on the right.
        emailEdit.setPadding(scaleWidth(10), scaleWidth(5), 0, scaleWidth(5));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaleWidth(323), scaleHeight(46));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, scaleHeight(14), 0, 0);
        emailEdit.setTextColor(Color.BLACK);
        Drawable left = DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/account_icon.png");
        // setCompoundDrawables draws the drawable at its own bounds rather than its intrinsic
        // size, so the bounds are set first, here to scaleWidth(17) by scaleHeight(17).
        left.setBounds(0, 0, scaleWidth(17), scaleHeight(17));
        emailEdit.setCompoundDrawables(left, null, null, null);
        emailEdit.setCompoundDrawablePadding(scaleWidth(5));
        emailEdit.setHintTextColor(0xFF3D4E84);
        emailEdit.setHint(getString(R.string.please_enter_email));
        emailEdit.setTextSize(14);
        applyLayoutParams(emailEdit, layoutParams);

        TextView email_code_label = findView(R.id.email_code_label);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        layoutParams6.setMargins(scaleWidth(32), scaleHeight(30), 0, 0);
        email_code_label.setTextColor(0xFF222A75);
        email_code_label.setText(getString(R.string.verification_code));
        email_code_label.setTextSize(18);
        email_code_label.getPaint().setFakeBoldText(true);
        applyLayoutParams(email_code_label, layoutParams6);

        //验证码
        codeLayout = findView(R.id.email_code_layout);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(scaleWidth(323), scaleHeight(46));
        layoutParams4.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams4.setMargins(0, scaleHeight(14), 0, 0);
        applyLayoutParams(codeLayout, layoutParams4);

        ImageView email_code_icon = findView(R.id.email_code_icon);
        // The icon is pinned to the row's left edge and the code field is placed RIGHT_OF it by
        // id, so both must stay in the same RelativeLayout.
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(scaleWidth(21), scaleHeight(14));
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams7.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams7.setMargins(scaleWidth(10), 0, 0, 0);
        applyLayoutParams(email_code_icon, layoutParams7);
        email_code_icon.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/email_icon.png"));

        codeEdit = findView(R.id.email_code_edit);
        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(scaleWidth(260), wrapContent);
        layoutParams8.addRule(RelativeLayout.RIGHT_OF, R.id.email_code_icon);
        layoutParams8.addRule(RelativeLayout.CENTER_VERTICAL);
        // The hint reuses the verification_code string that the label above shows.
        codeEdit.setHint(getString(R.string.verification_code));
        // The number input type brings up a numeric keyboard. The code is still read as a string
        // and trimmed before it is checked and sent.
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setTextSize(13);
        codeEdit.setHintTextColor(0xFF3D4E84);
        codeEdit.setTextColor(Color.BLACK);
        applyLayoutParams(codeEdit, layoutParams8);
        // Removes the EditText's default background so only the code row behind it shows.
        codeEdit.setBackground(null);

        //获取验证码
        getCodeLayout = findViewById(R.id.get_email_code_layout);
        getCodeLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParamsCode = new RelativeLayout.LayoutParams(scaleWidth(164), scaleHeight(31));
        layoutParamsCode.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsCode.addRule(RelativeLayout.CENTER_VERTICAL);
        // The bottom margin is 15*screenHeight/667, which is 30 pixels on a 1334-pixel-tall
        // screen; integer division drops any fraction.
        layoutParamsCode.setMargins(0, 0, scaleWidth(10), 15 * screenHeight / 667);
        getCodeLayout.setLayoutParams(layoutParamsCode);
        getCodeLayout.setBackgroundResource(R.drawable.home_get_vip_bg);

        TextView get_code = findView(R.id.get_email_code);
        LinearLayout.LayoutParams layoutParams2Code = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        applyLayoutParams(get_code, layoutParams2Code);
        // The button's label comes from the send_verification_code string, and its text size is
        // left as the layout gives it.
        get_code.setText(getString(R.string.send_verification_code));
        get_code.setTextColor(Color.WHITE);

        //绑定
        bindButtonLayout = findViewById(R.id.bind_button_layout);
        bindButtonLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        layoutParams10.gravity = Gravity.CENTER_HORIZONTAL;
        // A top margin of scaleHeight(60) separates the bind button from the code row. The bottom
        // margin uses the same 15/667 height ratio as the send-code button.
        layoutParams10.setMargins(0, scaleHeight(60), 0, 15 * screenHeight / 667);
        bindButtonLayout.setLayoutParams(layoutParams10);
        bindButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);
        TextView login_text = findViewById(R.id.bind_button);
        LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        login_text.setLayoutParams(layoutParams11);
        login_text.setTextColor(Color.WHITE);
        login_text.setTextSize(20);
        login_text.setText(getString(R.string.bind));
        login_text.getPaint().setFakeBoldText(true);
    }

    private void initLayout() {

        // Must run before any view lookup in this method and in initEmailViews, since they all
        // search this layout.
        setContentView(R.layout.account_email);

        RelativeLayout list_layout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the top bar below the status bar, plus 10 pixels.
        layoutParams.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        list_layout.setLayoutParams(layoutParams);

        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.setMargins(getWidthPercent(5), getHeightPercent(1), 0, 0);
        backLayout.setLayoutParams(layoutParams1);
        ImageView back_listView = findViewById(R.id.back_listview);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(screenWidth * 16 / 375, screenWidth * 27 / 375);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        back_listView.setLayoutParams(layoutParams2);
        back_listView.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png"));

    }

    private void initListeners() {

        // Back leaves without binding, and AppConfig.currentAccount is left as it is.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clicks do nothing while AppConfig.currentAccount is null. An address that fails isValidInput gets a
        // message instead of a request.
        getCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.currentAccount != null) {
                    // Trimmed so spaces typed around the address reach neither the validity check
                    // nor the request.
                    final String email = emailEdit.getText().toString().trim();
                    if (AccountManager.getInstance().isValidInput(email)) {
                        // One dialog is created per click, shown before the request and dismissed
                        // in whichever callback runs.
                        final LoadingDialog loadingDialog = new LoadingDialog(EmailActivity.this, getString(R.string.loading));
                        loadingDialog.show();
                        // Passes the fixed argument 3, the same value the bind call below uses.
                        AccountManager.getInstance().sendCode(EmailActivity.this, 3, email, new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // Logged when the request reports success, before the button
                                // changes. The bind handler logs both the click and the success.
                                Analytics.getInstance().logEvent(EmailActivity.this, "account_click_send_code_success");
                                // View changes are posted with runOnUiThread, so the callback does
                                // not need to run on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the button gets a different background and
                                        // stops taking clicks. Only onFailure sets it clickable
                                        // again, so a second code cannot be requested from this
                                        // screen after a successful send.
                                        getCodeLayout.setBackgroundResource(R.drawable.account_get_code_bg);
                                        getCodeLayout.setClickable(false);
                                    }
                                });
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFailure(final String msg) {
                                // Leaves the button clickable so another request can be made after
                                // an error.
                                getCodeLayout.setClickable(true);
                                loadingDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.showMessageDialog(EmailActivity.this, msg);
                                    }
                                });
                            }
                        });
                    } else {
                        AppHelper.showMessageDialog(EmailActivity.this, getString(R.string.enter_the_correct));
                    }
                }
            }
        });


        // Mirrors the send-code handler but sends the address and the code together. On success it
        // leaves this screen instead of changing the button.
        bindButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.currentAccount != null) {
                    final String email = emailEdit.getText().toString().trim();
                    final String code = codeEdit.getText().toString().trim();
                    // The address and the code both go through the same isValidInput check. If either
                    // fails, the same message is shown and nothing is sent.
                    if (AccountManager.getInstance().isValidInput(email) && AccountManager.getInstance().isValidInput(code)) {
                        // The click event is logged only for input that passes both checks, before
                        // the request is sent.
                        Analytics.getInstance().logEvent(EmailActivity.this, "account_click_bind");
                        final LoadingDialog loadingDialog = new LoadingDialog(EmailActivity.this, getString(R.string.loading));
                        loadingDialog.show();

                        AccountManager.getInstance().bindEmail(EmailActivity.this, 3, email, code, new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // Dismissed first, before this screen starts the success screen
                                // and finishes.
                                loadingDialog.dismiss();
                                Analytics.getInstance().logEvent(EmailActivity.this, "account_click_bind_success");

                                // Stored before the success screen starts, because that screen
                                // reads the email from AppConfig.currentAccount.
                                AppConfig.currentAccount.setEmail(email);
                                // No extras are put on the intent; the address reaches the success
                                // screen through AppConfig.currentAccount.
                                Intent intent = new Intent(EmailActivity.this, BindEmailSuccessActivity.class);
                                startActivity(intent);
                                // Finishing removes the form from the back stack, so leaving the
                                // success screen does not return here.
                                EmailActivity.this.finish();
                            }

                            @Override
                            public void onFailure(final String msg) {
                                // Nothing is cleared on failure, so the typed address and code
                                // stay in place for another attempt.
                                loadingDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppHelper.showMessageDialog(EmailActivity.this, msg);
                                    }
                                });
                            }
                        });
                    } else {
                        AppHelper.showMessageDialog(EmailActivity.this, getString(R.string.enter_the_correct));
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reordering these calls would look up views before the layout exists, or attach listeners
        // while the fields are still null.
        initLayout();
        initEmailViews();
        initListeners();
    }
}
