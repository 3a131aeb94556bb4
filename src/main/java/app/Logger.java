/*
 * Sends info, debug and error messages to android.util.Log.
 */
package app;

import android.util.Log;

/**
 * The app's log: every message goes to logcat under one tag.
 */
public class Logger {
    private static final String TAG = "SpddeyVpn";

    public static void info(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        // Logs the throwable's text along with its stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }
}
