/*
 * Builds an UploadTask with a null message, so with any mode but 0 UploadTask sends the logger's
 * JSON record.
 */
package com.telsavel.demoire;

import android.graphics.Bitmap;

/**
 * Sends the usage record after a model run. The record carries the input's size, not its pixels,
 * so the bitmap is not sent.
 */
final class LoggerTask extends UploadTask {
    public LoggerTask(AppLogger logger, Bitmap bitmap, int mode) {
        super(logger, null, mode);
    }
}
