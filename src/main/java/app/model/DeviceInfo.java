/*
 * Holds one device entry and fills its public fields from the matching JSON keys. A field whose
 * key is absent stays null, and a failed read stops parsing with the earlier fields kept.
 */
package app.model;

import org.json.JSONObject;

/**
 * 设备信息模型类
 */
public class DeviceInfo {
    public String deviceId;
    public String deviceNumber;
    public String deviceName;

    public DeviceInfo() {}

    public DeviceInfo(JSONObject jsonObject) {
        try {
            if (jsonObject.has("device_id")) deviceId = jsonObject.getString("device_id");
            if (jsonObject.has("device_number")) deviceNumber = jsonObject.getString("device_number");
            if (jsonObject.has("device_name")) deviceName = jsonObject.getString("device_name");
            if (jsonObject.has("plat")) jsonObject.getString("plat");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
