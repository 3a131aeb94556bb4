/*
 * Builds the base fields fresh on every call from the secure settings, the package info, the
 * default locale and the build model; only the channel is fixed. It returns text, which
 * RequestBuilder parses back into an object.
 */
package app.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.Locale;

import app.vpn.DeviceUtils;

/**
 * The device's base fields that every request carries.
 */
public class RequestParams {

    public static String getBaseJson(Context context) throws Exception {
        JSONObject json = new JSONObject();
        json.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        json.put("version", DeviceUtils.getVersionName(context));
        json.put("lang", Locale.getDefault().getLanguage());
        json.put("channel", "google");
        json.put("device_name", Build.MODEL);
        return json.toString();
    }
}
