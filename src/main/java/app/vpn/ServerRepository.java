/*
 * Loads the server list from the API, parses it into ServerInfo objects and keeps both the parsed
 * list in memory and the raw JSON answer in preferences. fetchServers and getServers share the
 * servers field: a fetch replaces it only when parse accepts the answer, and getServers parses the
 * saved answer again while the field is empty. measure opens one TCP connection per server, each
 * on its own thread, and writes the time back into that ServerInfo. getServer's ping sort
 * therefore sees fresh values only after a measurement has finished.
 */
package app.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import app.AppConfig;
import app.Logger;
import app.config.ApiEndpoints;
import app.model.ServerInfo;
import app.net.RequestParams;
import app.net.UploadClient;

/**
 * Singleton holding the server list from /V1/server_new. The last answer is kept in preferences,
 * so the list is there before the first request of a launch returns.
 */
public class ServerRepository {

    /**
     * Ping given to a server that did not accept a connection in time. It falls in the "--" band.
     */
    private static final int UNREACHABLE_PING = 9999;
    /**
     * Connect timeout in milliseconds. measure waits this plus 500 ms on each thread, so a join
     * normally returns only after the connect attempt has had its full time.
     */
    private static final int PING_TIMEOUT = 1500;

    private static ServerRepository instance = null;

    /**
     * Always replaced whole, never changed in place, and volatile so that a list assigned on a
     * fetch thread is seen by other threads; an empty list means nothing has been loaded.
     */
    private volatile ArrayList<ServerInfo> servers = new ArrayList<>();

    private ServerRepository() {
    }

    public static ServerRepository getInstance() {
        if (instance == null) {
            instance = new ServerRepository();
        }
        return instance;
    }

    /**
     * Requests the list on its own thread; with ping set, every server is measured once it arrives.
     */
    public void refreshServers(final Activity activity, final boolean ping) {
        new Thread() {
            @Override
            public void run() {
                // Pinging is skipped when the fetch failed; on success getServers returns the list
                // the fetch has just stored.
                if (fetchServers(activity) && ping) {
                    measure(getServers(activity));
                }
            }
        }.start();
    }

    /**
     * Requests the list only when none has been loaded yet.
     */
    public void initServerList(Activity activity) {
        if (getServers(activity).isEmpty()) {
            refreshServers(activity, false);
        }
    }

    private boolean fetchServers(Context context) {
        try {
            String body = RequestParams.getBaseJson(context);
            String res = "";
            // Posts up to three times and stops at the first non-empty answer, since an empty
            // string counts as a failed request. If all three are empty, parse rejects the empty
            // string and the stored list is left as it was.
            for (int i = 0; i < 3 && "".equals(res); i++) {
                res = UploadClient.post(ApiEndpoints.getInstance().getServerNewUrl(), body, context);
            }
            ArrayList<ServerInfo> list = parse(res);
            // The raw answer is saved only after parse accepted it, so preferences hold only text
            // that getServers can parse back.
            if (list != null) {
                servers = list;
                context.getSharedPreferences("server_list_file", Context.MODE_PRIVATE)
                        .edit().putString("server_list_key", res).apply();
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Returns null unless the answer has status 1.
     */
    private ArrayList<ServerInfo> parse(String res) {
        try {
            JSONObject obj = new JSONObject(res);
            // optInt gives 0 for a missing status, so an answer without one is rejected like any
            // status other than 1.
            if (obj.optInt("status") != 1) {
                return null;
            }
            JSONArray data = obj.getJSONArray("data");
            ArrayList<ServerInfo> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                // An entry that is not a JSON object, or that the ServerInfo constructor throws
                // on, makes the whole answer null rather than a partial list.
                list.add(new ServerInfo(data.getJSONObject(i)));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Falls back to the list saved from the last answer while nothing has been loaded.
     */
    public ArrayList<ServerInfo> getServers(Context context) {
        // On a first launch the saved string is empty and fails to parse, so the empty list is
        // returned.
        if (servers.isEmpty()) {
            String saved = context.getSharedPreferences("server_list_file", Context.MODE_PRIVATE)
                    .getString("server_list_key", "");
            ArrayList<ServerInfo> list = parse(saved);
            if (list != null) {
                servers = list;
            }
        }
        return servers;
    }

    public ServerInfo getServerByHost(String host) {
        for (ServerInfo server : servers) {
            // Reads only the in-memory list, without the preferences fallback of getServers; the
            // first match wins.
            if (server.getHost().equals(host)) {
                return server;
            }
        }
        return null;
    }

    /**
     * The index-th server in smart-connect order: available, not busy, VIP servers only for
     * members, lowest ping first. Null when the index is past the end.
     */
    public ServerInfo getServer(Activity activity, int index) {
        ArrayList<ServerInfo> list = new ArrayList<>();
        for (ServerInfo server : getServers(activity)) {
            // Servers with vip type 1 pass only while ApiManager's last code is 100; all others
            // need only be available and not busy.
            if (server.isAvailable() && !server.isBusy()
                    && (server.getVipType() != 1 || ApiManager.getInstance().getLastCode() == 100)) {
                list.add(server);
            }
        }
        ServerSorter.getInstance().sortByPing(list);
        // Example: with three servers left after filtering, index 2 returns the slowest of them
        // and index 3 returns null.
        return index < list.size() ? list.get(index) : null;
    }

    /**
     * Measures every server and waits for the results. Returns true when at least one answered.
     */
    public boolean pingServers(Activity activity) {
        return measure(getServers(activity));
    }

    /**
     * Measures every server on a background thread. A call while a measurement runs (until the
     * caller clears AppConfig.pingRunning) starts another one only when forced.
     */
    public void startPing(final Activity activity, boolean force) {
        if (AppConfig.pingRunning && !force) {
            return;
        }
        // Set before the thread starts, so an unforced call made right after this one returns at
        // once.
        AppConfig.pingRunning = true;
        new Thread() {
            @Override
            public void run() {
                measure(getServers(activity));
            }
        }.start();
    }

    /**
     * Times a TCP connect to each server's ip (or host) and port, all at once, each on its own
     * thread, so the calling thread only waits.
     */
    private boolean measure(ArrayList<ServerInfo> list) {
        final AtomicBoolean reachable = new AtomicBoolean(false);
        ArrayList<Thread> threads = new ArrayList<>();
        for (final ServerInfo server : list) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    int ms = connectTime(server);
                    // Stored as a decimal string; a failed connect stores UNREACHABLE_PING.
                    server.setPing("" + ms);
                    if (ms != UNREACHABLE_PING) {
                        reachable.set(true);
                    }
                }
            };
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads) {
            try {
                // A thread still running after its wait keeps going and may set its ping after
                // measure has returned.
                thread.join(PING_TIMEOUT + 500);
            } catch (InterruptedException e) {
                Logger.error(e);
            }
        }
        return reachable.get();
    }

    private int connectTime(ServerInfo server) {
        // An empty ip falls back to the host name.
        String address = "".equals(server.getIp()) ? server.getHost() : server.getIp();
        Socket socket = new Socket();
        try {
            long start = System.currentTimeMillis();
            // The InetSocketAddress is built after start is taken, so any name lookup is counted
            // in the ping; a port that parseInt rejects is reported as unreachable, like a
            // timeout.
            socket.connect(new InetSocketAddress(address, Integer.parseInt(server.getPort())), PING_TIMEOUT);
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            return UNREACHABLE_PING;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Asks the API for the address it sees, through the tunnel when one is up. True when it answered
     * with status 1.
     */
    public boolean checkNetwork(Activity activity) {
        try {
            String res = UploadClient.post(ApiEndpoints.getInstance().getCheckIpUrl(),
                    RequestParams.getBaseJson(activity), activity);
            // An empty answer or a status other than 1 means no network; malformed JSON throws and
            // is logged.
            return !"".equals(res) && new JSONObject(res).optInt("status") == 1;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * The same bands as the home screen's ping label.
     */
    public int getPingColor(int ms) {
        // Example: 150 falls in the first band, 151 to 499 in the second, and 500 or
        // UNREACHABLE_PING in the third.
        if (ms <= 150) {
            return 0xFF03BF16;
        } else if (ms < 500) {
            return 0xFFF59A23;
        }
        return 0xFFD90030;
    }
}
