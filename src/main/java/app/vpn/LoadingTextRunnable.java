/*
 * Animates a loading label on the UI thread by appending one to three dots, advancing the tick
 * counter kept in SplashManager on each run.
 */
package app.vpn;

import com.hotspot.vpn.free.vpn.proxy.master.R;

class LoadingTextRunnable implements Runnable {

    final LoadingTextTimer timer;


    LoadingTextRunnable(LoadingTextTimer loadingTimer) {
        timer = loadingTimer;
    }

    @Override
    public void run() {
        timer.splashManager.loadingTick++;
        // Ticks cycle through the remainders 1, 2, 0: tick 1 shows two dots, tick 2 three, tick 3
        // one.
        if (timer.splashManager.loadingTick % 3 == 0) {
            timer.textView.setText(timer.splashManager.activity.getString(R.string.loading) + ".");
        } else if (timer.splashManager.loadingTick % 3 == 1) {
            timer.textView.setText(timer.splashManager.activity.getString(R.string.loading) + "..");
        } else if (timer.splashManager.loadingTick % 3 == 2) {
            timer.textView.setText(timer.splashManager.activity.getString(R.string.loading) + "...");
        }
    }
}
