/*
 * Keeps one piece of shared state, currentPage: each track call reads it as the previous page and
 * then replaces it. The first report after startup carries the starting page "". Example: tracking
 * "home" then "servers" sends (home, page "") and then (servers, page "home").
 */
package app.vpn;

import android.content.Context;

import org.json.JSONObject;

import app.Logger;
import app.config.ApiEndpoints;
import app.net.RequestBuilder;
import app.net.UploadClient;

/**
 * Page tracker: each call reports the event together with the page it happened on, then makes
 * the event's name the current page. Reports are posted on their own thread.
 */
public class EventTracker {
    private static EventTracker instance;

    private String currentPage = "";

    private EventTracker() {}

    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void track(final Context context, final String event) {
        // The page is read and replaced before the thread starts. So each report carries the right
        // previous page even if another track call runs before this post is sent.
        final String page = currentPage;
        currentPage = event;
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("event", event);
                    json.put("page", page);
                    String result = UploadClient.post(ApiEndpoints.getInstance().getEventUrl(), RequestBuilder.buildBody(context, json), context);
                    Logger.info("event " + page + " -> " + event + ": " + result);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }.start();
    }
}
