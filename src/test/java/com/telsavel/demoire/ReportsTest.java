/*
 * Starts a local HTTP server before each test and stores its address in the upload_url preference,
 * then checks the bodies the app POSTs to it. Those bodies are a bare error code, the JSON usage
 * record after a photo goes through the model, and a report sent when a thread crashes, before the
 * crash reaches the earlier default handler. The server's handler queues each request body in
 * received, and next() waits for one because the app sends from other threads.
 */
package com.telsavel.demoire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Error codes, the usage record and crashes reach the log server that the setting names. */
public class ReportsTest extends AppTestBase {
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port, which the upload_url line reads back through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 means no response body; closing the exchange ends the request so the
            // app's sender is not left waiting.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // commit writes synchronously, unlike apply, so the URL is already stored when the app
        // first looks it up.
        preferences().edit().putString("upload_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/log").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    String next() throws InterruptedException {
        // A null from the timed poll means nothing arrived within ten seconds; the assert turns
        // that into a failure named "no report" instead of a later NullPointerException.
        String report = received.poll(10, TimeUnit.SECONDS);
        assertTrue("no report", report != null);
        return report;
    }

    @Test
    public void errorSendsItsCodeAlone() throws Exception {
        AppLogger.getInstance(RuntimeEnvironment.getApplication())
                .logError("E044: Failed to load HTML from assets", new java.io.IOException("gone"));
        // Only the code before the colon is sent; neither the message text nor the exception
        // appears in the body.
        assertEquals("E044", next());
    }

    @Test
    public void modelRunSendsTheUsageRecord() throws Exception {
        MainActivity activity = launchReady();
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        PhotoFlowTest.writeRotatedJpeg(new FileOutputStream(photo), photo);
        MainActivity.processIntent(activity, new android.content.Intent().setData(Uri.fromFile(photo)), null);

        JSONObject record = new JSONObject(next());
        assertEquals(1, record.getInt("count_1"));
        // The size is that of the JPEG PhotoFlowTest.writeRotatedJpeg wrote, and time_model must
        // equal the value the activity's logger kept.
        assertEquals(40, record.getInt("input_width"));
        assertEquals(30, record.getInt("input_height"));
        assertEquals(0, record.getInt("gpu"));
        assertEquals(activity.logger.timeModel, record.getLong("time_model"));
    }

    @Test
    public void crashIsReportedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        BlockingQueue<String> seenByPrevious = new LinkedBlockingQueue<>();
        // This handler plays the one installed before the app's; it appends whatever report heads
        // received when it runs, so "boom after E001" proves the E001 report arrived before the
        // crash was handed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seenByPrevious.add(e.getMessage() + " after " + received.peek()));
        try {
            // The test depends on getInstance replacing the default handler while keeping the one
            // just set, so this call must come before the thread starts.
            AppLogger.getInstance(RuntimeEnvironment.getApplication());
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            crashing.join();
            assertEquals("boom after E001", seenByPrevious.poll(10, TimeUnit.SECONDS));
        } finally {
            // Restoring the original handler stops the app's handler from catching crashes in
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
