/*
 * Countdown timer whose every tick posts a LoadingTextRunnable to the splash activity's UI thread;
 * ticks are skipped once SplashManager.release has cleared the activity, and finishing does
 * nothing.
 */
package app.vpn;

import android.os.CountDownTimer;
import android.widget.TextView;

class LoadingTextTimer extends CountDownTimer {

    final SplashManager splashManager;
    final TextView textView;

    LoadingTextTimer(SplashManager splashManager, long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.splashManager = splashManager;
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (splashManager.activity != null) {
            splashManager.activity.runOnUiThread(new LoadingTextRunnable(this));
        }
    }

    @Override
    public void onFinish() {
    }
}
