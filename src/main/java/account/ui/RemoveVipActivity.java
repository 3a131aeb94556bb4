/*
 * Shows a popup card built in code with an image, a description, a go button and a close button.
 * Go opens DeviceListActivity and closes this screen; close just finishes. onCreate initialises
 * Bootstrapper, builds the layout, then wires the listeners, and finishes if any step throws an
 * Exception or an Error. Nothing here changes account state; any change happens in the device list
 * screen it opens.
 */
package account.ui;

import android.content.Intent;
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

import app.util.DrawableCache;
import app.vpn.Bootstrapper;

import app.Logger;

public class RemoveVipActivity extends BaseActivity {
    /**
     * Kept as fields because buildLayout creates these views and setListeners attaches their
     * handlers later.
     */
    private ImageView closeButton = null;
    private RelativeLayout goButtonLayout = null;
    private TextView goText = null;

    /**
     * The card and the close icon share containerLayout, a RelativeLayout, so the close icon
     * overlaps the card's top right corner. The image, tip and button stack vertically in
     * detailLayout.
     */
    public void buildLayout() {
        getWindow().setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/self_translate.png"));

        RelativeLayout rootLayout = new RelativeLayout(this);

        RelativeLayout containerLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams cllp = new RelativeLayout.LayoutParams(scaleWidth(290), wrapSize);
        cllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.setLayoutParams(cllp);

        LinearLayout detailLayout = new LinearLayout(this);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams detaillp = new RelativeLayout.LayoutParams(scaleWidth(290), wrapSize);
        detaillp.addRule(RelativeLayout.CENTER_IN_PARENT);
        detailLayout.setBackgroundResource(R.drawable.charge_layout_bg);
        detailLayout.setLayoutParams(detaillp);

        // 移除VIP图片
        ImageView img = new ImageView(this);
        // Unlike the device popup, the image is centred with gravity, so its margin holds only the
        // top gap.
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(scaleWidth(94), scaleHeight(100));
        llp1.gravity = Gravity.CENTER_HORIZONTAL;
        llp1.setMargins(0, scaleHeight(43), 0, 0);
        img.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/account_drawable/remove_vip.png"));
        applyLayoutParams(img, llp1);

        // 详细提示
        final TextView tipText = new TextView(this);
        tipText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        llp2.gravity = Gravity.CENTER_HORIZONTAL;
        llp2.setMargins(0, scaleHeight(28), 0, 0);
        tipText.setTextColor(0xFF47578A);
        tipText.setTextSize(11);
        applyLayoutParams(tipText, llp2);
        tipText.setText(getString(R.string.remove_vip_desc));

        // go按钮
        goButtonLayout = new RelativeLayout(this);
        // The go button is a RelativeLayout so its label can be centred with CENTER_IN_PARENT. Its
        // bottom margin gives the card padding below the button.
        LinearLayout.LayoutParams llpBtnContainer = new LinearLayout.LayoutParams(scaleWidth(223), scaleHeight(52));
        llpBtnContainer.setMargins(0, scaleHeight(25), 0, scaleHeight(20));
        llpBtnContainer.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(goButtonLayout, llpBtnContainer);
        goButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);

        goText = new TextView(this);
        RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        btnlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        goText.setText(getString(R.string.go));
        goText.setTextColor(Color.WHITE);
        goText.getPaint().setFakeBoldText(true);
        goText.setTextSize(15);
        applyLayoutParams(goText, btnlp);

        // 关闭按钮
        closeButton = new ImageView(this);
        // The same size and placement as the device popup's close icon: top right with a 25-unit
        // inset.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scaleWidth(35), scaleHeight(44));
        lp.setMargins(0, 0, scaleWidth(25), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(lp);
        closeButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/review_drawable/review_close.png"));

        // Children are added only after every view is configured. The root becomes the content
        // view last.
        detailLayout.addView(img);
        detailLayout.addView(tipText);
        goButtonLayout.addView(goText);
        detailLayout.addView(goButtonLayout);
        containerLayout.addView(detailLayout);
        containerLayout.addView(closeButton);
        rootLayout.addView(containerLayout);
        setContentView(rootLayout);
    }

    /**
     * Must run after buildLayout, since both listeners attach to views created there.
     */
    public void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        goButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device list and closes this popup, so back from the list does not
                // return here.
                startActivity(new Intent(RemoveVipActivity.this, DeviceListActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any Exception or Error during setup closes the screen. Exceptions go to Logger and
        // Errors to the stack trace.
        try {
            Bootstrapper.getInstance().init(this);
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
}
