/*
 * A lazily created singleton whose events reach only the log: startSession and every logEvent call
 * end in one Logger.info line prefixed "event: ".
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;

import app.Logger;

/**
 * Event analytics. There is no analytics service here: each event is recorded through Logger.
 */
public class Analytics {
    private static Analytics instance;

    private Analytics() {}

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void startSession(Activity activity) {
        logEvent(activity, "session_start");
    }

    public void logEvent(Context context, String event) {
        Logger.info("event: " + event);
    }
}
