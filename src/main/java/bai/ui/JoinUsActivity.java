/*
 * Builds the join-us page and picks its texts from pageType, which onCreate reads from the intent
 * before initViews runs. initViews lays out the views in screen-relative sizes. For type 2 it also
 * checks ApiManager's config to decide whether the group button shows. The listeners close the
 * page from back or close; the group button logs the click, marks the group prompt as shown and
 * opens the group link.
 */
package bai.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.analytics.Analytics;
import app.util.DrawableCache;
import app.vpn.ApiManager;
import app.vpn.Bootstrapper;

/**
 * Join-us page. page_type 1 invites the user to the Facebook group; page_type 2 thanks the user
 * after feedback was sent and offers the group too while the config enables it.
 */
public class JoinUsActivity extends BaseActivity {

    private RelativeLayout backLayout;

    private TextView groupButton;

    private TextView closeButton;

    /**
     * Any value other than 2 gets the invite layout, the same as 1.
     */
    private int pageType = 1;

    private void initViews() {
        setContentView(R.layout.activity_join_us);
        RelativeLayout layout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(matchParent, wrapSize);
        // Pushes the header below the status bar, plus 10 px.
        lp.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        layout.setLayoutParams(lp);

        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        llp.addRule(RelativeLayout.CENTER_VERTICAL);
        llp.setMargins(17 * screenWidth / 375, getHeightPercent(1), 0, 0);
        backLayout.setLayoutParams(llp);

        ImageView backImage = findViewById(R.id.back_listview);
        llp = new RelativeLayout.LayoutParams(16 * screenWidth / 375, 27 * screenWidth / 375);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        backImage.setLayoutParams(llp);
        backImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this,
                "assets/res/common_drawable/common_back.png"));

        TextView title = findViewById(R.id.title);
        llp = new RelativeLayout.LayoutParams(getWidthPercent(60), getHeightPercent(6));
        llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llp.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(llp);
        title.setTextSize(20f);
        title.setTextColor(0xff1b3a59);
        title.setGravity(Gravity.CENTER);

        TextView text = findView(R.id.join_us_text);
        lp = new LinearLayout.LayoutParams(scaleWidth(315), wrapSize);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, scaleHeight(60), 0, 0);
        applyLayoutParams(text, lp);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xff3d4e84);
        text.setTextSize(16f);

        groupButton = findView(R.id.join_us_group);
        lp = new LinearLayout.LayoutParams(scaleWidth(303), scaleHeight(52));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, scaleHeight(40), 0, 0);
        applyLayoutParams(groupButton, lp);
        groupButton.setGravity(Gravity.CENTER);
        groupButton.setBackgroundResource(R.drawable.home_get_vip_bg);
        groupButton.setTextColor(0xffffffff);
        groupButton.setTextSize(18f);

        closeButton = findView(R.id.join_us_close);
        lp = new LinearLayout.LayoutParams(scaleWidth(303), scaleHeight(52));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, scaleHeight(12), 0, 0);
        applyLayoutParams(closeButton, lp);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextColor(0xff3d4e84);
        closeButton.setTextSize(16f);

        if (pageType == 2) {
            title.setText(R.string.join_us_feedback_title);
            // A config that is not loaded yet counts as group disabled, so the button is hidden
            // instead of failing on null.
            boolean groupEnabled = ApiManager.getInstance().config != null
                    && ApiManager.getInstance().config.isFbGroupEnabled();
            text.setText(groupEnabled ? R.string.join_us_feedback_group_text : R.string.join_us_feedback_text);
            // GONE rather than INVISIBLE, so the vertical layout gives its space to the close
            // button below.
            groupButton.setVisibility(groupEnabled ? View.VISIBLE : View.GONE);
            closeButton.setText(R.string.join_us_ok);
        } else {
            // In the invite layout the group button always shows, whatever the config says.
            title.setText(R.string.join_us_title);
            text.setText(R.string.join_us_group_text);
            closeButton.setText(R.string.join_us_not_now);
        }
    }

    private void setListeners() {
        // One listener serves both back and close, so both just finish the page without logging.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backLayout.setOnClickListener(close);
        closeButton.setOnClickListener(close);
        groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(JoinUsActivity.this, "join_us_page_click_group");
                // Once the user went to the group, the group prompt is not offered again.
                Bootstrapper.getInstance().markFbGroupShown(JoinUsActivity.this);
                // The mark is set before startActivity, so it is kept even if opening the link
                // fails.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_group_url))));
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the page closes it.
        try {
            // A missing extra gives 1.
            pageType = getIntent().getIntExtra("page_type", 1);
            // The event name carries the type, for example enter_join_us_page_2 for the thank-you
            // page.
            Analytics.getInstance().logEvent(this, "enter_join_us_page_" + pageType);
            initViews();
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }
}
