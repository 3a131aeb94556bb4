/*
 * Reuses the loading dialog with the ping text and turns off cancelling, so back and outside taps
 * leave it up until code dismisses it.
 */
package bai.ui.dialog;

import android.app.Activity;

import com.hotspot.vpn.free.vpn.proxy.master.R;

/**
 * Shown while the server list's pings are refreshed.
 */
public class PingProgressDialog extends LoadingDialog {

    public PingProgressDialog(Activity activity) {
        super(activity, activity.getString(R.string.ping_progress));
        setCancelable(false);
    }
}
