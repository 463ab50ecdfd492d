/*
 * Performs blocking form-encoded POSTs with HttpURLConnection and returns the body as bytes or
 * UTF-8 text. null stands for every failure, whether non-200 status, timeout or exception, and
 * each is logged. serverUrl applies the optional server override before connecting. Callers must
 * stay off the Android UI thread, where network calls are refused, as HttpHelper does with its own
 * threads.
 */
package com.lorletec.tv.util.http;

import com.lorletec.tv.util.DWBLOG;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {
    /**
     * Setting that points every call at another server: its scheme and host (e.g.
     * "http://127.0.0.1:8080") replace those of the URL, the path is kept.
     */
    public static final String SERVER_PROPERTY = "gameboxer.server";

    /**
     * Synchronous form POST. Returns the body, or null on failure.
     */
    public static String post(String url, Map<String, String> params, Map<String, String> headers) {
        byte[] body = postForBytes(url, params, headers);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    public static byte[] postForBytes(String url, Map<String, String> params, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    // Keys and values are URL-encoded as UTF-8; valueOf sends a null value as the
                    // text "null", and the order follows the map's iteration.
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            // Ten seconds for the connect and for each read, so a silent server fails instead of
            // blocking without end.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status but 200 counts as failure, other 2xx codes included, and the error body
            // is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DWBLOG.e("http " + conn.getResponseCode() + " " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) buffer.write(b, 0, n);
            in.close();
            return buffer.toByteArray();
        } catch (Exception e) {
            DWBLOG.e("http error " + url + ": " + e);
            return null;
        } finally {
            // disconnect runs on every path, including the early null return.
            if (conn != null) conn.disconnect();
        }
    }

    private static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) return url;
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }
}
