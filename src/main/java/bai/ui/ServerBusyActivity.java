/*
 * Shows the busy-server popup and wires its two buttons, each of which starts another screen and
 * then closes this one. onCreate logs the entry event, then builds the layout before setting the
 * listeners. Any exception or error thrown during that setup is logged or printed and closes the
 * popup, so it is never left half built.
 */
package bai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.Logger;
import app.analytics.Analytics;

/**
 * Popup for a free user whose chosen server is busy: pick another server, or go VIP.
 */
public class ServerBusyActivity extends PopupActivity {
    public void buildLayout() {
        buildPopup(getString(R.string.server_busy_desc), getString(R.string.change_server), true);
    }

    public void setListeners() {
        // The pick lands in the server list's static selection, which the home screen reads on
        // resume.
        goButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ServerBusyActivity.this, ServerListActivity.class));
                // finish takes the popup off the back stack, so going back from the server list
                // lands on the screen below it and not on this popup.
                finish();
            }
        });

        premiumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServerBusyActivity.this, SupperActivity.class);
                // page_from tells SupperActivity which popup sent the user: this one passes
                // server_busy, and VideoConfirmActivity passes video_confirm.
                intent.putExtra("page_from", "server_busy");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Analytics.getInstance().logEvent(this, "enter_server_busy");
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
