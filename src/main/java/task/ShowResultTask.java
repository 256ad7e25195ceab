/*
 * Shows the model's result in the image view and sets the watermark from the VIP switch as it
 * stands at that moment. It then runs InitTask's UI half to restore clicks, the button colour and
 * touch input.
 */
package task;

import android.graphics.Bitmap;
import android.view.View;

import com.telsavel.demoire.InitTask;
import com.telsavel.demoire.MainActivity;

/**
 * Runs on the UI thread after a model run: shows the result, the watermark for free users only,
 * and makes the controls usable again.
 */
public final class ShowResultTask implements Runnable {
    public final MainActivity activity;
    public final Bitmap secondary;
    public final Bitmap result;
    public final int mode;

    public ShowResultTask(MainActivity activity, Bitmap secondary, Bitmap result, int mode) {
        this.activity = activity;
        this.secondary = secondary;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public final void run() {
        activity.imageView.setImageBitmap(result);
        activity.watermarkView.setVisibility(activity.vipSwitch.isChecked() ? View.GONE : View.VISIBLE);
        // run is called in place rather than posted, so the controls unlock in the same pass that
        // shows the result.
        new InitTask(activity, 1).run();
    }
}
