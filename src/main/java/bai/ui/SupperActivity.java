/*
 * Subscription store screen where the user picks a yearly, monthly or weekly plan and starts the
 * purchase. onCreate records the caller and logs entry, then builds the layout, paints the plan
 * buttons and wires the click handlers. The steps run in that order because the handlers and
 * backgrounds use views that initViews finds. selectedPlan is the shared state: the plan buttons
 * set it and repaint, and the subscribe button reads it to choose the analytics event and product
 * id sent to PurchaseManager. onDestroy logs the exit, releases the backgrounds and clears the
 * static currentActivity reference. If setup throws any Exception or Error, the screen closes.
 */
package bai.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.analytics.Analytics;
import iap.PurchaseManager;
import app.util.DrawableCache;
import app.vpn.EventTracker;

public class SupperActivity extends BaseActivity {
    /**
     * Points at the live instance between onCreate and onDestroy, and is null otherwise.
     */
    public static Activity currentActivity;
    private RelativeLayout backLayout;
    private ImageView yearButton;
    private ImageView monthButton;
    private ImageView weekButton;
    private LinearLayout subscribeLayout;
    /**
     * Chosen plan: 1 is yearly (the default), 2 is monthly and 3 is weekly; the click handlers
     * assign only these values.
     */
    private int selectedPlan = 1;
    /**
     * Caller tag read from the intent extra "page_from"; it may be null when the extra is absent,
     * so each use checks for null first.
     */
    private String pageFrom = "";

    /**
     * Inflates the layout and sizes each view in proportion to the screen. Widths are scaled by
     * screenWidth / 375 and heights or vertical margins by screenHeight / 667. For example, on a
     * 750 by 1334 screen the back icon is 32 by 54 and the top margin of the buttons block is 40.
     * It also fills the subscribe label and the terms text.
     */
    private void initViews() {
        setContentView(R.layout.activity_vip);
        ScrollView scrollView = findView(R.id.store_scroll);
        scrollView.setBackgroundColor(Color.WHITE);
        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(
                getWidthPercent(8), getHeightPercent(8));
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The top margin adds the status bar height, so the back control sits 10 px below the
        // status bar.
        backLayoutParams.setMargins(10 * screenWidth / 375,
                getStatusBarHeight() + 10, 0, 0);
        backLayout.setLayoutParams(backLayoutParams);
        ImageView backButton = findViewById(R.id.back_listview);
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
                16 * screenWidth / 375, 27 * screenWidth / 375);
        backButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backButton.setLayoutParams(backButtonParams);
        backButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(
                this, "assets/res/common_drawable/common_back.png"));
        LinearLayout buttonsLayout = findViewById(R.id.btn_layout);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                351 * screenWidth / 375, wrapSize);
        buttonsParams.setMargins(0, (20 * screenHeight) / 667, 0, 0);
        buttonsLayout.setLayoutParams(buttonsParams);
        LinearLayout adLayout = findViewById(R.id.ad_bg_layout);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                wrapSize, wrapSize);
        adParams.setMargins(0, (getStatusBarHeight() + 10), 0, 0);
        adLayout.setLayoutParams(adParams);
        ImageView adImage = findView(R.id.store_ad);
        LinearLayout.LayoutParams adImageParams = new LinearLayout.LayoutParams(
                (211 * 599 * screenHeight) / 273470, scaleHeight(211));
        adImageParams.setMargins(0, scaleHeight(15), 0, 0);
        adImage.setBackground(DrawableCache.getInstance().loadDrawable(this,
                "assets/res/store_drawable/ad_bg.png"));
        applyLayoutParams(adImage, adImageParams);
        yearButton = findViewById(R.id.btn_year);
        monthButton = findViewById(R.id.btn_month);
        weekButton = findViewById(R.id.btn_week);
        LinearLayout.LayoutParams yearButtonParams = new LinearLayout.LayoutParams(
                (546 * 50 * screenWidth) / 39000, (50 * screenWidth) / 375);
        yearButtonParams.setMargins(0, (5 * screenHeight) / 667, 0, 0);
        yearButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
        yearButton.setLayoutParams(yearButtonParams);
        LinearLayout.LayoutParams monthButtonParams = new LinearLayout.LayoutParams(
                (546 * 50 * screenWidth) / 39000, (50 * screenWidth) / 375);
        monthButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
        monthButtonParams.setMargins(0, (14 * screenHeight) / 667, 0, 0);
        monthButton.setLayoutParams(monthButtonParams);
        LinearLayout.LayoutParams weekButtonParams = new LinearLayout.LayoutParams(
                (546 * 50 * screenWidth) / 39000,
                scaleWidth(50));
        weekButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
        weekButtonParams.setMargins(0, (14 * screenHeight) / 667, 0, 0);
        weekButton.setLayoutParams(weekButtonParams);
        subscribeLayout = findViewById(R.id.sub_now_layout);
        // Centres the label inside the subscribe button on both axes.
        subscribeLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(
                scaleWidth(303),
                scaleHeight(52)
        );
        subLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        subLayoutParams.setMargins(0, (screenHeight * 20 / 667), 0, (screenHeight * 15 / 667));
        subscribeLayout.setLayoutParams(subLayoutParams);
        subscribeLayout.setBackgroundResource(R.drawable.home_get_vip_bg);
        TextView subText = findViewById(R.id.sub_now_text);
        subText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        subText.setTextColor(Color.WHITE);
        subText.setTextSize(20f);
        subText.setText("Subscribe Now");
        subText.getPaint().setFakeBoldText(true);
        TextView descText = findView(R.id.sub_desc);
        descText.setTextColor(Color.GRAY);
        descText.setTextSize(12f);
        descText.setText("Types of auto-renewable subscriptions: $4.99/week with 3-day free trial, $9.99/month with 7-day free trial, $49.99/year with 7-day free trial. Subscription payments will be charged to your Google account at confirmation of purchase. Subscription automatically begins after the period of free trial unless auto-renew is turned off at least 24 hours before the end of the period of free trial. Account will be charged for renewal within 24-hours prior to the end of the current period,and identify the cost of the renewal. Subscription may be managed and auto-renewal may be turned off by going to Google Play - Subscriptions. Please note: If you cancel a subscription purchased on Google Play, you will not receive a refund for the current billing period, but will continue to receive the subscription content for the remainder of the current billing period, regardless of the cancellation date.The cancellation goes into effect after the current billing period has passed.You may contact the developer to get refund if you need.\n\n");
    }

    /**
     * Resets all three buttons to their plain images, then swaps in the highlighted image for the
     * chosen plan. Any selectedPlan value other than 1 or 2 highlights the weekly button.
     */
    private void updatePlanBackgrounds() {
        yearButton.setBackground(DrawableCache.getInstance().loadDrawable(this,
                "assets/res/store_drawable/year_price_7.png"));
        monthButton.setBackground(DrawableCache.getInstance().loadDrawable(this,
                "assets/res/store_drawable/month_price.png"));
        weekButton.setBackground(DrawableCache.getInstance().loadDrawable(this,
                "assets/res/store_drawable/week_price.png"));
        // Only one button is highlighted, because the others were just reset above.
        if (selectedPlan == 1) {
            yearButton.setBackground(DrawableCache.getInstance().loadDrawable(
                    this, "assets/res/store_drawable/year_price_7_choice.png"));
        } else if (selectedPlan == 2) {
            monthButton.setBackground(DrawableCache.getInstance()
                    .loadDrawable(this,
                            "assets/res/store_drawable/month_price_choice.png"));
        } else {
            weekButton.setBackground(DrawableCache.getInstance()
                    .loadDrawable(this,
                            "assets/res/store_drawable/week_price_choice.png"));
        }
    }

    /**
     * Plan buttons only change the selection and repaint; nothing is bought until the subscribe
     * button is pressed. The back control closes the screen.
     */
    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 1;
                updatePlanBackgrounds();
            }
        });
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 2;
                updatePlanBackgrounds();
            }
        });
        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 3;
                updatePlanBackgrounds();
            }
        });
        subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the plan-specific event, then starts a purchase of that plan's product id;
                // a selectedPlan outside 1 to 3 does nothing.
                if (selectedPlan == 1) {
                    Analytics.getInstance().logEvent(SupperActivity.this, "store_page_click_year");
                    PurchaseManager.getInstance().pay(SupperActivity.this, "spvp0005", false);
                } else if (selectedPlan == 2) {
                    Analytics.getInstance().logEvent(SupperActivity.this, "store_page_click_month");
                    PurchaseManager.getInstance().pay(SupperActivity.this, "spvp0001", false);
                } else if (selectedPlan == 3) {
                    Analytics.getInstance().logEvent(SupperActivity.this, "store_page_click_week");
                    PurchaseManager.getInstance().pay(SupperActivity.this, "spvp0004", false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting currentActivity first makes the reference available even if a later step throws.
        try {
            currentActivity = this;
            pageFrom = getIntent().getStringExtra("page_from");
            Analytics.getInstance().logEvent(this, "enter_store_page");
            // Tracking runs only when the caller tag is exactly "home"; onDestroy checks the same
            // tag.
            if (pageFrom != null && pageFrom.equals("home")) {
                EventTracker.getInstance().track(this, "store");
            }
            // initViews must run before updatePlanBackgrounds and setListeners, because both use
            // the view fields it assigns.
            initViews();
            updatePlanBackgrounds();
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (Error error) {
            error.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The close event is logged and "home" is tracked on every destroy, even if onCreate
        // failed.
        super.onDestroy();
        Analytics.getInstance().logEvent(this, "close_store_page");
        if (pageFrom != null && pageFrom.equals("home")) {
            EventTracker.getInstance().track(this, "home");
        }
        // The view fields are null if onCreate failed before initViews assigned them; the catch
        // then prints the trace instead of letting onDestroy throw.
        try {
            yearButton.setBackground(null);
            monthButton.setBackground(null);
            weekButton.setBackground(null);
            subscribeLayout.setBackground(null);
            currentActivity = null;
            // Asks the runtime to collect garbage after the backgrounds are dropped; the runtime
            // may ignore the request.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }
}
