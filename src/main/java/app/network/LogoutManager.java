/*
 * Sends a logout request on a background thread and tells the caller when it is done. The request
 * is retried when the response is empty. The listener is called on success and on failure alike,
 * so it marks completion and not the outcome.
 */
package app.network;

import android.content.Context;

import app.callback.SimpleCallback;

import app.Logger;
import app.config.ApiEndpoints;
import app.net.UploadClient;

import org.json.JSONObject;

/**
 * 登出处理管理类
 */
public class LogoutManager {
    private static LogoutManager instance;

    private LogoutManager() {}

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static LogoutManager getInstance() {
        if (instance == null) {
            instance = new LogoutManager();
        }
        return instance;
    }

    /**
     * 执行登出操作
     *
     * @param context  上下文
     * @param jsonObject 请求参数
     * @param listener   回调监听
     */
    public void logout(final Context context, final JSONObject jsonObject, final SimpleCallback listener) {
        // All network work runs on a new thread, so logout returns at once and onDone fires on
        // that thread, not the caller's.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String result = "";
                    // Up to three attempts: an empty or null response waits one second and
                    // retries, and the first non-empty response ends the loop.
                    for (int i = 0; i < 3; i++) {
                        result = UploadClient.post(ApiEndpoints.getInstance().getReportOrderUrl(), jsonObject.toString(), context);
                        Logger.info(result);
                        if (result == null || "".equals(result)) {
                            Thread.sleep(1000);
                        } else {
                            break;
                        }
                    }
                    // A response counts as success only when it parses as JSON with status equal
                    // to 1; then onDone fires and the return skips the fallback call below.
                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            if (resultObject.has("status") && resultObject.getInt("status") == 1) {
                                if (listener != null) {
                                    listener.onDone();
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A failed or unparsable response reaches this point too, so the listener
                    // still gets onDone, only once.
                    if (listener != null) {
                        listener.onDone();
                    }
                } catch (Exception e) {
                    // Only an exception from post or the sleep lands here, and then onDone is not
                    // called at all.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
