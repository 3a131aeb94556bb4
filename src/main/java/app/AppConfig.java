/*
 * Flags and defaults live in public static fields that any class reads and writes directly.
 * Nothing here synchronizes access or resets them, so each field keeps its last write until the
 * process ends.
 */
package app;

import app.model.Account;
import app.model.DeviceInfo;

/**
 * Process-wide state shared between screens and managers: one static field per value.
 */
public class AppConfig {
    // account
    public static Account currentAccount = null;
    public static DeviceInfo deviceInfo = null;
    /**
     * Starts at 0. The values it can take are set by whatever code writes it.
     */
    public static int vipState = 0;
    public static boolean vipEnabled = false;
    /** Set when the account's VIP is in use on too many devices (login status 4). */
    public static boolean vipRemoved = false;
    public static boolean removeVipPending = false;
    public static boolean homeRefreshPaused = false;
    public static boolean isNewUser = false;

    // connection
    public static String defaultPort = "8388";
    public static String defaultPassword = "";
    public static String defaultMethod = "aes-256-cfb";
    public static String reportChannel = "google";
    public static String connectId = "";
    public static boolean connectStarted = false;
    public static boolean pingStarted = false;
    public static boolean useSpeedWeight = false;

    // servers list screen
    public static boolean refreshServers = true;
    public static boolean smartConnectSelected = false;
    public static boolean pingRunning = false;

    /**
     * Starts true, so ads are allowed until some code clears it.
     */
    public static boolean adEnabled = true;
    public static boolean ratingShown = false;
}
