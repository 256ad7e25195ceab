/*
 * Loads the FilterAlgo model in the background and then unlocks the main screen. The worker half
 * stores the model in the activity's ModelHolder and records in the logger whether the GPU load
 * succeeded and how long loading took. It then posts a second InitTask to the image view, so the
 * unlocking half runs on the UI thread.
 */
package com.telsavel.demoire;

import android.graphics.Color;
import android.view.WindowManager;

/**
 * Mode 0 runs on a worker thread: it loads the model, on the GPU first, then posts mode 1. Mode 1
 * runs on the UI thread and makes the image and the bottom button usable again.
 */
public final class InitTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public InitTask(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            AppLogger logger = activity.logger;
            long startTime = System.currentTimeMillis();
            FilterAlgo model = new FilterAlgo();
            // The model is stored before loading, so the holder keeps it even when the CPU load's
            // result goes unchecked.
            activity.modelHolder.model = model;
            // Without a usable GPU the model is loaded on the CPU.
            if (model.m0(1, activity, logger)) {
                logger.gpu = 1;
            } else {
                logger.gpu = 0;
                model.m0(0, activity, logger);
            }
            logger.timeInitModel = System.currentTimeMillis() - startTime;
            activity.imageView.post(new InitTask(activity, 1));
        } else {
            activity.imageView.setClickable(true);
            activity.bottomButton.setClickable(true);
            activity.bottomButtonBackground.setColor(Color.parseColor("#70EDD8"));
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
