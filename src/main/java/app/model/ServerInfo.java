/*
 * Built either from one JSON entry of the server list or empty through the no-argument
 * constructor. Afterwards only name, country code, ping and selected can change. Missing keys fall
 * back to "" for strings, 0 for id and vip, 100 for weight, and false for busy and proxy, while
 * available defaults to true.
 */
package app.model;

import org.json.JSONObject;

/**
 * One VPN server as /V1/server_new lists it. The ping is kept as a plain integer string of
 * milliseconds; ServerRepository replaces it with the measured value.
 */
public class ServerInfo {
    private int id;
    private String name = "";
    private String countryCode = "";
    private String countryName = "";
    private String host = "";
    private String ip = "";
    private String port = "";
    private String password = "";
    private String ping = "";
    /**
     * In percent: the default 100 makes getWeight return 1.0.
     */
    private int weight = 100;
    private int vip;
    private boolean busy;
    private boolean available = true;
    private boolean proxy;
    private boolean selected;

    public ServerInfo() {
    }

    public ServerInfo(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        countryCode = json.optString("country_code");
        countryName = json.optString("country_name");
        host = json.optString("host");
        ip = json.optString("ip");
        port = json.optString("port");
        password = json.optString("password");
        ping = json.optString("ping");
        weight = json.optInt("weight", 100);
        vip = json.optInt("vip");
        // Only exactly 1 counts, so a busy value of 2 reads as false.
        busy = json.optInt("busy") == 1;
        // Unlike busy and proxy, a missing key reads as available, because the fallback is 1.
        available = json.optInt("available", 1) == 1;
        proxy = json.optInt("is_proxy") == 1;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Changes only the code; the country name keeps its old value.
     */
    public void setCountry(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }

    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    /**
     * The factor the shown ping is multiplied by; the list gives it in percent.
     */
    public double getWeight() {
        // Dividing the int by 100.0 keeps the fraction. A weight of 150 gives 1.5, so a measured
        // 80 ms is shown as 120 ms.
        return weight / 100.0;
    }

    /**
     * 1 for a VIP server, 0 for a free one.
     */
    public int getVipType() {
        return vip;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isProxy() {
        return proxy;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
