/*
 * Replacement for the maker's base library network helper (com.plugins.lib.base, not served
 * here). makeHttpPostRequest is a real HTTP POST of a JSON body on a background thread. log1 takes
 * the pay server's address from the system property "pay.server.url" and leaves the key alone: it
 * decodes nothing.
 */
package com.plugins.lib.base;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetWorkHelper {

    public static String log1(String key) {
        return System.getProperty("pay.server.url", "");
    }

    public static void makeHttpPostRequest(Context context, final String url, final JSONObject body,
                                           final NetWorkListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                boolean ok = false;
                String answer;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    code = connection.getResponseCode();
                    ok = code >= 200 && code < 300;
                    answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                } catch (Exception e) {
                    ok = false;
                    answer = e.toString();
                }
                if (ok) {
                    listener.onRequestSuccess(answer);
                } else {
                    listener.onRequestFailed(code, answer);
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
