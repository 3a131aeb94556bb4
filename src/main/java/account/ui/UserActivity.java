/*
 * Builds the account screen, whose rows show the current account's UID, bound e-mail, device count
 * and password state, and sends taps on those rows to other account screens. onCreate lays out
 * every view by scaling design sizes to the screen, attaches the click listeners, then fills the
 * rows from the static AppConfig.currentAccount. onResume fills them again, so changes made on
 * screens opened from here appear on return. Each click handler reads that shared field again at
 * tap time rather than relying on what the rows show. initViews must run first, because the other
 * two methods use the view fields it assigns.
 */
package account.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bai.ui.BaseActivity;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.AppConfig;

import app.analytics.Analytics;

import app.util.DrawableCache;

public class UserActivity extends BaseActivity {

    /**
     * Rows and the button that setListeners attaches click handlers to; initViews assigns them, so
     * they are null until it has run.
     */
    private RelativeLayout backLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout deviceLayout;
    private RelativeLayout passwordLayout;
    private LinearLayout switchAccountLayout;

    /**
     * Views whose text or visibility refreshUserInfo rewrites; the null initializers last only
     * until initViews looks the views up.
     */
    private TextView accountText = null;
    private TextView passwordLabel = null;
    private TextView emailContent = null;
    private TextView deviceContent = null;

    /**
     * Icon on the e-mail row. It is visible only while no e-mail is bound, which is also the only
     * case in which tapping the row opens EmailActivity.
     */
    private ImageView emailInfoIcon = null;

    // Sizes are scaled from a 375x667 design layout
    private void initViews(){
        // setContentView must come before any findViewById, or every lookup below returns null and
        // the first layout call throws.
        setContentView(R.layout.account_user);
        LinearLayout mainLayout = findViewById(R.id.account_user_layout);

        RelativeLayout listLayout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the top bar below the status bar, with 10 extra pixels.
        listParams.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        listLayout.setLayoutParams(listParams);

        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Design units become pixels as value * screenWidth / 375 with integer division: on a
        // 1080-pixel-wide screen, 17 * 1080 / 375 = 48.96, truncated to 48.
        backLayoutParams.setMargins(17 * screenWidth / 375, getHeightPercent(1),0,0);
        backLayout.setLayoutParams(backLayoutParams);

        ImageView backView = findViewById(R.id.back_listview);
        // Multiplying before dividing keeps the precision: 16 * 1080 / 375 gives 46, while writing
        // 1080 / 375 * 16 would give 2 * 16 = 32.
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(16 * screenWidth / 375, 27 * screenWidth / 375);
        backParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backView.setLayoutParams(backParams);
        // Images are loaded from asset paths through the shared DrawableCache instance rather than
        // from drawable resources.
        backView.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png"));

        LinearLayout userContent = findViewById(R.id.user_content);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(13 * screenWidth / 375, 14 * screenWidth / 375, 13 * screenWidth / 375, 14 * screenWidth / 375);
        userContent.setLayoutParams(contentParams);

        ImageView userIcon = findViewById(R.id.user_icon);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(93 * screenWidth / 375, 93 * screenWidth / 375);
        iconParams.setMargins(0, 18 * screenWidth / 375, 0, 0);
        userIcon.setLayoutParams(iconParams);
        userIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/user_icon.png"));

        LinearLayout accountLayout = findViewById(R.id.user_account_layout);
        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accountParams.setMargins(0, 16 * screenWidth / 375, 0, 0);
        accountLayout.setLayoutParams(accountParams);

        accountText = findViewById(R.id.user_account);
        // Opaque ARGB colour, also used for every label on the rows below; setTextSize takes its
        // value in sp.
        accountText.setTextColor(0xff3d4e84);
        accountText.setTextSize(16);

        emailLayout = findViewById(R.id.email_layout);
        // The e-mail, device and password rows use the same 318x46 design size, margins and
        // background so that they look alike, so a change to one usually belongs in all three.
        LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(scaleWidth(318), scaleHeight(46));
        emailParams.setMargins(20 * screenWidth / 375, 14 * screenHeight / 375, 20 * screenWidth / 375, 0);
        emailLayout.setLayoutParams(emailParams);
        emailLayout.setBackgroundResource(R.drawable.server_list_item);

        TextView emailLabel = findViewById(R.id.email_label);
        emailLabel.setText(this.getString(R.string.email));
        RelativeLayout.LayoutParams emailLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emailLabelParams.setMargins(scaleWidth(11), 0, 0, 0);
        emailLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        emailLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        emailLabel.setLayoutParams(emailLabelParams);
        emailLabel.setTextColor(0xff3d4e84);
        emailLabel.setTextSize(18);
        // setFakeBoldText makes the paint draw the text bold without changing the typeface.
        emailLabel.getPaint().setFakeBoldText(true);

        emailInfoIcon = findViewById(R.id.email_info);
        RelativeLayout.LayoutParams emailIconParams = new RelativeLayout.LayoutParams(6 * screenWidth / 375, 9 * screenHeight / 667);
        emailIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        emailIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        emailIconParams.setMargins(0, 0, scaleWidth(11), 0);
        emailInfoIcon.setLayoutParams(emailIconParams);
        emailInfoIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/account_info.png"));

        emailContent = findViewById(R.id.email_content);
        RelativeLayout.LayoutParams emailContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emailContentParams.setMargins(0, 0, 15 * screenWidth / 375, 0);
        // Placed to the left of the info icon. Because refreshUserInfo hides that icon with
        // INVISIBLE rather than GONE, the e-mail text keeps the same position whether or not an
        // address is bound.
        emailContentParams.addRule(RelativeLayout.LEFT_OF, R.id.email_info);
        emailContentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        emailContent.setLayoutParams(emailContentParams);
        emailContent.setTextSize(14);

        deviceLayout = findViewById(R.id.device_layout);
        LinearLayout.LayoutParams deviceParams = new LinearLayout.LayoutParams(scaleWidth(318), scaleHeight(46));
        deviceParams.setMargins(20 * screenWidth / 375, 14 * screenHeight / 375, 20 * screenWidth / 375, 0);
        deviceLayout.setLayoutParams(deviceParams);
        deviceLayout.setBackgroundResource(R.drawable.server_list_item);

        TextView deviceLabel = findViewById(R.id.device_label);
        deviceLabel.setText(this.getString(R.string.my_devices));
        RelativeLayout.LayoutParams deviceLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deviceLabelParams.setMargins(scaleWidth(11), 0, 0, 0);
        deviceLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        deviceLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        deviceLabel.setLayoutParams(deviceLabelParams);
        deviceLabel.setTextColor(0xff3d4e84);
        deviceLabel.setTextSize(18);
        deviceLabel.getPaint().setFakeBoldText(true);


        deviceContent = findViewById(R.id.device_content);
        RelativeLayout.LayoutParams deviceContentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deviceContentParams.setMargins(0, 0, 15 * screenWidth / 375, 0);
        // The device row has no info icon, so the count is pinned to the row's right edge instead.
        deviceContentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deviceContentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        deviceContent.setLayoutParams(deviceContentParams);
        deviceContent.setTextColor(0xff3d4e84);
        // Placeholder shown before refreshUserInfo runs; it stays if no account is set.
        deviceContent.setText("1/1");
        deviceContent.setTextSize(18);

        passwordLayout = findViewById(R.id.password_layout);
        LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(scaleWidth(318), scaleHeight(46));
        passwordParams.setMargins(20 * screenWidth / 375, 14 * screenHeight / 375, 20 * screenWidth / 375, 0);
        passwordLayout.setLayoutParams(passwordParams);
        passwordLayout.setBackgroundResource(R.drawable.server_list_item);

        passwordLabel = findViewById(R.id.password_label);
        // With an account set, refreshUserInfo replaces this literal with a string resource.
        passwordLabel.setText("Change Password");
        RelativeLayout.LayoutParams passwordLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        passwordLabelParams.setMargins(scaleWidth(11), 0, 0, 0);
        passwordLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        passwordLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        passwordLabel.setLayoutParams(passwordLabelParams);
        passwordLabel.setTextColor(0xff3d4e84);
        passwordLabel.setTextSize(18);
        passwordLabel.getPaint().setFakeBoldText(true);

        // Unlike the e-mail icon, this icon is local and is never hidden.
        ImageView passwordInfoIcon = findViewById(R.id.password_info);
        RelativeLayout.LayoutParams passwordIconParams = new RelativeLayout.LayoutParams(6 * screenWidth / 375, 9 * screenHeight / 667);
        passwordIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        passwordIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        passwordIconParams.setMargins(0, 0, scaleWidth(11), 0);
        passwordInfoIcon.setLayoutParams(passwordIconParams);
        passwordInfoIcon.setBackground(DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/account_info.png"));

        switchAccountLayout = findViewById(R.id.switch_account_layout);
        // Centers the button's text child inside the button.
        switchAccountLayout.setGravity(Gravity.CENTER);

        // The button's height is scaled by width, as its width is, so its shape stays fixed on any
        // screen; its vertical margins are scaled by height.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(223 * screenWidth / 375, 52 * screenWidth / 375);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textParams.setMargins(0, 40 * screenHeight / 667, 0, 15 * screenHeight / 667);
        switchAccountLayout.setLayoutParams(textParams);
        switchAccountLayout.setBackgroundResource(R.drawable.home_get_vip_bg);
        TextView switchAccountText = findViewById(R.id.switch_account_text);
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switchAccountText.setLayoutParams(switchParams);
        switchAccountText.setTextColor(Color.WHITE);
        switchAccountText.setTextSize(20);
        switchAccountText.setText(getString(R.string.switch_account));
        switchAccountText.getPaint().setFakeBoldText(true);

    }

    private void setListeners(){

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish returns to whichever screen started this one.
                finish();
            }
        });

        switchAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent(UserActivity.this, "account_click_switch_account");
                // A missing account, a null list of other accounts or an empty list all lead to
                // the login screen; only a non-empty list opens the switcher.
                if(AppConfig.currentAccount != null && AppConfig.currentAccount.getOtherAccounts() != null
                    && AppConfig.currentAccount.getOtherAccounts().size() > 0){
                    Intent intent = new Intent(UserActivity.this, SwitchAccountActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(UserActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only opens the binding screen while no e-mail is bound
                if(AppConfig.currentAccount != null){
                    // Null and the empty string both count as unbound. When an address is bound,
                    // the tap does nothing and logs no event.
                    if(AppConfig.currentAccount.getEmail() == null || "".equals(AppConfig.currentAccount.getEmail())){
                        Analytics.getInstance().logEvent(UserActivity.this, "account_click_email");
                        Intent intent = new Intent(UserActivity.this, EmailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        deviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the device list whether or not an account is set.
                Analytics.getInstance().logEvent(UserActivity.this, "account_click_devices");
                Intent intent = new Intent(UserActivity.this, DeviceListActivity.class);
                startActivity(intent);
            }
        });

        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // password_type is 2 when the account has a non-empty password and 1 otherwise,
                // as when no account is set. With an account, refreshUserInfo uses the same test
                // to choose the row label, so the label and the extra agree.
                Intent intent = new Intent(UserActivity.this, ModifyPasswordActivity.class);
                if(AppConfig.currentAccount != null && AppConfig.currentAccount.getPassword() != null && !"".equals(AppConfig.currentAccount.getPassword())){
                    Analytics.getInstance().logEvent(UserActivity.this, "account_click_modify_pwd");
                    intent.putExtra("password_type", 2);
                }else{
                    Analytics.getInstance().logEvent(UserActivity.this, "account_click_set_pwd");
                    intent.putExtra("password_type", 1);
                }
                startActivity(intent);
            }
        });

    }

    /**
     * Copies the current account into the views. With no account it changes nothing, so the views
     * keep whatever initViews or an earlier refresh put there.
     */
    private void refreshUserInfo(){

        if(AppConfig.currentAccount != null){
            // The UID is shown behind a fixed, untranslated prefix.
            accountText.setText("UID:" + AppConfig.currentAccount.getUid());

            if(AppConfig.currentAccount.getEmail() != null && !"".equals(AppConfig.currentAccount.getEmail())){
                // A bound address is shown in green, and the info icon is hidden. Without one, a
                // red prompt is shown and the icon appears, matching the e-mail row's click rule.
                emailContent.setTextColor(0xff11a202);
                emailContent.setText(AppConfig.currentAccount.getEmail());
                emailInfoIcon.setVisibility(ImageView.INVISIBLE);
            }else{
                emailContent.setTextColor(Color.RED);
                emailContent.setText(getString(R.string.bind_you_email));
                emailInfoIcon.setVisibility(ImageView.VISIBLE);
            }

            // Uses the same non-null, non-empty test as the password click handler, so the label
            // and the password_type extra agree.
            if(AppConfig.currentAccount.getPassword() != null && !"".equals(AppConfig.currentAccount.getPassword())){
                passwordLabel.setText(getString(R.string.change_password));
            }else{
                passwordLabel.setText(getString(R.string.set_password));
            }

            // A null or empty device list shows the same 1/1 text that initViews sets.
            if(AppConfig.currentAccount.getDeviceManagers() != null && AppConfig.currentAccount.getDeviceManagers().size() > 0){
                deviceContent.setText(AppConfig.currentAccount.getDeviceManagers().size() + "/" + AppConfig.currentAccount.getDeviceManagers().size());
            }else{
                deviceContent.setText("1/1");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: setListeners and refreshUserInfo use the view fields that initViews
        // assigns.
        initViews();
        setListeners();
        refreshUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, picking up e-mail, password or device changes
        // made on screens opened from here.
        refreshUserInfo();
    }
}
