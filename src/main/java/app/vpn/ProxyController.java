/*
 * Collects traffic and speed figures for a session and posts them to the speed endpoint as three
 * kinds of log: interval stats (type 2), a disconnect summary (type 1) and a leftover session from
 * an earlier run (type 3). markConnectStart stores the start time and starts a one-second timer;
 * updateTraffic feeds in totals and speed text, and each tick either uploads interval stats or
 * saves a snapshot to SharedPreferences. onDisconnect stops the timer and uploads the summary; a
 * successful type 1 or type 3 upload blanks the snapshot, otherwise reportSavedSession can send it
 * later. Uploads run on new threads and only when the config enables stats.
 */
package app.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;

import java.util.Locale;

import org.json.JSONObject;

import app.AppConfig;
import app.Logger;
import app.config.ApiEndpoints;
import vpn.VpnController;
import app.net.RequestParams;
import app.net.UploadClient;
import app.model.ServerInfo;

public class ProxyController {

    private static ProxyController instance = null;

    private ProxyController() {
    }

    public static ProxyController getInstance() {
        if (instance == null) {
            instance = new ProxyController();
        }
        return instance;
    }

    /**
     * Per-session timer created by startTimer and cancelled by onDisconnect.
     */
    private CountDownTimer timer = null;
    /**
     * Last totals passed to updateTraffic; each call overwrites them rather than adding to them.
     */
    private long txTotal = 0, rxTotal = 0;
    /**
     * Speeds are kept in KB; maxSpeed and minSpeed are reset after each interval upload and after
     * a disconnect upload, intervalSpeed only after an interval upload.
     */
    private double maxSpeed = 0;
    /**
     * 0 means no positive speed has been seen since the last reset.
     */
    private double minSpeed = 0;
    private double intervalSpeed = 0;
    /**
     * Starts at 1 and is set back to 1 by markConnectStart and after each interval upload.
     */
    private int tickCount = 1;
    private String connectType = "";

    /**
     * Copied into snapshots and into the type 1 and type 2 logs.
     */
    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    /**
     * Filled by updateNetType and copied into snapshots and the type 1 and type 2 logs.
     */
    private String netType = "";

    private void startTimer(Activity activity, String host) {
        try {
            // With stats disabled or no config loaded, no timer is created and nothing is saved or
            // uploaded during the session.
            if (ApiManager.getInstance().config!=null && ApiManager.getInstance().config.isStatEnabled()) {
                // Runs for 604800000 ms, seven days, ticking each second, so it acts as a
                // session-long repeating timer until onDisconnect cancels it.
                timer = new CountDownTimer(604800000l, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // With a configured count of 60, ticks 1 to 58 raise tickCount to 2
                        // through 59 and save a snapshot, tick 59 raises it to 60 and uploads,
                        // then it restarts at 1; a count of 1 or less is never reached, so every
                        // tick only saves.
                        tickCount++;
                        int count = ApiManager.getInstance().config.getIntervalCount();
                        if (tickCount == count) {
                            tickCount = 1;
                            // The values are passed as arguments before the reset below, so the
                            // upload thread sends this interval's figures rather than zeros.
                            uploadIntervalStats(activity, host, maxSpeed, minSpeed, intervalSpeed);
                            intervalSpeed = 0;
                            minSpeed = 0;
                            maxSpeed = 0;
                        } else {
                            saveData(activity, host);
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                timer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the latest totals and folds the parsed speed from the display text into the max, min
     * and interval figures.
     */
    public void updateTraffic(long tx, long rx, String speed) {
        try {
            // If the received total has grown since the last call and the controller is not
            // already blocked, a connectStatus of 1 switches VpnController to blocked and connected.
            // rxTotal is compared before it is overwritten below.
            if (rx > rxTotal && !VpnController.isBlocked()) {
                if(ConnectManager.connectStatus == 1) {
                    VpnController.blocked = true;
                    VpnController.setState(VpnController.STATE_CONNECTED);
                }
            }

            txTotal = tx;
            rxTotal = rx;
            // When the text has a down arrow, only what follows it is parsed, trimmed of spaces.
            if (speed.contains("↓")) {
                speed = speed.split("↓")[1].trim();
            }
            double speedKb = 0;
            // Converts to KB: "1.5 MB/s" splits at " MB" to "1.5", giving 1536; GB multiplies by
            // 1024 twice; a Bytes value or an unknown unit counts as 0.
            if (speed.contains("KB")) {
                speedKb = Double.parseDouble(speed.split(" KB")[0].trim());
            } else if (speed.contains("MB")) {
                speedKb = Double.parseDouble(speed.split(" MB")[0].trim());
                speedKb = speedKb * 1024;
            } else if (speed.contains("GB")) {
                speedKb = Double.parseDouble(speed.split(" GB")[0].trim());
                speedKb = speedKb * 1024;
                speedKb = speedKb * 1024;
            } else if (speed.contains("Bytes")) {
                speedKb = 0;
            }

            // maxSpeed and intervalSpeed keep the highest value; minSpeed ignores zero readings so
            // idle moments do not drag it to 0, e.g. readings 0, 40, 25 give min 25 and max 40.
            if (speedKb > maxSpeed) {
                maxSpeed = speedKb;
            }
            if (speedKb > intervalSpeed) {
                intervalSpeed = speedKb;
            }
            if (speedKb > 0 && (minSpeed == 0 || speedKb < minSpeed)) {
                minSpeed = speedKb;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Blanks the snapshot written by saveData; with connect_id empty, reportSavedSession finds
     * nothing to send.
     */
    private void clearSavedData(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("use_data_key", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("host","");
        editor.putString("max_speed","");
        editor.putString("interval_speed","");
        editor.putString("rx_total","");
        editor.putString("tx_total","");
        editor.putString("connect_time","");
        editor.putString("connect_id","");
        editor.commit();
    }

    /**
     * Sends the snapshot left by an earlier session as a type 3 log; a non-empty connect_id marks
     * a snapshot that no successful upload has cleared.
     */
    public void reportSavedSession(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("use_data_key", activity.MODE_PRIVATE);
        String connectId = settings.getString("connect_id", "");
        if (!"".equals(connectId)) {
            String host = settings.getString("host", "");
            String speed = settings.getString("max_speed", "");
            String min_speed = settings.getString("min_speed", "");
            String rx_total = settings.getString("rx_total", "");
            String tx_total = settings.getString("tx_total", "");
            String connect_time = settings.getString("connect_time", "");
            String net_type = settings.getString("net_type", "");
            String connect_type = settings.getString("connect_type", "");
            uploadConnectLog(
                    activity,
                    host,
                    connect_time,
                    rx_total,
                    tx_total,
                    speed,
                    min_speed,
                    connectId,
                    net_type,
                    connect_type
            );
        }
    }

    /**
     * Writes the current figures on every tick that does not upload, so an interrupted session
     * still leaves its last state for reportSavedSession.
     */
    private void saveData(Activity activity, String host) {
        SharedPreferences settings = activity.getSharedPreferences("use_data_key", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("host", host);
        editor.putString("max_speed", "" + maxSpeed);
        editor.putString("min_speed", "" + minSpeed);
        editor.putString("rx_total", "" + rxTotal);
        editor.putString("tx_total", "" + txTotal);
        editor.putString("net_type", netType);
        editor.putString("connect_type", connectType);
        settings = activity.getSharedPreferences("last_connect_file", activity.MODE_PRIVATE);
        long lastConnectTime = settings.getLong("last_connect_key", 0);
        long current = System.currentTimeMillis();
        // Connected seconds since markConnectStart, integer-divided: 90500 ms gives "90".
        editor.putString("connect_time", "" + (current - lastConnectTime) / 1000);
        // The current global connect id is stored, and uploadConnectLog later sends it unchanged.
        editor.putString("connect_id", AppConfig.connectId);
        editor.commit();
    }

    public void updateNetType(Context context) {
        netType = NetworkUtils.getNetworkType(context);
    }

    public void markConnectStart(final Activity activity, final String host) {
        // The start time stored here is read by saveData, onDisconnect and uploadIntervalStats to
        // compute connect_time.
        SharedPreferences settings = activity.getSharedPreferences("last_connect_file", activity.MODE_PRIVATE);
        long current = System.currentTimeMillis();
        settings.edit().putLong("last_connect_key", current).commit();
        tickCount = 1;
        // The timer is created on the UI thread, whose Looper CountDownTimer needs to deliver its
        // ticks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startTimer(activity, host);
            }
        });
    }

    /**
     * Ends the session: the timer, if any, stops, but the type 1 upload happens only when
     * noTimeout is true and a start time has been recorded; otherwise the saved snapshot stays for
     * reportSavedSession.
     */
    public void onDisconnect(final Activity activity, final String host, boolean noTimeout) {
        try {
            if (timer != null) {
                timer.cancel();
            }
            long current = System.currentTimeMillis();
            SharedPreferences settings = activity.getSharedPreferences("last_connect_file", activity.MODE_PRIVATE);
            long lastConnectTime = settings.getLong("last_connect_key", 0);
            if (lastConnectTime > 0) {
                // Whole seconds since markConnectStart; 125999 ms gives 125.
                long connect_time = (current - lastConnectTime) / 1000;
                if (noTimeout) {
                    uploadDisconnectLog(activity, host, connect_time, rxTotal, txTotal, maxSpeed, minSpeed);
                    // Reset so the next session's summary starts from fresh extremes.
                    maxSpeed = 0;
                    minSpeed = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a type 1 summary from a new thread using the totals and speeds passed in, while
     * netType, connectType and the connect id come from the current state.
     */
    public void uploadDisconnectLog(final Activity activity, final String host, long connect_time, long rx, long tx, double max, double min) {
        if (ApiManager.getInstance().config!=null && ApiManager.getInstance().config.isStatEnabled()) {
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        JSONObject json = new JSONObject(RequestParams.getBaseJson(activity));
                        json.put("host", host);
                        // is_proxy is 1 only when the host is found in ServerRepository and marked
                        // as a proxy; an unknown host reports 0.
                        ServerInfo vpnInfo = ServerRepository.getInstance().getServerByHost(host);
                        if (vpnInfo != null && vpnInfo.isProxy()) {
                            json.put("is_proxy", 1);
                        } else {
                            json.put("is_proxy", 0);
                        }
                        json.put("type", 1);
                        json.put("connect_time", connect_time);
                        json.put("rx_total", rx);
                        json.put("tx_total", tx);
                        json.put("max_speed", max);
                        json.put("min_speed", min);
                        json.put("connect_id", AppConfig.connectId);
                        json.put("net_type", netType);
                        json.put("connect_type", connectType);
                        Locale locale;
                        // From Android N the configuration holds a locale list and its first entry
                        // is used; older versions expose a single locale.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            locale = activity.getResources().getConfiguration().getLocales().get(0);
                        } else {
                            locale = activity.getResources().getConfiguration().locale;
                        }
                        // Language and country joined by a dash, e.g. en and US give "en-US"; an
                        // empty country leaves "en-".
                        String lang = locale.getLanguage() + "-" + locale.getCountry();
                        json.put("lang", lang);
                        Logger.info(json.toString());

                        String url = ApiEndpoints.getInstance().getSpeedUrl();
                        String res = "";
                        // Up to three posts, one second apart; an empty response counts as
                        // failure, so after three empty replies the snapshot is kept.
                        for (int i = 0; i < 3; i++) {
                            res = UploadClient.post(url, json.toString(), activity);
                            if (!"".equals(res)) {
                                break;
                            } else {
                                Thread.sleep(1000l);
                            }
                        }
                        // Clearing only on success keeps the snapshot for reportSavedSession when
                        // every try failed.
                        if (!"".equals(res)) {
                            clearSavedData(activity);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Posts a type 2 record for the interval just ended; the totals are read from the fields when
     * the thread runs, and connect_time is recomputed from the stored start time.
     */
    public void uploadIntervalStats(final Context context, final String host, double max, double min, double interval) {
        if (ApiManager.getInstance().config!=null && ApiManager.getInstance().config.isStatEnabled()) {
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        long currentTimeMillis = System.currentTimeMillis();
                        SharedPreferences settings = context.getSharedPreferences("last_connect_file", context.MODE_PRIVATE);
                        long lastConnectTime = settings.getLong("last_connect_key", 0);
                        long connect_time = (currentTimeMillis - lastConnectTime) / 1000;
                        JSONObject json = new JSONObject(RequestParams.getBaseJson(context));
                        json.put("connect_time", connect_time);
                        json.put("host", host);

                        ServerInfo vpnInfo = ServerRepository.getInstance().getServerByHost(host);
                        if (vpnInfo != null && vpnInfo.isProxy()) {
                            json.put("is_proxy", 1);
                        } else {
                            json.put("is_proxy", 0);
                        }

                        json.put("rx_total", rxTotal);
                        json.put("tx_total", txTotal);
                        json.put("max_speed", max);
                        json.put("min_speed", min);
                        json.put("interval_speed", interval);
                        json.put("type", 2);
                        json.put("connect_id", AppConfig.connectId);
                        json.put("net_type", netType);
                        json.put("connect_type", connectType);
                        Locale locale;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            locale = context.getResources().getConfiguration().getLocales().get(0);
                        } else {
                            locale = context.getResources().getConfiguration().locale;
                        }
                        String lang = locale.getLanguage() + "-" + locale.getCountry();
                        json.put("lang", lang);
                        Logger.info(json.toString());
                        String url = ApiEndpoints.getInstance().getSpeedUrl();
                        // Same three-try loop as the other uploads, but the snapshot is never
                        // cleared here, since this runs while the session is still going.
                        for (int i = 0; i < 3; i++) {
                            String res = UploadClient.post(url, json.toString(), context);
                            if (!"".equals(res)) {
                                break;
                            } else {
                                Thread.sleep(1000l);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Posts a type 3 record from stored strings; the netType and connectType parameters hide the
     * fields of the same name, so the earlier session's values are sent, and connect_id is the
     * saved one rather than the current global id.
     */
    public void uploadConnectLog(final Activity activity, final String host, String connect_time, String rx, String tx, String max_speed, String min_speed, String connect_id, String netType, String connectType) {
        if (ApiManager.getInstance().config!=null && ApiManager.getInstance().config.isStatEnabled()) {
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        JSONObject json = new JSONObject(RequestParams.getBaseJson(activity));
                        json.put("host", host);
                        ServerInfo vpnInfo = ServerRepository.getInstance().getServerByHost(host);
                        if (vpnInfo != null && vpnInfo.isProxy()) {
                            json.put("is_proxy", 1);
                        } else {
                            json.put("is_proxy", 0);
                        }
                        json.put("type", 3);
                        // Values stay strings as read from SharedPreferences, so the JSON holds
                        // them as string fields, unlike the numbers in type 1 and 2.
                        json.put("connect_time", connect_time);
                        json.put("rx_total", rx);
                        json.put("tx_total", tx);
                        json.put("max_speed", max_speed);
                        json.put("min_speed", min_speed);
                        json.put("connect_id", connect_id);
                        json.put("net_type", netType);
                        json.put("connect_type", connectType);
                        Locale locale;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            locale = activity.getResources().getConfiguration().getLocales().get(0);
                        } else {
                            locale = activity.getResources().getConfiguration().locale;
                        }
                        String lang = locale.getLanguage() + "-" + locale.getCountry();
                        json.put("lang", lang);
                        Logger.info(json.toString());

                        String url = ApiEndpoints.getInstance().getSpeedUrl();
                        String res = "";
                        for (int i = 0; i < 3; i++) {
                            res = UploadClient.post(url, json.toString(), activity);
                            if (!"".equals(res)) {
                                break;
                            } else {
                                Thread.sleep(1000l);
                            }
                        }
                        // A successful upload blanks the snapshot so the same session is not sent
                        // again on a later call.
                        if (!"".equals(res)) {
                            clearSavedData(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

}
