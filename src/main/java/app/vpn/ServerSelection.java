/*
 * Holds the server page's state: the repository's list split into free and VIP lists, and the
 * server or smart connect the user picked. loadServers must run before the getters return
 * anything. selectServer and selectSmartConnect keep the selected mark, the two flags and
 * AppConfig.smartConnectSelected in step, so after either call exactly one of manual and smart is
 * set.
 */
package app.vpn;

import android.content.Context;

import java.util.ArrayList;

import app.AppConfig;
import app.model.ServerInfo;

/**
 * The server lists of the server page and the pick made there. The home screen reads the pick:
 * manualSelected and smartSelected stay set until the next successful connection.
 */
public class ServerSelection {

    private static ServerSelection instance = null;

    /**
     * The last server picked by hand; selectSmartConnect removes its mark but keeps the reference.
     */
    public ServerInfo manualServer = null;
    public boolean manualSelected = false;
    public boolean smartSelected = false;

    private ArrayList<ServerInfo> freeServers = new ArrayList<>();
    private ArrayList<ServerInfo> vipServers = new ArrayList<>();

    private ServerSelection() {
    }

    public static ServerSelection getInstance() {
        if (instance == null) {
            instance = new ServerSelection();
        }
        return instance;
    }

    /**
     * Splits the repository's list into free and VIP servers, each lowest ping first.
     */
    public void loadServers(Context context) {
        ArrayList<ServerInfo> free = new ArrayList<>();
        ArrayList<ServerInfo> vip = new ArrayList<>();
        for (ServerInfo server : ServerRepository.getInstance().getServers(context)) {
            // Any vip type other than 1 counts as free.
            if (server.getVipType() == 1) {
                vip.add(server);
            } else {
                free.add(server);
            }
        }
        // The sorted lists are kept until the next load, so repeated getter calls return the same
        // objects.
        freeServers = ServerSorter.getInstance().sortByPing(free);
        vipServers = ServerSorter.getInstance().sortByPing(vip);
    }

    public ArrayList<ServerInfo> getFreeServers() {
        return freeServers;
    }

    public ArrayList<ServerInfo> getVipServers() {
        return vipServers;
    }

    /**
     * Leaves out the servers located in China, which give a user there nothing a direct
     * connection does not.
     */
    public ArrayList<ServerInfo> filterForChina(ArrayList<ServerInfo> servers) {
        ArrayList<ServerInfo> list = new ArrayList<>();
        for (ServerInfo server : servers) {
            // Calling equalsIgnoreCase on the literal means a null country code keeps the server.
            if (!"cn".equalsIgnoreCase(server.getCountryCode())) {
                list.add(server);
            }
        }
        return list;
    }

    public void selectServer(ArrayList<ServerInfo> servers, int position) {
        // Only the passed list is unmarked, so a server marked in the other list keeps its mark;
        // position must be in range or get throws.
        clearSelection(servers);
        manualServer = servers.get(position);
        manualServer.setSelected(true);
        manualSelected = true;
        smartSelected = false;
        AppConfig.smartConnectSelected = false;
    }

    public void selectSmartConnect() {
        if (manualServer != null) {
            manualServer.setSelected(false);
        }
        manualSelected = false;
        smartSelected = true;
        AppConfig.smartConnectSelected = true;
    }

    public void clearSelection(ArrayList<ServerInfo> servers) {
        for (ServerInfo server : servers) {
            server.setSelected(false);
        }
    }
}
