/*
 * Runs each POST as a task on a shared cached thread pool and reports to the callback from that
 * worker thread. open sets the timeouts and the optional token header; read drains a stream into
 * bytes, and request uses both.
 */
package com.alderen.alpha1s.net.http.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends the app's requests to the web service, each on a background thread.
 */
public class RequestClient {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** POSTs the JSON params to url; the callback hears the answer. The Future cancels it. */
    public static Future<?> request(final long apiId, final String url, final String params, final ResultCallback callback) {
        return EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    // No token is passed, so no token header is sent here.
                    HttpURLConnection connection = open(url, null);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.getBytes(StandardCharsets.UTF_8));
                    }
                    // Only a 200 answer counts; any other status, or an I/O failure, leaves null
                    // and the callback gets false.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = new String(read(connection.getInputStream()), StandardCharsets.UTF_8);
                    }
                } catch (IOException e) {
                    result = null;
                }
                // Runs on the worker thread, so callers must switch to the UI thread before
                // touching views.
                callback.onResult(result != null, result, apiId);
            }
        });
    }

    /** A connection to url, with the signed-in user's token when there is one. */
    public static HttpURLConnection open(String url, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect, 20 s to read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        return connection;
    }

    public static byte[] read(InputStream in) throws IOException {
        // The stream is closed here, even on failure, so the caller cannot reuse it.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
