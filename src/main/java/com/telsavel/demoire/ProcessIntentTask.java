/*
 * Carries a photo's result intent and file path into a Runnable whose run passes them to the
 * static MainActivity.processIntent.
 */
package com.telsavel.demoire;

import android.content.Intent;

/**
 * Runs MainActivity.processIntent off the UI thread.
 */
public final class ProcessIntentTask implements Runnable {
    public final MainActivity activity;
    public final Intent data;
    public final String photoPath;
    public final int mode;

    public ProcessIntentTask(MainActivity activity, Intent data, String photoPath, int mode) {
        this.activity = activity;
        this.data = data;
        this.photoPath = photoPath;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // The activity is passed explicitly because processIntent is static.
        MainActivity.processIntent(activity, data, photoPath);
    }
}
