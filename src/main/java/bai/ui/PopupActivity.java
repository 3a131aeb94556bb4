/*
 * Gives offer popups a shared layout built in code. A centred card 290 units wide holds the
 * message, the go button and, when asked for, the premium link, with a close image pinned to the
 * card's top right. Subclasses call buildPopup and then attach listeners to goButtonLayout and
 * premiumText. Both stay null until buildPopup has run, and premiumText stays null whenever
 * withPremium is false.
 */
package bai.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.util.DrawableCache;

/**
 * The frame of the offer popups: a card with a message, a go button, an optional "Upgrade to VIP"
 * link, and a close button that finishes the popup.
 */
public abstract class PopupActivity extends BaseActivity {
    protected RelativeLayout goButtonLayout = null;
    protected TextView premiumText = null;

    protected void buildPopup(String tip, String goLabel, boolean withPremium) {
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
        tipText.setText(tip);
        applyLayoutParams(tipText, tiplp);

        goButtonLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams btnContainerlp = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        // Without the premium link, this bottom margin of 20 ends the card under the button; with
        // it, the link's own bottom margin of 20 does, so the card ends with the same gap either
        // way.
        btnContainerlp.setMargins(0, scaleHeight(25), 0, withPremium ? 0 : scaleHeight(20));
        btnContainerlp.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(goButtonLayout, btnContainerlp);
        goButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);

        TextView goText = new TextView(this);
        RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        btnlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        goText.setText(goLabel);
        goText.setTextColor(Color.WHITE);
        goText.getPaint().setFakeBoldText(true);
        goText.setTextSize(15);
        applyLayoutParams(goText, btnlp);

        ImageView closeButton = new ImageView(this);
        // 35 by 44 units, inset 25 from the right; it is added to the container after the card, so
        // RelativeLayout draws it over the card's corner.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaleWidth(35), scaleHeight(44));
        lp.setMargins(0, 0, scaleWidth(25), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(lp);
        closeButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/review_drawable/review_close.png"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Children are added in display order because the vertical LinearLayout stacks them top to
        // bottom.
        detailLayout.addView(tipText);
        goButtonLayout.addView(goText);
        detailLayout.addView(goButtonLayout);
        if (withPremium) {
            // Created only on this path; subclasses that pass false must not use premiumText.
            premiumText = new TextView(this);
            LinearLayout.LayoutParams premiumlp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
            premiumlp.gravity = Gravity.CENTER_HORIZONTAL;
            premiumlp.setMargins(0, scaleHeight(15), 0, scaleHeight(20));
            premiumText.setTextColor(0xFF47578A);
            premiumText.setTextSize(13);
            premiumText.setText(getString(R.string.upgrade_to_vip));
            applyLayoutParams(premiumText, premiumlp);
            detailLayout.addView(premiumText);
        }
        containerLayout.addView(detailLayout);
        // The close image and the card share the container, so both are centred together by cllp.
        containerLayout.addView(closeButton);
        rootLayout.addView(containerLayout);
        setContentView(rootLayout);
    }
}
