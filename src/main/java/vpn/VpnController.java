/*
 * Keeps all VPN state in static fields, so the tunnel's reports and the home screen share one view
 * of it. A connection calls connect to store the profile, then startVpn, which either asks for
 * permission or goes straight to onActivityResult. A granted result there starts Tunnel. State
 * changes come in through onVpnStateChanged and reach the listener through deliverState, which
 * waits while the screen is stopped and runs again on resume.
 */
package vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.bige0.shadowsocksr.Tunnel;

import app.listener.ConnectionListener;
import app.vpn.ProxyController;

/**
 * The app's VPN control surface over the tunnel. The tunnel reports its state through the
 * "bai.DataReceiver" broadcast; each change is handed to the home screen's listener while that
 * screen is started, and on its next resume otherwise.
 */
public class VpnController {

    /**
     * vpn_state values the tunnel reports.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_STOPPING = 3;
    public static final int STATE_STOPPED = 4;

    /**
     * onActivityResult matches this code to tell the VPN grant apart from the screen's other
     * results.
     */
    private static final int REQUEST_VPN_PERMISSION = 0x5650;

    /**
     * Set once the tunnel has been started for the current attempt.
     */
    public static boolean vpnStarted = false;
    /**
     * Set when traffic still arrives after the user disconnected.
     */
    public static boolean blocked = false;

    /**
     * This is an application context, so holding it statically keeps no screen alive. Both init
     * and connect set it, and disconnect skips Tunnel.stop until one of them has run.
     */
    private static Context context = null;
    private static ConnectionListener listener = null;
    private static boolean screenStarted = false;
    /**
     * state is the latest known value, and deliveredState is the last one handed to the listener.
     * Both start as stopped, so nothing is delivered until the state first changes.
     */
    private static int state = STATE_STOPPED;
    private static int deliveredState = STATE_STOPPED;

    private static String host = "";
    private static int port = 0;
    private static String password = "";
    private static String method = "";

    public static void init(Activity activity, ConnectionListener stateListener) {
        context = activity.getApplicationContext();
        listener = stateListener;
    }

    public static void onStart() {
        screenStarted = true;
    }

    public static void onStop() {
        screenStarted = false;
    }

    /**
     * Hands on a state change that arrived while the screen was stopped.
     */
    public static void onResume() {
        deliverState();
    }

    public static void release(Activity activity) {
        // deliveredState is left as it is, so a new screen's listener hears only changes from that
        // value onward.
        listener = null;
        screenStarted = false;
    }

    /**
     * Sets the server profile the next startVpn uses.
     */
    public static void connect(Activity activity, String serverHost, int serverPort, String serverPassword, String serverMethod) {
        context = activity.getApplicationContext();
        host = serverHost;
        port = serverPort;
        password = serverPassword;
        method = serverMethod;
    }

    /**
     * Asks for the VPN permission when the system has not granted it yet; the answer comes back
     * through onActivityResult.
     */
    public static void startVpn(Activity activity) {
        // VpnService.prepare returns null once the user has granted this app VPN rights; the grant
        // path then runs at once with no intent.
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, REQUEST_VPN_PERMISSION);
        } else {
            onActivityResult(REQUEST_VPN_PERMISSION, Activity.RESULT_OK, null);
        }
    }

    /**
     * Every result of the home screen arrives here. A granted permission starts the tunnel; any
     * other result counts as a refusal, which the listener ignores after an in-app page.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_VPN_PERMISSION && resultCode == Activity.RESULT_OK) {
            // state moves to connecting without calling deliverState, so the listener learns of it
            // only through a later report or a resume.
            vpnStarted = true;
            blocked = false;
            state = STATE_CONNECTING;
            Tunnel.start(context, host, port, password, method);
        } else if (listener != null) {
            listener.onPermissionDenied();
        }
    }

    public static void disconnect() {
        vpnStarted = false;
        // A stopped state stays stopped, so calling disconnect on an idle tunnel does not leave
        // the state at stopping.
        if (state != STATE_STOPPED) {
            state = STATE_STOPPING;
        }
        if (context != null) {
            Tunnel.stop(context);
        }
    }

    public static boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public static boolean isRunning() {
        // This asks the tunnel itself, so it can differ from state, which changes only on reports
        // and on the calls in this class.
        return Tunnel.isRunning();
    }

    public static boolean isBlocked() {
        return blocked;
    }

    /**
     * Sets the state without telling the listener. The next report or resume delivers it only if
     * it differs from deliveredState.
     */
    public static void setState(int newState) {
        state = newState;
    }

    public static void onVpnStateChanged(int newState) {
        state = newState;
        // While the screen is stopped, changes only overwrite state, so only the last one is
        // delivered on resume. For example, connecting and then connected while stopped yields one
        // onConnected.
        if (screenStarted) {
            deliverState();
        }
    }

    public static void onTrafficUpdate(long tx, long rx, String rxSpeed) {
        ProxyController.getInstance().updateTraffic(tx, rx, rxSpeed);
    }

    /**
     * Calls the listener once per change of state.
     */
    private static void deliverState() {
        if (listener == null || state == deliveredState) {
            return;
        }
        deliveredState = state;
        // Connected maps to onConnected and stopped to disconnect; connecting, stopping and any
        // other value go to onIdle.
        if (state == STATE_CONNECTED) {
            listener.onConnected();
        } else if (state == STATE_STOPPED) {
            listener.disconnect();
        } else {
            listener.onIdle();
        }
    }
}
