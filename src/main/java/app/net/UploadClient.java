/*
 * Both public calls go through request, which sends a POST when a body is given and otherwise
 * leaves HttpURLConnection on its default GET. Connecting and reading each wait up to 15 seconds.
 * The finally block disconnects the connection whatever the outcome.
 */
package app.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.Logger;

/**
 * Plain HTTP requests. Each call blocks, so callers run it on their own thread; it returns the
 * answer's body, or "" when the request fails or the server does not answer 200.
 */
public class UploadClient {
    private static final int TIMEOUT = 15000;

    /**
     * POSTs a JSON body.
     */
    public static String post(String url, String body, Context context) {
        return request(url, body);
    }

    /**
     * GETs a URL.
     */
    public static String fetch(String url) {
        return request(url, null);
    }

    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Only exactly 200 passes; a 201 or 204 also returns "".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Each read takes at most 4096 bytes, so a 10,000-byte body needs at least three
            // reads.
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // Decodes as UTF-8 whatever charset the response declares.
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            // Logs only the URL and the exception text, then returns "", the same result as a
            // non-200 answer.
            Logger.info(url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
