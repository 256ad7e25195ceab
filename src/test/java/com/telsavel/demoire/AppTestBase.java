/*
 * Shared Robolectric setup for the app tests: each test starts with AppLogger.instance cleared.
 * Helpers reach the MyPreferences store, the clipboard text, the newest dialog and a launched
 * MainActivity. launchReady marks privacy as accepted before launch and then waits on the real
 * background model load. waitUntil does that waiting by pumping the main looper.
 */
package com.telsavel.demoire;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;


import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts MainActivity as the host does; the logger is made anew for each test, as in a new process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public final void newProcess() {
        // Clearing the static instance keeps one test's counters and state out of the next, since
        // all tests share one JVM.
        AppLogger.instance = null;
    }

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    static String clipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A started app past the privacy dialog, with the model loaded. */
    static MainActivity launchReady() {
        // commit writes synchronously, so the flag is in place before the activity reads it at
        // startup.
        preferences().edit().putBoolean("privacy_accepted", true).commit();
        MainActivity activity = launch();
        // The image view turns clickable when InitTask's UI half runs after the model has loaded.
        waitUntil(() -> activity.imageView.isClickable());
        return activity;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a dialog button; the dialog runs its listener through the UI thread's queue. */
    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread's queue until the condition holds, while worker threads go on. */
    static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass runs whatever worker threads have posted since the last one, such as
            // InitTask's second half.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Twenty seconds after the start, this assertion fails the test instead of letting it
            // loop forever.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
