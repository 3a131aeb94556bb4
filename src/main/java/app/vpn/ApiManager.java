/*
 * Sends the app's requests to the backend and keeps the network control configuration. Each sender
 * reads its URL from ApiEndpoints and starts a new thread. On that thread it calls an HttpClient
 * or UploadClient method up to three times and stops at the first non-empty reply. Only
 * checkUpdate hands the reply back, through its callback; the other senders discard it. The shared
 * NetConfig is filled on demand by getConfig through loadLocalConfig. lastCode holds a status code
 * that ConnectManager sets to 100 for members and reads back before logging member-only events.
 */
package app.vpn;

import android.content.Context;
import android.content.SharedPreferences;

import bai.ui.home.HomeActivity;

import app.Logger;
import app.config.ApiEndpoints;
import app.callback.ResultCallback;
import app.model.NetConfig;
import app.net.HttpClient;
import app.net.RequestBuilder;
import app.net.UploadClient;
import app.analytics.Analytics;
import app.util.AssetReader;
import app.util.BitmapUtils;
import app.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiManager {
    /**
     * Created by the first getInstance call and then shared by every caller in the process.
     */
    private static ApiManager instance = null;

    private ApiManager() {

    }

    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }

        return instance;
    }

    /**
     * Stays null until loadLocalConfig parses a stored or bundled control document whose status is
     * 1, so getConfig can return null.
     */
    public NetConfig config = null;
    /**
     * Stays -1 until setLastCode is called; ConnectManager writes 100 for a member and compares
     * against 100 before logging member-only Analytics events.
     */
    private int lastCode = -1;


    /**
     * Runs on a background thread, so the callback fires off the calling thread. onSuccess gets
     * the "version" field of the JSON reply, or "" when that field is absent. onFailure is called
     * when every fetch comes back empty, when the reply is not JSON, or when anything else is
     * thrown.
     */
    public void checkUpdate(final Context context, final ResultCallback callback) {
        Analytics.getInstance().logEvent(context, "req_check_update");
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    String url = ApiEndpoints.getInstance().getCheckUpdateUrl();
                    String result = "";
                    // Up to three attempts back to back with no pause. A null result is not equal
                    // to "", so null also ends the loop, and the check below then treats it as a
                    // failure.
                    for (int i = 0; i < 3; i++) {
                        result = HttpClient.getInstance().fetch(context, url);
                        if (!"".equals(result)) {
                            break;
                        }
                    }

                    if (result == null || "".equals(result)) {
                        Analytics.getInstance().logEvent(context, "req_check_update_fail");
                        callback.onFailure();
                    } else {
                        Analytics.getInstance().logEvent(context, "req_check_update_success");
                        try {
                            JSONObject obj = new JSONObject(result);
                            String version = JsonUtils.optString(obj, "version", "");
                            callback.onSuccess(version);
                        } catch (Exception e) {
                            Logger.error(e);
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                } catch (java.lang.Error e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }
        };


        thread.start();

    }


    /**
     * Posts obj to the click router URL on a new thread. The reply is discarded, and the caller is
     * never told whether any of the three attempts succeeded.
     */
    public void submitLog(final String host, final JSONObject obj, final Context context) {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    String url = ApiEndpoints.getInstance().getClickRouterUrl();
                    String result = "";
                    for (int i = 0; i < 3; i++) {
                        result = HttpClient.getInstance().postData(obj, url, context);
                        if (!"".equals(result)) {
                            break;
                        }
                    }
                }
            };

            thread.start();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 上传VPN连接统计
     */
    public void reportStat(final String host, final int serverId, final String reportChannel, final int status, final long connectTime, final String serverHost, final Context context) {
        // Builds the connection statistics post on a new thread; the caller gets no result back.
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    String url = ApiEndpoints.getInstance().getConnectStatusUrl();
                    String result = "";
                    // Unlike the other senders, this loop sleeps one second after each empty
                    // reply. An exception on one attempt is printed and the loop moves on to the
                    // next attempt. That gives at most three posts and about three seconds of
                    // waiting.
                    for (int i = 0; i < 3; i++) {
                        try {
                            result = HttpClient.getInstance().postStat(host, serverId, reportChannel, status, connectTime, serverHost, context, url);
                            if (!"".equals(result)) {
                                break;
                            } else {
                                Thread.sleep(1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            thread.start();
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * 加载本地控制数据
     */
    public void loadLocalConfig(Context context) {
        try {
            // Stored control data takes priority. The bundled asset config/init_config is read
            // only when nothing, or an empty string, is stored under net_ctrdata_key.
            SharedPreferences sharedPreferences = context.getSharedPreferences("net_control_data_file", Context.MODE_PRIVATE);
            String controlData = sharedPreferences.getString("net_ctrdata_key", "");

            if (controlData == null || "".equals(controlData)) {
                controlData = AssetReader.getInstance().readAsset(context, "config/init_config");
            }

            JSONObject controlDataObj = new JSONObject(controlData);
            // Only a document whose status is 1 is applied. Any other value, or a missing status
            // (read as 0), returns early and leaves config as it was, which may still be null.
            int resCode = JsonUtils.optIntSafe(controlDataObj, "status", 0);
            if (resCode != 1) {
                return;
            }

            Logger.debug("本地控制数据<----->1" + controlData);

            // An existing NetConfig is kept and load is called on it again; a new object is made
            // only while config is null.
            if (config == null) {
                config = new NetConfig();
            }

            // getJSONObject throws when "data" is absent. The catch then leaves a NetConfig that
            // was just created but never loaded, so config is no longer null.
            JSONObject data = controlDataObj.getJSONObject("data");

            config.load(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取网络控制配置
     */
    public NetConfig getConfig(Context context) {

        // Loads only while config is null. Once a load succeeds, later calls return the same
        // object without rereading preferences. After a failed load, the next call tries again.
        if (config == null) {
            loadLocalConfig(context);
        }

        return config;
    }


    /**
     * 上传网络状态信息
     */
    public void submitReport(final Context context, final String report) {

        // Posts the report string to the URL from getGoogleCheckUrl on a new thread, with up to
        // three attempts; the reply is discarded. ConnectManager.checkNetAsync sends its net_state
        // JSON here.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String url = ApiEndpoints.getInstance().getGoogleCheckUrl();
                    String result = "";
                    for (int i = 0; i < 3; i++) {
                        result = HttpClient.getInstance().postReport(context, report, url);
                        if (!"".equals(result)) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        thread.start();

    }


    public int getLastCode() {
        return lastCode;
    }


    /**
     * Same pattern as submitReport, posting status to the app URL.
     */
    public void submitStatus(final Context context, final String status) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String url = ApiEndpoints.getInstance().getAppUrl();
                    String result = "";

                    for (int i = 0; i < 3; i++) {
                        result = HttpClient.getInstance().postStatus(status, context, url);
                        if (!"".equals(result)) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Posts install information for host to the connect URL on a new thread, with up to three
     * attempts; the reply is discarded.
     */
    public void submitInstallInfo(final String host, final Context context) {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {

                    String url = ApiEndpoints.getInstance().getConnectUrl();
                    String result = "";
                    for (int i = 0; i < 3; i++) {
                        result = HttpClient.getInstance().postInstall(host, context, url);
                        if (!"".equals(result)) {
                            break;
                        }
                    }

                }
            };

            thread.start();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 发送用户意见
     */
    public void sendUserSuggestion(final int questionType, final String email, final String content, final ArrayList<String> imgs) {
        Logger.info("sendUSerSuggestion");
        // On a new thread, builds the feedback JSON. question_type is always included; user_email
        // and answer_content only when they are non-empty; img only when at least one image path
        // is given.
        Thread thread = new Thread() {
            public void run() {
                try {
                    String url = ApiEndpoints.getInstance().getFeedBackUrl();
                    JSONObject object = new JSONObject();
                    object.put("question_type", questionType);
                    if (email != null && !"".equals(email)) {
                        object.put("user_email", email);
                    }

                    if (content != null && !"".equals(content)) {
                        object.put("answer_content", content);
                    }

                    if (imgs != null && imgs.size() > 0) {
                        JSONArray array = new JSONArray();
                        for (String path : imgs) {
                            // Each image is compressed first. The compressed file is
                            // Base64-encoded into the array only if it exists, so img can be an
                            // empty array.
                            File f = new File(BitmapUtils.compressImage(path));
                            if (f.exists()) {
                                String data = BitmapUtils.encodeFileBase64(f);
                                array.put(data);
                            }
                        }
                        object.put("img", array);
                    }

                    // The request body and the upload both take HomeActivity.currentActivity as
                    // context rather than a parameter, so they depend on what that static holds
                    // when this thread runs.
                    String data = RequestBuilder.buildBody(HomeActivity.currentActivity, object);


                    String result = "";
                    // Up to three upload attempts, stopping at the first non-empty reply, which is
                    // then discarded.
                    for (int i = 0; i < 3; i++) {
                        result = UploadClient.post(url, data, HomeActivity.currentActivity);
                        if (!"".equals(result)) {
                            break;
                        }
                    }

                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        };
        thread.start();
    }


    public void setLastCode(int lastCode) {
        this.lastCode = lastCode;
    }
}
