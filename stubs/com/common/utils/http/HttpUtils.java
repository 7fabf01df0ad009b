// Stand-in for HttpUtils of the common utils library that no registry serves: a real HTTP POST over
// the JDK's HttpURLConnection, on a thread of its own. An I/O error or a status other than 2xx ends
// in onFailure, a 2xx in onResponse with the body's bytes.
package com.common.utils.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    public static void post(String url, HashMap<String, String> headers, String body, Callback callback) {
        new Thread(() -> {
            Response response = new Response();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    throw new IOException("HTTP " + status + " from " + url);
                }
                try (InputStream in = connection.getInputStream()) {
                    response.responseContent = in.readAllBytes();
                }
            } catch (IOException e) {
                callback.onFailure(new Request(), e);
                return;
            }
            callback.onResponse(response);
        }).start();
    }
}
