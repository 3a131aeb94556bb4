/*
 * Stand-in for the VPN engine's tunnel (com.bige0.shadowsocksr), which cannot be had here: the smallest
 * tunnel vpn.VpnController starts and stops. It opens no connection. start() takes the profile and reports
 * the tunnel coming up through the "bai.DataReceiver" broadcast (vpn_state), then every second the traffic
 * it counts (tx_total, rx_total, rx_speed), simulated at a fixed pattern of rates; stop() reports it going
 * down. The broadcasts go through the app context, on the main looper.
 */
package com.bige0.shadowsocksr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Tunnel {

    /** vpn_state values. */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_STOPPING = 3;
    public static final int STATE_STOPPED = 4;

    public static final String ACTION = "bai.DataReceiver";

    private static final long CONNECT_DELAY_MS = 500;
    private static final long TICK_MS = 1000;
    private static final String PREFS = "shadowsocksr_tunnel";

    private static Handler handler;
    private static Context appContext;
    private static boolean running;
    private static String host;
    private static int port;
    private static String password;
    private static String method;
    private static long txTotal;
    private static long rxTotal;
    private static int ticks;
    private static Set<String> allowedApps = new HashSet<>();
    private static boolean perApp;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // 48, 64, 80, 96 KB/s received in turn; a quarter of that sent.
            long rx = (48 + 16 * (ticks % 4)) * 1024L;
            ticks++;
            rxTotal += rx;
            txTotal += rx / 4;
            Intent intent = intent();
            intent.putExtra("tx_total", txTotal);
            intent.putExtra("rx_total", rxTotal);
            intent.putExtra("rx_speed", speedText(rx));
            appContext.sendBroadcast(intent);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public static void start(Context context, String host, int port, String password, String method) {
        if (running) {
            stop(context);
        }
        appContext = context.getApplicationContext();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The profile is kept only so that profile() can report it; no server is dialed with it,
        // so the engine's own tunnel would connect here where this one only posts the broadcasts.
        Tunnel.host = host;
        Tunnel.port = port;
        Tunnel.password = password;
        Tunnel.method = method;
        txTotal = 0;
        rxTotal = 0;
        ticks = 0;
        running = true;
        postState(STATE_CONNECTING, 0);
        postState(STATE_CONNECTED, CONNECT_DELAY_MS);
        handler.postDelayed(TICK, CONNECT_DELAY_MS + TICK_MS);
    }

    public static void stop(Context context) {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacksAndMessages(null);
        postState(STATE_STOPPING, 0);
        postState(STATE_STOPPED, 0);
    }

    public static boolean isRunning() {
        return running;
    }

    /** The profile the running tunnel was started with, as "method:password@host:port", or null. */
    public static String profile() {
        return running ? method + ":" + password + "@" + host + ":" + port : null;
    }

    /** Keeps the per-app choice (the packages whose traffic goes through the tunnel), also for later runs. */
    public static void setAllowedApps(Context context, Set<String> packages, boolean perApp) {
        // The per-app choice is stored and restored only; with no tunnel behind it, no package's
        // traffic is routed by it.
        allowedApps = new HashSet<>(packages);
        Tunnel.perApp = perApp;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet("allowed_apps", allowedApps)
                .putBoolean("per_app", perApp)
                .apply();
    }

    public static Set<String> getAllowedApps() {
        return new HashSet<>(allowedApps);
    }

    public static boolean isPerApp() {
        return perApp;
    }

    static void restore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        allowedApps = new HashSet<>(prefs.getStringSet("allowed_apps", new HashSet<String>()));
        perApp = prefs.getBoolean("per_app", false);
    }

    private static void postState(final int state, long delay) {
        final Context context = appContext;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = intent();
                intent.putExtra("vpn_state", state);
                context.sendBroadcast(intent);
            }
        }, delay);
    }

    private static Intent intent() {
        Intent intent = new Intent(ACTION);
        intent.setPackage(appContext.getPackageName());
        return intent;
    }

    /** Speed text as ProxyController.updateTraffic reads it, e.g. "64.0 KB/s". */
    private static String speedText(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " Bytes/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB/s", bytesPerSecond / (1024.0 * 1024.0));
    }
}
