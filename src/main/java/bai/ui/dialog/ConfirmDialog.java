/*
 * Builds an alert dialog whose message and button labels are picked by type, and routes both
 * buttons and cancellation to the given callback. ok and cancel start as the generic labels, and
 * only some types override them. A type not listed throws from the constructor before any text is
 * set. callback must not be null, since every listener calls it without a check.
 */
package bai.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.callback.ActionCallback;

/**
 * A question with a confirm and a cancel button, chosen by type: 1 disconnect to refresh the
 * pings, 5 choose a server or smart connect, 7 stop connecting, 8 no network, 9 already the latest
 * version, 10 a new version, 12 turn the app proxy on, 15 first use of the app proxy. Going back
 * counts as cancel.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Activity activity, int type, final ActionCallback callback) {
        super(activity);
        int message;
        // The generic labels stay for types that override neither, such as 8, 9 and 15; type 1
        // replaces only ok.
        int ok = R.string.dialog_ok;
        int cancel = R.string.dialog_cancel;
        switch (type) {
            case 1:
                message = R.string.confirm_1_message;
                ok = R.string.confirm_1_ok;
                break;
            case 5:
                message = R.string.confirm_5_message;
                ok = R.string.confirm_5_ok;
                cancel = R.string.confirm_5_cancel;
                break;
            case 7:
                message = R.string.confirm_7_message;
                ok = R.string.confirm_7_ok;
                break;
            case 8:
                message = R.string.confirm_8_message;
                break;
            case 9:
                message = R.string.confirm_9_message;
                break;
            case 10:
                message = R.string.confirm_10_message;
                ok = R.string.confirm_10_ok;
                cancel = R.string.confirm_10_cancel;
                break;
            case 12:
                message = R.string.confirm_12_message;
                ok = R.string.confirm_12_ok;
                break;
            case 15:
                message = R.string.confirm_15_message;
                break;
            default:
                // message has no default, so every case must assign it or leave. A caller passing,
                // say, type 2 gets an IllegalArgumentException at construction instead of a
                // dialog.
                throw new IllegalArgumentException("ConfirmDialog type " + type);
        }
        setMessage(activity.getString(message));
        // AlertDialog dismisses itself after a button listener runs, so these listeners only
        // report the choice.
        setButton(BUTTON_POSITIVE, activity.getString(ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        });
        // Back or an outside touch cancels the dialog and reports onCancel just as the negative
        // button does. A button click dismisses rather than cancels, so the callback hears only
        // one onCancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel();
            }
        });
    }
}
