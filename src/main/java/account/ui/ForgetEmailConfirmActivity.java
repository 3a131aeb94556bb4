/*
 * Shows a confirmation popup after a password email has been sent. The popup has an OK button, a
 * close icon and a resend button that stays locked behind a 60-second countdown. onCreate resolves
 * the address, builds the view tree in code, wires the clicks and starts the countdown. A Timer
 * thread ticks once a second and posts a message to a main-thread Handler, which decrements the
 * shared countdown and relabels the resend button. Resend only acts once countdown is at or below
 * zero, and a successful send resets it to 60 and starts a new timer.
 */
package account.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bai.ui.BaseActivity;
import bai.ui.dialog.LoadingDialog;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import user.manager.AccountManager;

import app.callback.ResultCallback;

import app.AppConfig;
import app.util.AppHelper;
import app.util.DrawableCache;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetEmailConfirmActivity extends BaseActivity {

    private ImageView closeButton = null;

    private RelativeLayout okButtonLayout = null;

    private RelativeLayout resendButtonLayout = null;

    private TextView messageText = null;

    private TextView okText = null;

    private TextView resendText = null;

    /**
     * Seconds left before resend is allowed. The click listener reads it and the handler
     * decrements it. It starts at 60 to match the initial "Send again(60s)" label set in
     * buildContentView.
     */
    private int countdown = 60;

    /**
     * Address shown in the message and passed to sendCode, filled in onCreate from the intent or
     * the current account.
     */
    private String email = "";

    /**
     * Timer driving the countdown. startCountdown replaces it on each call, and it is cancelled
     * when the count reaches zero or the activity is destroyed.
     */
    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        email = intent.getStringExtra("user_email");
        // A missing or empty user_email extra falls back to the logged-in account's address, so
        // AppConfig.currentAccount must be set whenever the extra is absent.
        if (email == null || "".equals(email)) {
            email = AppConfig.currentAccount.getEmail();
        }
        // Order matters here. email must be set before the view is built because the message text
        // embeds it, and the views must exist before listeners are attached or the countdown
        // writes to resendText.
        buildContentView();
        setClickListeners();
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from posting messages after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void startCountdown() {
        // Each call creates a new Timer and overwrites the field. The first run is at delay 0, so
        // the count drops from 60 to 59 right away and the label reads 59s after the first tick.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own background thread, so it only posts message
                // code 1 and leaves the view update to the main-thread handler.
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The OK background and its label each finish the activity, so a tap anywhere on the OK
        // button closes the popup.
        okButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resendButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the countdown are ignored with no feedback. A resend request goes
                // out only when the count is zero or below.
                if (countdown <= 0) {
                    final LoadingDialog loadingDialog = new LoadingDialog(ForgetEmailConfirmActivity.this,
                            getString(R.string.loading));
                    loadingDialog.show();
                    // Passes the literal 2 and the resolved email to sendCode. The loading dialog
                    // is dismissed on both outcomes.
                    AccountManager.getInstance().sendCode(
                            ForgetEmailConfirmActivity.this, 2, email,
                            new ResultCallback() {

                                @Override
                                public void onSuccess() {
                                    loadingDialog.dismiss();
                                    // Resetting to 60 before startCountdown restores the lockout,
                                    // and the new timer's immediate tick shows 59s.
                                    countdown = 60;
                                    startCountdown();
                                }

                                @Override
                                public void onFailure(String message) {
                                    loadingDialog.dismiss();
                                    // The error dialog is posted to the UI thread in case the
                                    // callback arrives on another thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppHelper.showMessageDialog(ForgetEmailConfirmActivity.this, message);
                                        }
                                    });
                                }
                            });
                }
            }
        });
    }

    /**
     * Bound to the main looper, so label updates run on the UI thread whichever thread sends the
     * message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                countdown--;
                // Trace: countdown starts at 60, and the first tick makes it 59 and shows "Send
                // again(59s)". The 60th tick, about 59 seconds later, brings it to 0, cancels the
                // timer and shows plain "Send again", which unlocks the resend click.
                if (countdown > 0) {
                    resendText.setText("Send again(" + countdown + "s)");
                } else {
                    if (timer != null) {
                        timer.cancel();
                    }

                    resendText.setText("Send again");
                }
            }
        }
    };

    public void buildContentView() {
        // The window background is loaded from an asset path through DrawableCache before any
        // content is set.
        getWindow()
                .setBackgroundDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/self_translate.png"));
        RelativeLayout contentLayout = new RelativeLayout(this);
        // parent layout
        RelativeLayout parentLayout = new RelativeLayout(this);
        // The card column is 290 scaled units wide and centred in the full-window content layout,
        // and its height follows its content.
        RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(scaleWidth(290), wrapSize);
        parentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        parentLayout.setLayoutParams(parentLayoutParams);
        // child left layout
        LinearLayout childLeftLayout = new LinearLayout(this);
        childLeftLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams childLeftLayoutParams = new RelativeLayout.LayoutParams(scaleWidth(290),
                wrapSize);
        childLeftLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        childLeftLayout.setBackgroundResource(R.drawable.charge_layout_bg);
        childLeftLayout.setLayoutParams(childLeftLayoutParams);

        // message text
        LinearLayout.LayoutParams messageTextParams = new LinearLayout.LayoutParams(wrapSize, wrapSize);
        messageTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        messageTextParams.setMargins(0, scaleHeight(33), 0, 0);
        messageText = new TextView(this);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText.setTextColor(0xFF282828);
        messageText.setTextSize(18);
        messageText.getPaint().setFakeBoldText(true);
        applyLayoutParams(messageText, messageTextParams);
        // The address is appended on its own line below the fixed message text.
        messageText.setText("You password has been\nalready send to you email\n" + email);

        // button layout
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayoutParams.setMargins(0, scaleHeight(43), 0, scaleHeight(20));
        buttonLayout.setLayoutParams(buttonLayoutParams);

        // OK button
        okButtonLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams okButtonLayoutParams = new LinearLayout.LayoutParams(scaleWidth(213),
                scaleHeight(52));
        okButtonLayoutParams.setMargins(0, scaleWidth(10), 0, 0);
        okButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(okButtonLayout, okButtonLayoutParams);
        okButtonLayout.setBackgroundResource(R.drawable.home_get_vip_bg);

        // OK button text
        okText = new TextView(this);
        RelativeLayout.LayoutParams okTextParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        okTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        okText.setText("OK");
        okText.setTextColor(Color.WHITE);
        okText.setTextSize(15);
        applyLayoutParams(okText, okTextParams);
        // resend button
        resendButtonLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams resendButtonLayoutParams = new LinearLayout.LayoutParams(scaleWidth(213),
                scaleHeight(52));
        resendButtonLayoutParams.setMargins(0, scaleWidth(10), 0, 0);
        resendButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        applyLayoutParams(resendButtonLayout, resendButtonLayoutParams);
        resendButtonLayout.setBackgroundResource(R.drawable.faq_answer_question);

        // resend button text
        resendText = new TextView(this);
        RelativeLayout.LayoutParams resendTextParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        resendTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        resendText.setText("Send again(60s)");
        resendText.setTextSize(15);
        resendText.setTextColor(0xFF575757);
        applyLayoutParams(resendText, resendTextParams);

        // close button
        closeButton = new ImageView(this);
        // The close icon is aligned to the top right of parentLayout, a RelativeLayout, so it sits
        // over the card's corner with a 25-unit right inset.
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(scaleWidth(35), scaleHeight(44));
        closeButtonParams.setMargins(0, 0, scaleWidth(25), 0);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/review_drawable/review_close.png"));

        // Views are attached only here, after every layout params object is set. The tree is card,
        // then message plus button column, then OK and resend buttons, with the close icon added
        // to parentLayout last so it draws above the card.
        childLeftLayout.addView(messageText);
        okButtonLayout.addView(okText);
        resendButtonLayout.addView(resendText);
        buttonLayout.addView(okButtonLayout);
        buttonLayout.addView(resendButtonLayout);
        childLeftLayout.addView(buttonLayout);
        parentLayout.addView(childLeftLayout);
        parentLayout.addView(closeButton);
        contentLayout.addView(parentLayout);
        setContentView(contentLayout);
    }
}
