/*
 * Shows a password-recovery screen that collects an e-mail address, asks the account manager to
 * send a code to it, and passes the address on to ForgetEmailConfirmActivity. onCreate first
 * inflates the layout and places the header, then builds the form, then attaches listeners. That
 * order matters because bindListeners uses the back row and the submit row, which the first two
 * steps assign. A loading dialog covers the request and is dismissed in both the success and the
 * failure callback.
 */
package account.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import app.util.AppHelper;
import app.util.DrawableCache;

/**
 * The field views are looked up from the inflated account_forget_email layout rather than created
 * in code, so each id used here must exist in that layout.
 */
public class ResetActivity extends BaseActivity {

    /**
     * Assigned in buildEmailForm and read by the submit listener; null until the form is built.
     */
    private LinearLayout bindButtonLayout = null;
    /**
     * Assigned in initContentView; bindListeners dereferences it, so it must be set first.
     */
    private RelativeLayout backListLayout = null;
    /**
     * Kept as a field so the submit listener can read the current text on each tap.
     */
    private EditText emailInput = null;

    /**
     * Sizes and styles views that already exist in the layout, using the base class's scaling
     * helpers. It must run after initContentView has called setContentView, because the view
     * lookups find nothing before the layout is inflated.
     */
    private void buildEmailForm() {

        LinearLayout emailViewLayout = findView(R.id.email_content_layout);
        LinearLayout.LayoutParams emailContainer = new LinearLayout.LayoutParams(matchParent, matchParent);
        emailContainer.setMargins(scaleWidth(8), scaleHeight(14), scaleWidth(8), scaleHeight(9));
        applyLayoutParams(emailViewLayout, emailContainer);

        RelativeLayout titleLayout = findView(R.id.email_title_layout);
        LinearLayout.LayoutParams titleContainer = new LinearLayout.LayoutParams(scaleWidth(323), scaleHeight(37));
        titleContainer.setMargins(0, scaleHeight(35), 0, 0);
        titleContainer.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(titleLayout, titleContainer);
        titleLayout.setBackgroundResource(R.drawable.faq_top_button_selector);

        TextView titlePage = findView(R.id.email_title);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.setMargins(scaleWidth(9), 0, 0, 0);
        applyLayoutParams(titlePage, titleParams);
        titlePage.setTextColor(0xFF3A3A3A);
        titlePage.setText(getString(R.string.forgot_password_label));
        titlePage.setTextSize(18);

        TextView emailLabel = findView(R.id.email_account_label);
        LinearLayout.LayoutParams emailLabelParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        emailLabelParams.setMargins(scaleWidth(32), scaleHeight(30), 0, 0);
        emailLabel.setTextColor(0xFF222A75);
        emailLabel.setText("E-Mail");
        emailLabel.setTextSize(18);
        emailLabel.getPaint().setFakeBoldText(true);
        applyLayoutParams(emailLabel, emailLabelParams);


        emailInput = findViewById(R.id.email_account);
        emailInput.setPadding(scaleWidth(10), scaleWidth(5), 0, scaleWidth(5));
        LinearLayout.LayoutParams emailInputParams = new LinearLayout.LayoutParams(scaleWidth(323), scaleHeight(46));
        emailInputParams.gravity = Gravity.CENTER_HORIZONTAL;
        emailInputParams.setMargins(0, scaleHeight(14), 0, 0);
        emailInput.setTextColor(Color.BLACK);
        // setCompoundDrawables draws a drawable only inside the bounds set on it, so the icon is
        // given explicit 17-by-17 scaled bounds before it is attached.
        Drawable userDrawable = DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/account_icon.png");
        userDrawable.setBounds(0, 0, scaleWidth(17), scaleHeight(17));
        emailInput.setCompoundDrawables(userDrawable, null, null, null);
        emailInput.setCompoundDrawablePadding(scaleWidth(5));
        emailInput.setHintTextColor(0xFF3D4E84);
        emailInput.setHint(getString(R.string.please_enter_email));
        emailInput.setTextSize(14);
        applyLayoutParams(emailInput, emailInputParams);

        bindButtonLayout = findViewById(R.id.bind_button_layout);
        bindButtonLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams bindParams = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        bindParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The bottom margin scales with the screen height: for a 1334 px tall screen, 1334 * 15 /
        // 667 gives 30 px.
        bindParams.setMargins(0, scaleHeight(160), 0, screenHeight * 15 / 667);
        bindButtonLayout.setLayoutParams(bindParams);
        bindButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);
        TextView forgotButton = findViewById(R.id.bind_button);
        forgotButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        forgotButton.setTextColor(Color.WHITE);
        forgotButton.setTextSize(20);
        forgotButton.setText(R.string.submit);
        forgotButton.getPaint().setFakeBoldText(true);
    }

    /**
     * Inflates the layout and places the header row and back icon. The top margin is the status
     * bar height plus 10 px, so the header starts below the status bar.
     */
    private void initContentView() {
        setContentView(R.layout.account_forget_email);

        RelativeLayout listLayout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listLayoutParams.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        listLayout.setLayoutParams(listLayoutParams);

        backListLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backLayoutParams.setMargins(getWidthPercent(5), getHeightPercent(1), 0, 0);
        backListLayout.setLayoutParams(backLayoutParams);

        ImageView backIconImage = findViewById(R.id.back_listview);
        // Both icon dimensions scale with the screen width: for a 750 px wide screen, this gives
        // 32 px wide (750 * 16 / 375) and 54 px tall (750 * 27 / 375).
        RelativeLayout.LayoutParams iconImagParams = new RelativeLayout.LayoutParams(screenWidth * 16 / 375, screenWidth * 27 / 375);
        iconImagParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backIconImage.setLayoutParams(iconImagParams);
        backIconImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png"));
    }

    private void bindListeners() {
        backListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bindButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current account the tap is ignored and no message is shown.
                if (AppConfig.currentAccount == null) {
                    return;
                }

                // Trimmed so that spaces around the address are neither validated nor sent.
                final String email = emailInput.getText().toString().trim();

                // Invalid input shows a message and stops before any dialog or request is started.
                if (!AccountManager.getInstance().isValidInput(email)) {
                    AppHelper.showMessageDialog(ResetActivity.this, getString(R.string.enter_the_correct));
                    return;
                }
                final LoadingDialog dialog = new LoadingDialog(ResetActivity.this, getString(R.string.loading));
                dialog.show();

                // Passes 2 as the request type, together with the e-mail. The dialog captured here
                // is dismissed by whichever callback fires.
                AccountManager.getInstance().sendCode(ResetActivity.this, 2, email, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();

                        // The confirmation screen receives the address under the "user_email"
                        // extra. Finishing this activity keeps it out of the back stack, so going
                        // back from the next screen skips it.
                        Intent nextPage = new Intent(ResetActivity.this, ForgetEmailConfirmActivity.class);
                        nextPage.putExtra("user_email", email);
                        startActivity(nextPage);
                        ResetActivity.this.finish();
                    }

                    @Override
                    public void onFailure(final String errorMessage) {
                        dialog.dismiss();

                        // The error dialog is posted through runOnUiThread, so it is shown on the
                        // main thread whichever thread delivers the failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showMessageDialog(ResetActivity.this, errorMessage);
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

        // Initialize the layout, views, and event listeners.
        initContentView();
        // Runs after initContentView has inflated the layout, and before bindListeners, which
        // needs the fields this step assigns.
        buildEmailForm();
        bindListeners();
    }
}
