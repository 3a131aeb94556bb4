/*
 * Builds the rating page from its layout, sizing each view with BaseActivity's screen-relative
 * helpers, then wires the back button, the star control and the submit button. Each star change
 * enables or disables submit. Submit reads the mark as a whole number, logs it with the count in
 * the event name, and sends five stars to the store page and anything less to FeedbackActivity,
 * closing the page either way. onCreate logs entry and builds the views before the listeners,
 * because the listeners use the fields that initViews fills.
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

/**
 * Rating page: five stars in whole steps and a submit button. Five stars open the app's store
 * page to leave a review there; fewer open the feedback form.
 */
public class GradeUI extends BaseActivity {

    private RelativeLayout backLayout;

    private StarIconView starView;

    private TextView submitButton;

    private void initViews() {
        setContentView(R.layout.activity_grade);
        RelativeLayout layout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(matchParent, wrapSize);
        // Pushes the header below the status bar, plus 10 px.
        lp.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        layout.setLayoutParams(lp);

        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        llp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left margin is 17 units of a 375-wide design; on a 1080 px wide screen that is
        // 17*1080/375 = 48 px after integer division.
        llp.setMargins(17 * screenWidth / 375, getHeightPercent(1), 0, 0);
        backLayout.setLayoutParams(llp);

        ImageView backImage = findViewById(R.id.back_listview);
        // 16 by 27 design units; on a 1080 px wide screen that is 46 by 77 px.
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

        TextView text = findView(R.id.grade_text);
        lp = new LinearLayout.LayoutParams(scaleWidth(315), wrapSize);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, scaleHeight(60), 0, 0);
        applyLayoutParams(text, lp);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xff3d4e84);
        text.setTextSize(16f);

        LinearLayout starLayout = findView(R.id.grade_star_layout);
        lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, scaleHeight(30), 0, 0);
        applyLayoutParams(starLayout, lp);
        starView = new StarIconView(this);
        // Set to whole steps; the submit handler casts the mark to int, which drops any fraction.
        starView.setPointIntegerMark(true);
        starLayout.addView(starView);

        submitButton = findView(R.id.grade_submit);
        lp = new LinearLayout.LayoutParams(scaleWidth(303), scaleHeight(52));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, scaleHeight(40), 0, 0);
        applyLayoutParams(submitButton, lp);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setBackgroundResource(R.drawable.home_get_vip_bg);
        submitButton.setTextColor(0xffffffff);
        submitButton.setTextSize(18f);
        // Enabled once a star is chosen.
        submitButton.setEnabled(false);
    }

    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        starView.setOnStarChangeListener(new StarIconView.OnStarChangeListener() {
            @Override
            public void onStarChanged(float mark) {
                // Going back to zero stars disables submit again.
                submitButton.setEnabled(mark > 0);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a mark of 4 logs grade_page_submit_4 and opens feedback; a mark of 5
                // logs grade_page_submit_5 and opens the store.
                int stars = (int) starView.getPointStarMark();
                Analytics.getInstance().logEvent(GradeUI.this, "grade_page_submit_" + stars);
                if (stars >= 5) {
                    openStorePage();
                } else {
                    startActivity(new Intent(GradeUI.this, FeedbackActivity.class));
                }
                // The page finishes after starting either destination, so going back from there
                // skips it.
                finish();
            }
        });
    }

    /**
     * The Play Store app when it is there, otherwise its web page.
     */
    private void openStorePage() {
        try {
            // setPackage restricts the intent to the store app. Without that app startActivity
            // throws, and the catch opens the web address instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the page closes it.
        try {
            Analytics.getInstance().logEvent(this, "enter_grade_page");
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
