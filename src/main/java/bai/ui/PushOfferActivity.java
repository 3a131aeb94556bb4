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

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.Logger;
import app.analytics.Analytics;
import app.util.DrawableCache;

/**
 * VIP offer popup; its button opens the store.
 */
public class PushOfferActivity extends BaseActivity {
    /**
     * Set while the popup is open, so a purchase elsewhere can close it.
     */
    public static Activity instance;
    private ImageView closeButton = null;
    private RelativeLayout goButtonLayout = null;

    public void buildLayout() {
        getWindow().setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/self_translate.png"));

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
        tipText.setText(getString(R.string.push_offer_desc));
        applyLayoutParams(tipText, tiplp);

        goButtonLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams btnContainerlp = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        btnContainerlp.setMargins(0, scaleHeight(25), 0, scaleHeight(20));
        btnContainerlp.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(goButtonLayout, btnContainerlp);
        goButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);

        TextView goText = new TextView(this);
        RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        btnlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        goText.setText(getString(R.string.upgrade_to_vip));
        goText.setTextColor(Color.WHITE);
        goText.getPaint().setFakeBoldText(true);
        goText.setTextSize(15);
        applyLayoutParams(goText, btnlp);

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

        // The popup stays under the store; a purchase closes both.
        goButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(PushOfferActivity.this, "click_push_offer");
                Intent intent = new Intent(PushOfferActivity.this, SupperActivity.class);
                intent.putExtra("page_from", "push_offer");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            instance = this;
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
