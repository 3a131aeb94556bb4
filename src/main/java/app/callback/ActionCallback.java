/*
 * A pair of callbacks the dialog calls, one for each button the user can choose.
 */
package app.callback;

/**
 * The two answers of a ConfirmDialog.
 */
public interface ActionCallback {
    void onConfirm();

    void onCancel();
}
