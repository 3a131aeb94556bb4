package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

import app.vpn.DeviceUtils;

/**
 * The device's base fields that every request carries.
 */
public class RequestParams {

    public static String getBaseJson(Context context) throws Exception {
        JSONObject json = new JSONObject();
        json.put("android_id", getDeviceId(context));
        json.put("version", DeviceUtils.getVersionName(context));
        json.put("lang", Locale.getDefault().getLanguage());
        json.put("channel", "google");
        json.put("device_name", Build.MODEL);
        return json.toString();
    }

    /**
     * ANDROID_ID, or a random id saved on first use when the system gives none.
     */
    private static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !"".equals(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_id_file", Context.MODE_PRIVATE);
        String saved = prefs.getString("device_id_key", "");
        if ("".equals(saved)) {
            saved = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("device_id_key", saved).commit();
        }
        return saved;
    }
}
