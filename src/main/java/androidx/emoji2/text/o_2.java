package androidx.emoji2.text;

import android.content.Intent;

import com.telsavel.demoire.MainActivity;

/**
 * Runs MainActivity.processIntent off the UI thread.
 */
public final class o_2 implements Runnable {
    public final MainActivity activity;
    public final Intent data;
    public final String photoPath;
    public final int mode;

    public o_2(MainActivity activity, Intent data, String photoPath, int mode) {
        this.activity = activity;
        this.data = data;
        this.photoPath = photoPath;
        this.mode = mode;
    }

    @Override
    public final void run() {
        MainActivity.processIntent(activity, data, photoPath);
    }
}
