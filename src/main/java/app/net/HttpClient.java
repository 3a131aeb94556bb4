/*
 * Each public method packs its fields into a JSONObject and passes it to postData. postData merges
 * them over the device fields through RequestBuilder and sends them with UploadClient.post. Every
 * failure, including a JSON error while building the fields, is logged and turned into "". So no
 * method throws, and callers treat a non-empty answer as success.
 */
package app.net;

import android.content.Context;

import org.json.JSONObject;

import app.Logger;

/**
 * The app's reports to its API. Each call posts the report's fields over the device's base
 * fields and returns the answer's body, "" on failure; callers retry on "".
 */
public class HttpClient {
    /**
     * Created on first use without a lock. The class holds no other state, so a second instance
     * would behave the same.
     */
    private static HttpClient instance;

    private HttpClient() {}

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Asks the URL with the base fields alone.
     */
    public String fetch(Context context, String url) {
        return postData(new JSONObject(), url, context);
    }

    public String postData(JSONObject obj, String url, Context context) {
        try {
            // UploadClient.post already maps network errors to "", so this catch covers errors
            // from building the body.
            return UploadClient.post(url, RequestBuilder.buildBody(context, obj), context);
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    /**
     * A connection attempt (status 1) or success (status 2) on a server.
     */
    public String postStat(String host, int serverId, String channel, int status, long connectTime, String serverName, Context context, String url) {
        // postData has its own catch, so this one covers only the put calls.
        try {
            JSONObject obj = new JSONObject();
            obj.put("host", host);
            obj.put("server_id", serverId);
            obj.put("report_channel", channel);
            obj.put("status", status);
            obj.put("connect_time", connectTime);
            obj.put("server_name", serverName);
            return postData(obj, url, context);
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    /**
     * report is a JSON object in text, such as {"net_state", "host"}.
     */
    public String postReport(Context context, String report, String url) {
        try {
            // Report text that is not valid JSON throws here and gives "" without sending any
            // request.
            return postData(new JSONObject(report), url, context);
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    public String postStatus(String status, Context context, String url) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("app_status", status);
            return postData(obj, url, context);
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    /**
     * The install report: where the app was installed from.
     */
    public String postInstall(String installer, Context context, String url) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("installer", installer);
            return postData(obj, url, context);
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }
}
