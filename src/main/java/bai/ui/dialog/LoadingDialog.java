/*
 * Builds in code a rounded white row with an indeterminate spinner and a line of text, and sets it
 * as the dialog's content. Both constructors share build: the first takes the text and uses the
 * progressDialog style, the second takes a style and shows the loading string.
 */
package bai.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

/**
 * A spinner with a line of text, shown while a request runs. dismiss may be called from any
 * thread.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context, R.style.progressDialog);
        build(context, message);
    }

    public LoadingDialog(Context context, int style) {
        super(context, style);
        build(context, context.getString(R.string.loading));
    }

    private void build(Context context, String message) {
        // This is 16dp in pixels. On a screen with density 2.0 it is 32, which gives 32px padding
        // and a 16px corner radius.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(padding / 2f);
        layout.setBackground(background);

        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        // The text view takes the standard android.R.id.message id, so it can be found by that id
        // on the dialog.
        text.setId(android.R.id.message);
        text.setText(message);
        text.setTextColor(Color.BLACK);
        // Padding goes on the left only, to separate the text from the spinner.
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
