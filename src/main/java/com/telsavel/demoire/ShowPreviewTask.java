/*
 * A Runnable that shows a bitmap in the activity's imageView. It first scales the bitmap so its
 * longer side is 1920 pixels.
 */
package com.telsavel.demoire;

import android.graphics.Bitmap;

public final class ShowPreviewTask implements Runnable {
    public final MainActivity activity;
    public final Bitmap bitmap;

    public ShowPreviewTask(MainActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Bitmap scaled;
        // Scale the longer side to 1920 pixels, keeping the aspect ratio
        if (height > width) {
            scaled = Bitmap.createScaledBitmap(bitmap, (int) (1920.0 / bitmap.getHeight() * bitmap.getWidth()), 1920, false);
        } else {
            scaled = Bitmap.createScaledBitmap(bitmap, 1920, (int) (1920.0 / bitmap.getWidth() * bitmap.getHeight()), false);
        }
        activity.imageView.setImageBitmap(scaled);
    }
}
