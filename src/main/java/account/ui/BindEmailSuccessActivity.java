/*
 * Shows the confirmation screen after an email is bound: a top bar with a back button, an
 * illustration, a message with the bound address and a button. onCreate runs initView, initContent
 * and initListeners in that order. initView inflates the layout and sizes the top bar, and
 * initContent fills the body and keeps the button view in a field. initListeners then attaches
 * handlers to the two views kept in fields, and both handlers only finish the activity.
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

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.AppConfig;
import app.util.DrawableCache;

public class BindEmailSuccessActivity extends BaseActivity {

    /**
     * Kept in fields because initListeners, which runs after the two setup methods, attaches click
     * handlers to them. They are null until initView and initContent have run.
     */
    private RelativeLayout backLayout = null;
    private LinearLayout homeLayout = null;

    private void initView() {

        // Must come first, because every view lookup below, here and in initContent, searches this
        // layout.
        setContentView(R.layout.account_bind_email_success);

        RelativeLayout list_layout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is the status bar height plus 10 pixels, so the title bar sits below the
        // status bar.
        layoutParams.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        list_layout.setLayoutParams(layoutParams);

        backLayout = findViewById(R.id.back_listview_layout);
        // Both sides come from scaleWidth(30), so the tap area stays square whatever the screen's
        // aspect ratio.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.setMargins(getWidthPercent(5), getHeightPercent(1), 0, 0);
        backLayout.setLayoutParams(layoutParams1);
        ImageView back_listView = findViewById(R.id.back_listview);
        // Multiplies before dividing so integer math keeps the ratio. On a 750-pixel-wide screen
        // the icon is 750*16/375 = 32 by 750*27/375 = 54 pixels, whereas computing 16 / 375 first
        // would give 0.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(screenWidth * 16 / 375, screenWidth * 27 / 375);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        back_listView.setLayoutParams(layoutParams2);
        back_listView.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png"));

        TextView title = findViewById(R.id.title);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(getWidthPercent(60), getHeightPercent(6));
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(layoutParams3);
        // Only the title's size, colour and alignment are set here; its text is not set in this
        // class.
        title.setTextSize(20);
        title.setTextColor(0xFF1B3A59);
        title.setGravity(Gravity.CENTER);

    }

    private void initContent() {
        ImageView email_img = findView(R.id.email_img);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(scaleWidth(167), scaleHeight(180));
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams1.setMargins(0, scaleHeight(55), 0, 0);
        applyLayoutParams(email_img, layoutParams1);
        email_img.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/bind_email.png"));

        TextView email_content = findView(R.id.email_content);
        // Centres each line of the two-line message (text, newline, address) inside the view,
        // while the layout gravity below centres the view itself.
        email_content.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams2.setMargins(0, scaleHeight(55), 0, 0);
        applyLayoutParams(email_content, layoutParams2);
        // Reads the email held in AppConfig.currentAccount. When this screen is opened from
        // EmailActivity, that is the address just bound, because it is set before this screen
        // starts.
        email_content.setText(getString(R.string.bind_email_success) + "\n" + AppConfig.currentAccount.getEmail());
        email_content.setTextColor(0xFF47578A);
        email_content.setTextSize(16);

        homeLayout = findViewById(R.id.home_layout);
        homeLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        layoutParams3.gravity = Gravity.CENTER_HORIZONTAL;
        // The bottom margin scales with screen height: 15*1334/667 = 30 pixels on a
        // 1334-pixel-tall screen, and integer division drops any fraction.
        layoutParams3.setMargins(0, scaleHeight(24), 0, 15 * screenHeight / 667);
        homeLayout.setLayoutParams(layoutParams3);
        homeLayout.setBackgroundResource(R.drawable.home_get_vip_bg);
        TextView home_text = findViewById(R.id.home_text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        home_text.setLayoutParams(layoutParams);
        home_text.setTextColor(Color.WHITE);
        home_text.setTextSize(20);
        home_text.setText(getString(R.string.home));
        home_text.getPaint().setFakeBoldText(true);
    }

    private void initListeners() {
        // Both buttons only close this screen. EmailActivity finishes itself when it starts this
        // one, so closing returns past the form to the screen below it.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeLayout.setOnClickListener(new View.OnClickListener() {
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
        initContent();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
