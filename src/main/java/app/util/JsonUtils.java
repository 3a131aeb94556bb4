/*
 * Reads int and string values from a JSONObject, returning the fallback when the object is null,
 * the key is absent or conversion fails.
 */
package app.util;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * Parses the value's text, so 42 and "42" both work, while 4.5 and "4.5" fall back. JSON null
     * becomes "null", which also fails to parse.
     */
    public static int optInt(JSONObject data, String key, int defaultValue) {
        if(data != null && data.has(key)) {
            try {
                Object value = data.get(key);
                if(null != value) {
                    return Integer.parseInt(value.toString());
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    /**
     * JSON null comes back as the string "null", not the default, because JSONObject.NULL is not a
     * Java null.
     */
    public static String optString(JSONObject data, String key, String defaultValue) {
        if(data != null && data.has(key)) {
            try {
                Object value = data.get(key);
                if(null != value) {
                    return value.toString();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    /**
     * Uses getInt, which accepts numeric strings and truncates fractions, so 4.5 gives 4 here
     * where optInt falls back.
     */
    public static int optIntSafe(JSONObject data, String key, int defaultValue) {
        if(data != null && data.has(key)) {
            try {
                defaultValue = data.getInt(key);

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }
}
