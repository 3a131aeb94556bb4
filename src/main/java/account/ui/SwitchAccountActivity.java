/*
 * Lists the accounts from the current account's getOtherAccounts and lets the user switch to one
 * of them. Each row is built in code with the activity as its click listener, and its view id
 * encodes its position in that list; onClick decodes the id to find the chosen account. If a
 * password is stored for the chosen account, the screen logs in directly and updates AppConfig and
 * the home screen. Otherwise it opens LoginActivity with that account's uid.
 * AppConfig.currentAccount must be non-null when onCreate runs, because the list is read from it
 * without a check.
 */
package account.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bai.ui.BaseActivity;
import bai.ui.dialog.LoadingDialog;
import bai.ui.home.HomeActivity;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import user.manager.AccountManager;
import user.manager.CredentialStore;

import app.callback.LoginCallback;
import app.model.Account;

import app.AppConfig;
import app.vpn.ApiManager;
import app.util.AppHelper;
import app.util.DrawableCache;

/**
 * Implements OnClickListener so that one method handles taps on every generated account row. The
 * back row and the other-account button use their own anonymous listeners instead.
 */
public class SwitchAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in initContentView and used by bindListeners, which must run afterwards.
     */
    private RelativeLayout backLayout;
    /**
     * Assigned in buildTitleAndButton; null until that runs.
     */
    private LinearLayout otherAccountButtonLayout = null;


    /**
     * Styles the title, fills the scrollable account list and places the other-account button. It
     * needs the layout that initContentView inflates, so it must run after it.
     */
    private void buildTitleAndButton() {

        LinearLayout switchContentLayout = findView(R.id.switch_content_layout);
        LinearLayout.LayoutParams switchContentParams = new LinearLayout.LayoutParams(matchParent, matchParent);
        switchContentParams.setMargins(scaleWidth(8), scaleHeight(14), scaleWidth(8), scaleHeight(9));
        applyLayoutParams(switchContentLayout, switchContentParams);

        RelativeLayout titleLayout = findView(R.id.switch_title_layout);
        LinearLayout.LayoutParams titleContainer = new LinearLayout.LayoutParams(scaleWidth(323), scaleHeight(37));
        titleContainer.setMargins(0, scaleHeight(35), 0, 0);
        titleContainer.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(titleLayout, titleContainer);
        titleLayout.setBackgroundResource(R.drawable.faq_top_button_selector);

        TextView titlePage = findView(R.id.switch_title);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleParams.setMargins(scaleWidth(9), 0, 0, 0);
        applyLayoutParams(titlePage, titleParams);
        titlePage.setTextColor(0xFF3A3A3A);
        titlePage.setText(getString(R.string.switch_account));
        titlePage.setTextSize(18);

        ScrollView scrollView = findView(R.id.scroll_account_list);
        // A fixed scaled height of 250 makes long account lists scroll inside this area, while the
        // button below stays in place.
        LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaleHeight(250));
        applyLayoutParams(scrollView, scrollLayoutParams);
        LinearLayout switchLayout = findView(R.id.account_list);
        FrameLayout.LayoutParams scrollViewSize = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        applyLayoutParams(switchLayout, scrollViewSize);
        // Rows are appended in list order. Their ids are what onClick later maps back to list
        // positions.
        addAccountItems(switchLayout);

        otherAccountButtonLayout = findViewById(R.id.switch_button_layout);
        otherAccountButtonLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams bindParams = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        bindParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The bottom margin scales with the screen height: a 1334 px tall screen gives 1334 * 15 /
        // 667 = 30 px.
        bindParams.setMargins(0, scaleHeight(90), 0, screenHeight * 15 / 667);
        otherAccountButtonLayout.setLayoutParams(bindParams);
        otherAccountButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);
        TextView loginButton = findViewById(R.id.login_button);
        loginButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        loginButton.setTextColor(Color.WHITE);
        loginButton.setTextSize(20);
        loginButton.setText("Other Account");
        loginButton.getPaint().setFakeBoldText(true);
    }

    /**
     * Inflates account_switch and places the header and back icon. The top margin is the status
     * bar height plus 10 px.
     */
    private void initContentView() {
        setContentView(R.layout.account_switch);

        RelativeLayout listLayout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listLayoutParams.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        listLayout.setLayoutParams(listLayoutParams);

        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backLayoutParams.setMargins(getWidthPercent(5), getHeightPercent(1), 0, 0);
        backLayout.setLayoutParams(backLayoutParams);

        ImageView backIconImage = findViewById(R.id.back_listview);
        // On a 750 px wide screen, this gives a 32 by 54 px icon.
        RelativeLayout.LayoutParams iconImagParams = new RelativeLayout.LayoutParams(screenWidth * 16 / 375, screenWidth * 27 / 375);
        iconImagParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backIconImage.setLayoutParams(iconImagParams);
        backIconImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png"));
    }

    /**
     * Builds one row per account in getOtherAccounts, in list order; an empty list produces no
     * rows. The counter is incremented before use, so the first row gets id 10001, the second
     * 10002, and so on. onClick relies on exactly this numbering.
     */
    private void addAccountItems(LinearLayout mainView) {
        int id = 10000;
        for (Account item : AppConfig.currentAccount.getOtherAccounts()) {
            id++;
            RelativeLayout accountItemLayout = new RelativeLayout(this);
            accountItemLayout.setId(id);
            accountItemLayout.setOnClickListener(this);
            LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(scaleWidth(318), scaleHeight(46));
            accountParams.gravity = Gravity.CENTER_HORIZONTAL;
            accountParams.setMargins(0, scaleHeight(20), 0, 0);
            applyLayoutParams(accountItemLayout, accountParams);
            // The row whose uid matches the logged-in account gets the account_item background,
            // which marks it apart from the others. Tapping that row only shows a message.
            if (item.getUid().equals(AppConfig.currentAccount.getUid())) {
                accountItemLayout.setBackgroundResource(R.drawable.account_item);
            } else {
                accountItemLayout.setBackgroundResource(R.drawable.server_list_item);
            }

            LinearLayout accountLabelLayout = new LinearLayout(this);
            accountLabelLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams labelLayoutParam = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
            labelLayoutParam.setMargins(scaleWidth(10), 0, 0, 0);
            labelLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            labelLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
            applyLayoutParams(accountLabelLayout, labelLayoutParam);

            TextView accountLabel = new TextView(this);
            accountLabel.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams accountLabelParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
            applyLayoutParams(accountLabel, accountLabelParams);
            accountLabel.setTextSize(14);

            TextView emailLabel = new TextView(this);
            emailLabel.setTextColor(Color.BLACK);
            emailLabel.setTextSize(10);
            LinearLayout.LayoutParams emailLabelParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
            applyLayoutParams(emailLabel, emailLabelParams);

            TextView statusLabel = new TextView(this);
            statusLabel.setTextColor(Color.BLACK);
            RelativeLayout.LayoutParams statusContainer = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
            statusContainer.setMargins(scaleWidth(0), 0, scaleWidth(10), 0);
            statusContainer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            statusContainer.addRule(RelativeLayout.CENTER_VERTICAL);
            applyLayoutParams(statusLabel, statusContainer);
            statusLabel.setTextSize(14);

            ImageView accountImage = new ImageView(this);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
            imageParams.setMargins(0, 0, 0, 0);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            applyLayoutParams(accountImage, imageParams);
            // The uid and e-mail labels stack vertically on the left, and the status label sits on
            // the right of the row.
            accountLabelLayout.addView(accountLabel);
            accountLabelLayout.addView(emailLabel);
            accountItemLayout.addView(accountLabelLayout);
            accountItemLayout.addView(statusLabel);
            accountItemLayout.addView(accountImage);
            mainView.addView(accountItemLayout);

            accountLabel.setText("ID: " + item.getUid());
            // A null or empty e-mail hides the second label with GONE, so it takes no space and
            // the ID label alone is centred.
            if (item.getEmail() == null || "".equals(item.getEmail())) {
                emailLabel.setVisibility(View.GONE);
            } else {
                emailLabel.setText(getString(R.string.email) + ": " + item.getEmail());
            }

            // Shows the VIP label when getSubStatus is true and the free label otherwise.
            if (item.getSubStatus()) {
                statusLabel.setText(getString(R.string.vip_account));
            } else {
                statusLabel.setText(getString(R.string.free_account));
            }
        }
    }

    private void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens LoginActivity without a uid extra and closes this screen.
        otherAccountButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SwitchAccountActivity.this, LoginActivity.class));
                SwitchAccountActivity.this.finish();
            }
        });
    }


    /**
     * Maps a row id back to its list index: a tap on the third row, whose id is 10003, gives 10003
     * - 10000 - 1 = 2. The index is only correct while getOtherAccounts still has the order and
     * size it had when the rows were built.
     */
    @Override
    public void onClick(View v) {
        int index = v.getId() - 10000 - 1;
        final Account item = AppConfig.currentAccount.getOtherAccounts().get(index);
        final String uid = item.getUid();
        // Selecting the account that is already logged in shows a message and sends no login
        // request.
        if (uid.equals(AppConfig.currentAccount.getUid())) {
            AppHelper.showMessageDialog(SwitchAccountActivity.this, "The account is logged in.");
            return;
        }
        // A null result means no password is stored for this uid, which sends the user to the
        // login form below.
        String password = CredentialStore.getInstance().getPassword(uid);
        if (password != null) {
            final LoadingDialog dialog = new LoadingDialog(this, getString(R.string.login));
            dialog.show();

            // Logs in with the stored password. The loading dialog is dismissed in both callbacks.
            AccountManager.getInstance().login(SwitchAccountActivity.this, uid, password, new LoginCallback() {
                @Override
                public void onError(int code, final String errorMessage) {
                    dialog.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error is shown on the main thread; this screen stays open, so
                            // another account can be tried.
                            AppHelper.showMessageDialog(SwitchAccountActivity.this, errorMessage);
                        }
                    });
                }

                @Override
                public void onSuccess(final int accountState, final Account account) {
                    dialog.dismiss();

                    // The global current account is replaced before the UI-thread task runs, so
                    // that task and the state updates below both see the new account.
                    AppConfig.currentAccount = account;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.showMessageDialog(SwitchAccountActivity.this, "Login successful.");
                            SwitchAccountActivity.this.finish();
                        }
                    });
                    // Any state other than 4 clears vipRemoved, so the flag never carries over
                    // from an earlier login.
                    if (accountState == 4) {
                        // State 4 sets the vipRemoved flag and opens RemoveVipActivity, on top of
                        // the message shown above.
                        AppConfig.vipRemoved = true;
                        startActivity(new Intent(SwitchAccountActivity.this, RemoveVipActivity.class));
                    } else {
                        AppConfig.vipRemoved = false;
                    }

                    // While homeRefreshPaused is true, the VIP state, the last code and the home
                    // screen are all left untouched.
                    if (!AppConfig.homeRefreshPaused) {
                        if (account.getSubStatus()) {
                            // A subscribed account sets the last code to 100 and vipState to 1;
                            // the else branch sets both to 0.
                            ApiManager.getInstance().setLastCode(100);
                            AppConfig.vipState = 1;

                            // The static home instance is null-checked because the home screen may
                            // not exist; in that case only the global state changes.
                            HomeActivity homeActivity = HomeActivity.homeInstance;
                            if (homeActivity != null) {
                                homeActivity.hideVipIfMember();
                            }
                        } else {
                            ApiManager.getInstance().setLastCode(0);
                            AppConfig.vipState = 0;
                            HomeActivity homeActivity = HomeActivity.homeInstance;
                            if (homeActivity != null) {
                                homeActivity.showFreeTime();
                            }
                        }
                    }
                }
            });
        } else {
            // With no stored password, the uid is passed as the "login_uid" extra. Unlike the
            // other-account button, this path leaves this screen open underneath.
            Intent nextPage = new Intent(SwitchAccountActivity.this, LoginActivity.class);
            nextPage.putExtra("login_uid", uid);
            startActivity(nextPage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initContentView must come first, because buildTitleAndButton looks up views in the
        // layout it inflates. bindListeners comes last, because it uses fields set by both.
        initContentView();
        buildTitleAndButton();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
