/*
 * Drives the app under Robolectric for the tests and the start run. launch builds the launcher
 * activity and keeps its controller. waitForStart polls for the intent a screen fires, while run
 * advances both wall time and the main looper. closeSplash and open then hand control from the
 * finished launch screen to the next one, and launchHome chains these steps in that order. The
 * splash controller is the one piece of state shared between calls, so closeSplash does nothing
 * unless launch came first.
 */
package harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import app.config.ApiEndpoints;
import bai.ui.FirstActivity;
import bai.ui.home.HomeActivity;
import stubserver.ApiStubServer;

/** Runs the app as a phone would under Robolectric: background threads in real time, the main looper in step. */
public final class AppHarness {
    private AppHarness() {}

    /** Starts the API stand-in server on a free port and points the app at it. */
    public static ApiStubServer startServer() {
        ApiStubServer server = ApiStubServer.start(0);
        ApiEndpoints.getInstance().setBaseUrl(server.baseUrl());
        return server;
    }

    /** Lets real time and the main looper's clock run together for the given time. */
    public static void run(long millis) {
        // Steps in 20 ms slices and rounds up: run(50) sleeps and idles at t=0, 20 and 40, so 60
        // ms pass.
        for (long t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Advancing the looper clock by the same slice runs every main-thread task that fell
            // due, including ones posted from background threads during the sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs until some screen asks to start an activity of the given class; returns that intent, or null. */
    public static Intent waitForStart(Class<? extends Activity> target, long millis) {
        // Checks before running, so an intent already fired returns at once, and 15000 ms gives up
        // to 300 checks. getNextStartedActivity removes each intent it returns, so intents for
        // other classes are dropped along the way.
        for (long t = 0; t < millis; t += 50) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(target.getName())) {
                return next;
            }
            run(50);
        }
        return null;
    }

    /** Opens the activity that an intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Held between launch and closeSplash; only one launch screen is tracked, and a second launch
     * replaces it.
     */
    private static ActivityController<FirstActivity> splash;

    /** Gives the phone its ANDROID_ID, as every phone has; Robolectric starts without one. */
    public static void giveAndroidId() {
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong() | Long.MIN_VALUE));
        }
    }

    /** Starts the app from its launcher, on a phone that has its ANDROID_ID as every phone does. */
    public static FirstActivity launch() {
        giveAndroidId();
        // frames come on a clock of their own, so the endless connect spinner cannot hold the looper
        ShadowChoreographer.setPaused(true);
        // While paused, frames wait for the looper clock, so they run only as run() advances it.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FirstActivity.class.getName());
        // The controller is kept so closeSplash can later drive this activity through pause, stop
        // and destroy.
        splash = Robolectric.buildActivity(FirstActivity.class, launcher).setup();
        return splash.get();
    }

    /** Ends the launch screen once it has finished itself, as the system would. */
    public static void closeSplash() {
        // A splash that has not finished itself is left alone, so calling this early changes
        // nothing.
        if (splash != null && splash.get().isFinishing()) {
            splash.pause().stop().destroy();
            splash = null;
        }
    }

    /** Launches the app and returns the home screen it opens. */
    public static HomeActivity launchHome() {
        launch();
        // Allows up to 15 s of combined wall and looper time for the launch to reach the home
        // screen.
        Intent home = waitForStart(HomeActivity.class, 15000);
        if (home == null) {
            throw new AssertionError("the launch did not reach HomeActivity");
        }
        closeSplash();
        return open(HomeActivity.class, home);
    }
}
