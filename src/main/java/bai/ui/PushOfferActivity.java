/*
 * Shows the popup frame with the offer text and an upgrade button, without the premium link.
 * onCreate records the activity in the static instance, builds the popup and then sets the go
 * listener; onDestroy clears instance.
 */
package bai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.Logger;
import app.analytics.Analytics;

/**
 * VIP offer popup; its button opens the store.
 */
public class PushOfferActivity extends PopupActivity {
    /**
     * Set while the popup is open, so a purchase elsewhere can close it.
     */
    public static Activity instance;

    public void buildLayout() {
        buildPopup(getString(R.string.push_offer_desc), getString(R.string.upgrade_to_vip), false);
    }

    public void setListeners() {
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
            // Set before building, so the reference exists even when building fails and finish
            // runs; onDestroy then clears it.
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
        // Clears the field only while it still points to this popup, so a newer popup's reference
        // is left in place.
        if (instance == this) {
            instance = null;
        }
    }
}
