/*
 * Copies each top-level key of params onto the base object. A request field with the same name as
 * a base field, such as "channel", replaces it.
 */
package app.net;

import android.content.Context;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds a request body: the device's base fields with the request's own fields over them.
 */
public class RequestBuilder {

    public static String buildBody(Context context, JSONObject params) throws Exception {
        JSONObject body = new JSONObject(RequestParams.getBaseJson(context));
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            body.put(key, params.get(key));
        }
        return body.toString();
    }
}
