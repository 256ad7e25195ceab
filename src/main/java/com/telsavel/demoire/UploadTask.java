/*
 * Does its work on whatever thread runs it. The URL is read fresh from preferences each run and
 * the body is chosen by mode. It then sends one UTF-8 POST with five-second connect and read
 * timeouts.
 */
package com.telsavel.demoire;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one report to the log server on the logger's executor: mode 0 the error code given, any
 * other mode the usage record from toJson. The server's address is the string log_server_url,
 * which the preference upload_url overrides. A failed send is dropped, so a report never reports
 * itself.
 */
class UploadTask implements Runnable {
    public final AppLogger logger;
    public final String message;
    public final int mode;

    public UploadTask(AppLogger logger, String message, int mode) {
        this.logger = logger;
        this.message = message;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            Context context = logger.context;
            // Read on every run, so a changed upload_url applies to the next report without a
            // restart.
            String url = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                    .getString("upload_url", context.getString(R.string.log_server_url));
            // toJson runs here, at send time, so the record holds the logger's counters as they
            // are when the task runs.
            String body = mode == 0 ? message : logger.toJson();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-Type", (mode == 0 ? "text/plain" : "application/json") + "; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Asking for the response code makes the connection finish the request and read the
            // reply; the code itself is not used.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            // Dropped: the server may be away.
        }
    }
}
