/*
 * Checks network availability before an action and, when there is none, shows a confirmation
 * dialog whose confirm and cancel callbacks are both empty.
 */
package app.vpn;

import android.app.Activity;

import bai.ui.dialog.ConfirmDialog;

import app.callback.ActionCallback;

public class PermissionChecker {

    private static PermissionChecker instance = null;

    private PermissionChecker() {
    }

    public static PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    /**
     * Returns false right after showing the dialog without waiting for an answer, so the caller
     * learns the result before the user responds.
     */
    public boolean hasNetwork(final Activity activity) {
        boolean available = DeviceUtils.isNetworkAvailable(activity);
        if (!available) {
            new ConfirmDialog(activity, 8,
                    new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
            return false;
        }
        return true;
    }

}
