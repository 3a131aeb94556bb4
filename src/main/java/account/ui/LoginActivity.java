/*
 * Presents the login form from account_login, sizes and styles its views in code, and sends the
 * entered account and password to AccountManager.login. onCreate reads an optional login_uid extra
 * to prefill the account field. setupLayout then sets the content view, buildLoginForm styles the
 * form and stores inputs and buttons in fields, and setClickListeners wires them. A successful
 * login stores the account in AppConfig, shows a success dialog, finishes, updates the VIP-removed
 * flag and, unless home refreshing is paused, sets the VIP state and refreshes any home screen.
 */
package account.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bai.ui.BaseActivity;
import bai.ui.dialog.LoadingDialog;
import bai.ui.home.HomeActivity;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import user.manager.AccountManager;

import app.callback.LoginCallback;

import app.model.Account;

import app.AppConfig;
import app.vpn.ApiManager;
import app.util.AppHelper;
import app.util.DrawableCache;

public class LoginActivity extends BaseActivity {

    private EditText accountInput = null;

    private EditText passwordInput = null;

    private TextView forgotPasswordText = null;

    private LinearLayout loginButtonLayout = null;

    /**
     * Unlike the other view fields, this one is assigned in setupLayout rather than
     * buildLoginForm.
     */
    private RelativeLayout backButtonLayout;

    /**
     * Account id used to prefill the account field. It stays empty unless a non-empty login_uid
     * extra arrives, and that empty default lets buildLoginForm compare it against "" without a
     * null check.
     */
    private String loginUid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String uid = intent.getStringExtra("login_uid");
        if (uid != null && !"".equals(uid)) {
            this.loginUid = uid;
        }
        // setupLayout must run first because it calls setContentView, and the lookups in
        // buildLoginForm depend on that inflated layout. setClickListeners comes last because it
        // uses the fields the two earlier steps assign.
        setupLayout();
        buildLoginForm();
        setClickListeners();
    }

    private void buildLoginForm() {
        // The layout is inflated from XML and then resized here, so sizes and text come from code
        // rather than the layout file.
        LinearLayout contentLayout = findView(R.id.login_content_layout);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(matchParent, matchParent);
        contentLayoutParams.setMargins(scaleWidth(8), scaleHeight(14), scaleWidth(8), scaleHeight(9));
        applyLayoutParams(contentLayout, contentLayoutParams);
        RelativeLayout titleLayout = findView(R.id.login_title_layout);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(scaleWidth(323), scaleHeight(37));
        titleLayoutParams.setMargins(0, scaleHeight(35), 0, 0);
        titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(titleLayout, titleLayoutParams);
        titleLayout.setBackgroundResource(R.drawable.faq_top_button_selector);

        TextView titleText = findView(R.id.login_title);
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTextParams.setMargins(scaleWidth(9), 0, 0, 0);
        applyLayoutParams(titleText, titleTextParams);
        titleText.setTextColor(0xFF3A3A3A);
        titleText.setText(getString(R.string.log_in));
        titleText.setTextSize(18);

        // login account label
        TextView accountLabel = findView(R.id.login_account_label);
        LinearLayout.LayoutParams loginAccountLabelParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        loginAccountLabelParams.setMargins(scaleWidth(32), scaleHeight(30), 0, 0);
        accountLabel.setTextColor(0xFF222A75);
        accountLabel.setText(getString(R.string.account));
        accountLabel.setTextSize(18);
        accountLabel.getPaint().setFakeBoldText(true);
        applyLayoutParams(accountLabel, loginAccountLabelParams);

        // login account input
        accountInput = findViewById(R.id.edit_account);
        accountInput.setPadding(scaleWidth(15), scaleWidth(5), 0, scaleWidth(5));
        LinearLayout.LayoutParams loginAccountInputParams = new LinearLayout.LayoutParams(scaleWidth(323),
                scaleHeight(46));
        loginAccountInputParams.gravity = Gravity.CENTER_HORIZONTAL;
        loginAccountInputParams.setMargins(0, scaleHeight(14), 0, 0);
        accountInput.setTextColor(0xFF000000);
        Drawable accountInputDraw = DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/account_icon.png");
        // setCompoundDrawables draws the drawable at its own bounds, so the icon is given an
        // explicit 17 by 17 scaled box first. Without bounds it would not appear at a set size.
        accountInputDraw.setBounds(0, 0, scaleWidth(17), scaleHeight(17));
        accountInput.setCompoundDrawables(accountInputDraw, null, null, null);
        accountInput.setCompoundDrawablePadding(scaleWidth(5));
        accountInput.setHintTextColor(0xFF3D4E84);
        accountInput.setHint(getString(R.string.please_enter_account));
        accountInput.setTextSize(14);
        applyLayoutParams(accountInput, loginAccountInputParams);
        // The field is filled only when onCreate received a non-empty uid. Otherwise the hint is
        // shown.
        if (!"".equals(loginUid)) {
            accountInput.setText(loginUid);
        }
        TextView passwordLabel = findView(R.id.login_password_label);
        LinearLayout.LayoutParams loginPasswordLabelParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        loginPasswordLabelParams.setMargins(scaleWidth(32), scaleHeight(30), 0, 0);
        passwordLabel.setTextColor(0xFF222A75);
        passwordLabel.setText(getString(R.string.password));
        passwordLabel.setTextSize(18);
        passwordLabel.getPaint().setFakeBoldText(true);
        applyLayoutParams(passwordLabel, loginPasswordLabelParams);

        // login password input
        passwordInput = findViewById(R.id.edit_password);
        LinearLayout.LayoutParams loginPasswordInputParams = new LinearLayout.LayoutParams(scaleWidth(323),
                scaleHeight(46));
        loginPasswordInputParams.gravity = Gravity.CENTER_HORIZONTAL;
        loginPasswordInputParams.setMargins(0, scaleHeight(14), 0, 0);

        passwordInput.setPadding(scaleWidth(15), scaleWidth(5), 0, scaleWidth(5));
        passwordInput.setTextColor(0xFF000000);
        Drawable passwordInputDraw = DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/password_icon.png");
        passwordInputDraw.setBounds(0, 0, scaleWidth(17), scaleHeight(17));
        passwordInput.setCompoundDrawables(passwordInputDraw, null, null, null);
        passwordInput.setCompoundDrawablePadding(scaleWidth(5));
        passwordInput.setHintTextColor(0xFF3D4E84);
        passwordInput.setHint(getString(R.string.please_enter_password));
        applyLayoutParams(passwordInput, loginPasswordInputParams);
        passwordInput.setTextSize(14);
        // The transformation only masks what is displayed. getText at login still returns the raw
        // typed characters.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // forget password text
        forgotPasswordText = findView(R.id.forgot_password);
        LinearLayout.LayoutParams forgetPasswordParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        forgetPasswordParams.setMargins(scaleWidth(15), scaleHeight(40), 0, 0);
        applyLayoutParams(forgotPasswordText, forgetPasswordParams);
        // The underline flag gives the forgot-password text a link look. Its click is wired in
        // setClickListeners.
        forgotPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setText(getString(R.string.forgot_password));
        forgotPasswordText.setTextColor(0xFF437CB3);
        forgotPasswordText.setTextSize(16);

        // login button layout
        loginButtonLayout = findViewById(R.id.login_button_layout);
        // Centre gravity keeps the wrap-content label in the middle of the fixed-size button.
        loginButtonLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams loginButtonLayoutParams = new LinearLayout.LayoutParams(scaleWidth(223),
                scaleHeight(52));
        loginButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The bottom margin is proportional to screen height with integer division. For example,
        // screenHeight 1334 gives 1334*15/667 = 30 pixels.
        loginButtonLayoutParams.setMargins(0, scaleHeight(60), 0, (screenHeight * 15) / 667);
        loginButtonLayout.setLayoutParams(loginButtonLayoutParams);
        loginButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);
        // login text
        TextView loginButtonText = findViewById(R.id.login_button);
        loginButtonText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        loginButtonText.setTextColor(0xFFffffff);
        loginButtonText.setTextSize(20);
        loginButtonText.setText(getString(R.string.login));
        loginButtonText.getPaint().setFakeBoldText(true);
    }

    private void setupLayout() {
        // This inflates account_login, and every findViewById and findView call in this class
        // depends on it.
        setContentView(R.layout.account_login);
        LinearLayout contentLayout = findViewById(R.id.account_login_layout);
        // title layout
        RelativeLayout titleLayout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is the status bar height plus 10 pixels, so the title row sits below the
        // status bar.
        titleLayoutParams.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        titleLayout.setLayoutParams(titleLayoutParams);
        backButtonLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(scaleWidth(30),
                scaleWidth(30));
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backLayoutParams.setMargins(getWidthPercent(5), getHeightPercent(1), 0, 0);
        backButtonLayout.setLayoutParams(backLayoutParams);
        ImageView backButtonImage = findViewById(R.id.back_listview);
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
                (screenWidth * 16) / 375, (screenWidth * 27) / 375);
        backButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backButtonImage.setLayoutParams(backButtonParams);
        backButtonImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png"));
    }

    private void setClickListeners() {
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen finishes when ResetActivity opens, so going back from the reset
                // screen does not return here.
                startActivity(new Intent(LoginActivity.this, ResetActivity.class));
                finish();
            }
        });

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before validation and sending, so surrounding spaces are
                // dropped and an all-space entry becomes empty.
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // Both values must pass isValidInput. Otherwise nothing is sent and a generic message
                // is shown.
                if (AccountManager.getInstance().isValidInput(account) && AccountManager.getInstance().isValidInput(password)) {
                    // The loading dialog is labelled with the login string and is dismissed first
                    // in both callbacks.
                    final LoadingDialog loadingDialog = new LoadingDialog(LoginActivity.this, getString(R.string.login));
                    loadingDialog.show();
                    AccountManager.getInstance().login(
                            LoginActivity.this, account, password, new LoginCallback() {
                                @Override
                                public void onError(int status, String message) {
                                    loadingDialog.dismiss();
                                    // The message dialog is posted to the UI thread in case the
                                    // callback runs on another thread. The form stays open so the
                                    // user can retry.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppHelper.showMessageDialog(LoginActivity.this, message);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int status, Account account) {
                                    loadingDialog.dismiss();
                                    // The account is stored before anything else so later screens
                                    // see it. ForgetEmailConfirmActivity, for one, falls back to
                                    // its email.
                                    AppConfig.currentAccount = account;
                                    // Only the success dialog and finish are posted to the UI
                                    // thread. The rest of this callback continues at once, so the
                                    // RemoveVipActivity launch and VIP updates do not wait for the
                                    // finish.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppHelper.showMessageDialog(LoginActivity.this, "Login successful");
                                            finish();
                                        }
                                    });

                                    // Status 4 sets the vipRemoved flag and opens
                                    // RemoveVipActivity. Any other status clears the flag, so a
                                    // stale true from an earlier login does not carry over.
                                    if (status == 4) {
                                        AppConfig.vipRemoved = true;
                                        startActivity(new Intent(LoginActivity.this, RemoveVipActivity.class));
                                    } else {
                                        AppConfig.vipRemoved = false;
                                    }

                                    // When homeRefreshPaused is set, the VIP state and the home screen
                                    // are left as they were.
                                    if (!AppConfig.homeRefreshPaused) {

                                        // A subscribed account gets last code 100 and vipState 1.
                                        // Otherwise both are reset to 0, and the home screen shows
                                        // the free-time view.
                                        if (account.getSubStatus()) {
                                            ApiManager.getInstance().setLastCode(100);
                                            AppConfig.vipState = 1;
                                            // homeInstance is a static reference that can be null.
                                            // In that case only the stored last code and vipState
                                            // change, and no home view is touched.
                                            HomeActivity home = HomeActivity.homeInstance;
                                            if (home != null) {
                                                home.hideVipIfMember();
                                            }
                                        } else {
                                            ApiManager.getInstance().setLastCode(0);
                                            AppConfig.vipState = 0;
                                            // The same null check guards the free-time update when
                                            // no home screen exists.
                                            HomeActivity home = HomeActivity.homeInstance;
                                            if (home != null) {
                                                home.showFreeTime();
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    // Neither a dialog nor a request is created on this path, so the fields keep
                    // their text for another attempt.
                    AppHelper.showMessageDialog(LoginActivity.this, "Please enter the correct content!");
                }
            }
        });
    }
}
