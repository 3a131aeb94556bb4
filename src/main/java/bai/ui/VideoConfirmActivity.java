package bai.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.Logger;
import app.ads.AdManager;
import app.analytics.Analytics;
import app.model.NetConfig;
import app.util.DrawableCache;
import app.vpn.ApiManager;

/**
 * Free-time popup, by the "page_type" extra: 2 the free time is used up and a reward video gives
 * more; 3 no video is ready, try later; 4 no video is ready and the default free time was given
 * instead.
 */
public class VideoConfirmActivity extends BaseActivity {
    /**
     * Set while the popup is open, so a purchase elsewhere can close it.
     */
    public static Activity instance;
    private int pageType = 2;
    private ImageView closeButton = null;
    private RelativeLayout goButtonLayout = null;
    private TextView premiumText = null;

    public void buildLayout() {
        getWindow().setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/self_translate.png"));
        NetConfig config = ApiManager.getInstance().getConfig(this);

        RelativeLayout rootLayout = new RelativeLayout(this);

        RelativeLayout containerLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams cllp = new RelativeLayout.LayoutParams(scaleWidth(290), wrapSize);
        cllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.setLayoutParams(cllp);

        LinearLayout detailLayout = new LinearLayout(this);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        detailLayout.setBackgroundResource(R.drawable.charge_layout_bg);
        detailLayout.setLayoutParams(new RelativeLayout.LayoutParams(scaleWidth(290), wrapSize));

        TextView tipText = new TextView(this);
        tipText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams tiplp = new LinearLayout.LayoutParams(scaleWidth(250), wrapSize);
        tiplp.gravity = Gravity.CENTER_HORIZONTAL;
        tiplp.setMargins(0, scaleHeight(48), 0, 0);
        tipText.setTextColor(0xFF47578A);
        tipText.setTextSize(13);
        applyLayoutParams(tipText, tiplp);
        if (pageType == 3) {
            tipText.setText(getString(R.string.video_not_available));
        } else if (pageType == 4) {
            tipText.setText(getString(R.string.video_time_given, config.getDefaultTime() / 60));
        } else {
            tipText.setText(getString(R.string.free_time_used_up, config.getRewardTime() / 60));
        }

        goButtonLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams btnContainerlp = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        btnContainerlp.setMargins(0, scaleHeight(25), 0, 0);
        btnContainerlp.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(goButtonLayout, btnContainerlp);
        goButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);

        TextView goText = new TextView(this);
        RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        btnlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        goText.setText(getString(pageType == 2 ? R.string.watch_video : R.string.got_it));
        goText.setTextColor(Color.WHITE);
        goText.getPaint().setFakeBoldText(true);
        goText.setTextSize(15);
        applyLayoutParams(goText, btnlp);

        // A VIP has no time limit: the store is the other way on.
        premiumText = new TextView(this);
        LinearLayout.LayoutParams premiumlp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        premiumlp.gravity = Gravity.CENTER_HORIZONTAL;
        premiumlp.setMargins(0, scaleHeight(15), 0, scaleHeight(20));
        premiumText.setTextColor(0xFF47578A);
        premiumText.setTextSize(13);
        premiumText.setText(getString(R.string.upgrade_to_vip));
        applyLayoutParams(premiumText, premiumlp);

        closeButton = new ImageView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaleWidth(35), scaleHeight(44));
        lp.setMargins(0, 0, scaleWidth(25), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(lp);
        closeButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/review_drawable/review_close.png"));

        detailLayout.addView(tipText);
        goButtonLayout.addView(goText);
        detailLayout.addView(goButtonLayout);
        detailLayout.addView(premiumText);
        containerLayout.addView(detailLayout);
        containerLayout.addView(closeButton);
        rootLayout.addView(containerLayout);
        setContentView(rootLayout);
    }

    public void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Page 2 shows the reward video; the reward reaches the home screen through its state
        // listener. Pages 3 and 4 only tell, so the button closes them.
        goButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageType != 2) {
                    finish();
                    return;
                }
                Analytics.getInstance().logEvent(VideoConfirmActivity.this, "click_watch_video");
                if (AdManager.getInstance().isRewardReady(VideoConfirmActivity.this)) {
                    AdManager.getInstance().showRewardVideo(VideoConfirmActivity.this);
                    finish();
                } else {
                    Toast.makeText(VideoConfirmActivity.this, getString(R.string.video_not_ready), Toast.LENGTH_SHORT).show();
                }
            }
        });

        premiumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoConfirmActivity.this, SupperActivity.class);
                intent.putExtra("page_from", "video_confirm");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            instance = this;
            pageType = getIntent().getIntExtra("page_type", 2);
            Analytics.getInstance().logEvent(this, "enter_video_confirm_" + pageType);
            buildLayout();
            setListeners();
        } catch (Exception ex) {
            Logger.error(ex);
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
