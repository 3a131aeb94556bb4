/*
 * Runs the app's account requests, each on its own background thread. Every method posts the JSON
 * body through UploadClient with up to three attempts and parses the status from the response. On
 * success, initApp and login build an Account, store its uid and user info in CredentialStore, and
 * then call the LoginCallback. postWithCallback reports only success or failure through
 * ResultCallback. All callbacks fire on the worker thread.
 */
package app.network;

import android.content.Context;

import app.callback.LoginCallback;
import app.callback.ResultCallback;
import user.manager.CredentialStore;
import app.model.Account;

import app.Logger;
import app.analytics.Analytics;
import app.config.ApiEndpoints;
import app.net.UploadClient;

import org.json.JSONObject;

/**
 * 网络管理类，封装网络请求
 */
public class NetworkManager {
    private static NetworkManager instance;

    private NetworkManager() {}

    /**
     * Lazily created singleton; each caller shares one instance.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * 应用初始化请求
     *
     * @param context   上下文
     * @param jsonObject  请求参数
     * @param listener    登录回调
     */
    public void initApp(final Context context, final JSONObject jsonObject, final LoginCallback listener) {
        // Analytics events mark the start and the outcome, so the data shows failed
        // initialisations as well as successful ones.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Analytics.getInstance().logEvent(context, "req_app_init_data");
                    String result = "";
                    // Three attempts spaced three seconds apart: two empty responses cost about
                    // six seconds of waiting before the third and last try.
                    for (int i = 0; i < 3; i++) {
                        result = UploadClient.post(ApiEndpoints.getInstance().getIndexUrl(), jsonObject.toString(), context);
                        // 响应中含有账号密码，日志只记录长度
                        Logger.info("appInit-->" + (result == null ? 0 : result.length()));
                        if (result == null || "".equals(result)) {
                            Thread.sleep(3000);
                        } else {
                            break;
                        }
                    }
                    // After three empty responses only the failure event is logged; the listener
                    // gets no callback on this path.
                    if (result == null || "".equals(result)) {
                        Analytics.getInstance().logEvent(context, "req_app_init_data_fail");
                        return;
                    } else {
                        Analytics.getInstance().logEvent(context, "req_app_init_data_success");
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            // The listener is called only when status is 1 and uid_data has
                            // login_status; any other response ends without a callback.
                            if (resultObject.has("status") && resultObject.getInt("status") == 1) {
                                if (resultObject.has("uid_data")) {
                                    JSONObject dataObject = resultObject.getJSONObject("uid_data");
                                    if (dataObject.has("login_status")) {
                                        int loginStatus = dataObject.getInt("login_status");
                                        // Login statuses 1 and 4 both count as logged in, and the
                                        // status is passed on so the caller can tell them apart.
                                        if (loginStatus == 1 || loginStatus == 4) {
                                            // The Account is built from the nested uid_data
                                            // object, not from the top-level response.
                                            Account account = new Account(dataObject);
                                            if (resultObject.has("sub_data")) {
                                                JSONObject infoObject = resultObject.getJSONObject("sub_data");
                                                // A sub_status in sub_data replaces the value
                                                // Account parsed from uid_data; a key that is absent
                                                // keeps the earlier value.
                                                if (infoObject.has("sub_status"))
                                                    account.setSubStatus(infoObject.getInt("sub_status") == 1);
                                                if (account.getSubStatus()) {
                                                    if (infoObject.has("end_expire_time"))
                                                        account.setEndExpireTime(infoObject.getLong("end_expire_time"));
                                                } else {
                                                    account.setEndExpireTime(0L);
                                                }
                                            }
                                            // The uid and raw user data are stored before
                                            // onSuccess, so the callback can already read them
                                            // from CredentialStore.
                                            CredentialStore.getInstance().saveUid(account.getUid());
                                            CredentialStore.getInstance().saveUserInfo(account.getUid(),dataObject);
                                            listener.onSuccess(loginStatus, account);
                                        } else {
                                            // Any other login status goes to onError with an empty
                                            // message.
                                            listener.onError(loginStatus, "");
                                        }
                                    }
                                }
                                if (resultObject.has("init_data") && resultObject.getJSONObject("init_data") != null) {
                                }
                            }
                        } catch (Exception e) {
                            // A parse error ends the request without any callback.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 登录请求
     *
     * @param context   上下文
     * @param jsonObject  请求参数
     * @param listener    回调监听
     */
    public void login(final Context context, final JSONObject jsonObject, final LoginCallback listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String result = "";
                    // Same retry scheme as initApp but with one-second waits, so three empty
                    // responses take about two seconds of sleeping.
                    for (int i = 0; i < 3; i++) {
                        result = UploadClient.post(ApiEndpoints.getInstance().getChangeAccountUrl(), jsonObject.toString(), context);
                        // 响应中含有账号密码，日志只记录长度
                        Logger.info(String.valueOf(result == null ? 0 : result.length()));
                        if (result == null || "".equals(result)) {
                            Thread.sleep(1000);
                        } else {
                            break;
                        }
                    }
                    if (result == null || "".equals(result)) {
                        if (listener != null) {
                            // -1001 reports three empty responses in a row.
                            listener.onError(-1001, "time out");
                        }
                    } else {
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            if (resultObject.has("status")) {
                                int statusCode = resultObject.getInt("status");
                                // As in initApp, statuses 1 and 4 count as success, but here the
                                // Account is parsed from the whole response, not from a nested
                                // object.
                                if (statusCode == 1 || statusCode == 4) {
                                    Account account = new Account(resultObject);
                                    CredentialStore.getInstance().saveUid(account.getUid());
                                    CredentialStore.getInstance().saveUserInfo(account.getUid(), resultObject);
                                    listener.onSuccess(statusCode, account);
                                } else {
                                    // The server's msg is optional; without it onError gets an
                                    // empty string with the status code.
                                    String msg = "";
                                    if (resultObject.has("msg")) {
                                        msg = resultObject.getString("msg");
                                    }
                                    listener.onError(statusCode, msg);
                                }
                            } else {
                                if (listener != null) {
                                    // -1003 covers a response that parses as JSON but has no
                                    // status key.
                                    listener.onError(-1003, "data error");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                // -1002 covers a response that is not valid JSON or has a status
                                // value of the wrong type.
                                listener.onError(-1002, "unknow error");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 通用POST请求方法
     *
     * @param context   上下文
     * @param url      请求地址
     * @param jsonObject  请求参数
     * @param listener    回调监听
     */
    public void postWithCallback(final Context context, final String url, final JSONObject jsonObject, final ResultCallback listener) {
        // Posts to any URL and maps the reply onto ResultCallback: status 1 gives onSuccess(), and
        // every other outcome ends in one onFailure(String) call.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Declared outside the try so that the failure call below can see it whatever path
                // led there.
                String errorMsg = "";
                try {
                    String result = "";
                    for (int i = 0; i < 3; i++) {
                        result = UploadClient.post(url, jsonObject.toString(), context);
                        Logger.info(result);
                        if (result == null || "".equals(result)) {
                            Thread.sleep(1000);
                        } else {
                            break;
                        }
                    }
                    // Empty results fall through, and the listener gets onFailure with an empty
                    // message.
                    if (result == null || "".equals(result)) {
                    } else {
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            if (resultObject.has("status")) {
                                int statusCode = resultObject.getInt("status");
                                if (statusCode == 1) {
                                    listener.onSuccess();
                                    // This return is the only way to skip the failure call at the
                                    // end.
                                    return;
                                } else {
                                    // If info is missing, getString throws, the catch takes it,
                                    // and errorMsg stays empty.
                                    errorMsg = resultObject.getString("info");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside every try, so even an exception from post or the sleep ends in
                // onFailure; ResultCallback's default onFailure(String) hands on to onFailure().
                if (listener != null)
                    listener.onFailure(errorMsg);
            }
        }.start();
    }
}
