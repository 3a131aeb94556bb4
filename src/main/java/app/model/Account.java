/*
 * Holds a user's login data and fills itself from a server JSON object. Nested objects become
 * further Account entries and DeviceInfo entries. NetworkManager builds one from a response and
 * passes it to LoginCallback.onSuccess.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号信息模型类
 */
public class Account {
    /**
     * The strings default to empty and subStatus to false, so keys missing from the JSON leave
     * these values, not null.
     */
    private String uid = "";
    private String password = "";
    private String email = "";
    private Boolean subStatus = false;
    /**
     * Stays null unless the JSON holds a non-empty other_account array; an empty array also leaves
     * null, not an empty list.
     */
    private ArrayList<Account> otherAccounts = null;
    private ArrayList<DeviceInfo> deviceManagers = null;

    public Account() {}

    public ArrayList<DeviceInfo> getDeviceManagers() {
        return deviceManagers;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getUid() {
        return uid;
    }

    public ArrayList<Account> getOtherAccounts() {
        return otherAccounts;
    }

    public Boolean getSubStatus() {
        return subStatus;
    }

    public void setDeviceManagers(ArrayList<DeviceInfo> deviceManagers) {
        this.deviceManagers = deviceManagers;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSubStatus(Boolean subStatus) {
        this.subStatus = subStatus;
    }

    public void setEndExpireTime(long time) {}

    /**
     * Each field is read only when its key is present; the first failed read (a wrong type, for
     * example) jumps to the catch, keeping the fields already set and the defaults for the rest.
     */
    public Account(JSONObject jsonObject) {
        try {
            if (jsonObject.has("uid")) {
                this.uid = jsonObject.getString("uid");
            }
            if (jsonObject.has("password")) {
                this.password = jsonObject.getString("password");
            }
            if (jsonObject.has("email")) {
                this.email = jsonObject.getString("email");
            }
            if (jsonObject.has("sub_status")) {
                // Only the integer 1 gives true; 0, 2 or any other number gives false.
                this.subStatus = jsonObject.getInt("sub_status") == 1;
            }
            if (jsonObject.has("end_expire_time") && this.subStatus) {
                jsonObject.getLong("end_expire_time");
            }
            if (jsonObject.has("other_account")) {
                JSONArray otherAccountArray = jsonObject.getJSONArray("other_account");
                if (otherAccountArray != null && otherAccountArray.length() > 0) {
                    this.otherAccounts = new ArrayList<>();
                    for (int i = 0; i < otherAccountArray.length(); i++) {
                        // Nested accounts copy uid, email and is_vip; password and their own
                        // lists keep defaults.
                        Account info = new Account();
                        // Each element must be an object; a non-object element throws, the catch
                        // ends parsing, and the accounts added so far stay in the list.
                        JSONObject itemJsonObject = otherAccountArray.getJSONObject(i);
                        if (itemJsonObject.has("uid")) {
                            info.setUid(itemJsonObject.getString("uid"));
                        }
                        if (itemJsonObject.has("email")) {
                            info.setEmail(itemJsonObject.getString("email"));
                        }
                        if (itemJsonObject.has("is_vip")) {
                            // For nested accounts the flag comes from is_vip, not sub_status,
                            // again with only 1 meaning true.
                            info.setSubStatus(itemJsonObject.getInt("is_vip") == 1);
                        }
                        this.otherAccounts.add(info);
                    }
                }
            }
            if (jsonObject.has("device_manager")) {
                JSONArray deviceManagerArray = jsonObject.getJSONArray("device_manager");
                if (deviceManagerArray != null && deviceManagerArray.length() > 0) {
                    this.deviceManagers = new ArrayList<>();
                    for (int i = 0; i < deviceManagerArray.length(); i++) {
                        JSONObject deviceObject = deviceManagerArray.getJSONObject(i);
                        // DeviceInfo catches its own parse errors, so a bad device entry still
                        // adds an object, possibly with null fields.
                        DeviceInfo info = new DeviceInfo(deviceObject);
                        this.deviceManagers.add(info);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed; the caller gets a partly filled Account and no error
            // signal.
            e.printStackTrace();
        }
    }
}
