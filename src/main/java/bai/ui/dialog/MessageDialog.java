/*
 * Wraps an AlertDialog with a fixed message and a single positive button labelled with the shared
 * OK string.
 */
package bai.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hotspot.vpn.free.vpn.proxy.master.R;

/**
 * A message with an OK button that closes it.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is left cancelable, so back also closes it without this listener.
                dialog.dismiss();
            }
        });
    }
}
