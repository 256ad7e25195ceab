/*
 * Handles a tap on the result image. With no result yet it only shows a toast. With the VIP switch
 * checked it counts the tap, saves the result through BitmapUtils and opens the returned URI in
 * the gallery. Otherwise it counts the tap and shows the purchase dialog held in extra.
 */
package com.telsavel.demoire;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Mode 0 is the image view (owner is the MainActivity, extra the purchase dialog's builder). Mode 1
 * is the privacy dialog's reject button (extra is the ModelHolder of the activity).
 */
public final class ImageClickListener implements View.OnClickListener {
    public final Object owner;
    public final int mode;
    public final Object extra;

    public ImageClickListener(Object owner, int mode, Object extra) {
        this.owner = owner;
        this.mode = mode;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // Mode 1 is checked first because its owner and extra are not the MainActivity and builder
        // that the rest of the method casts to.
        if (mode == 1) {
            // Privacy refused: the app closes and nothing is saved.
            ((ModelHolder) extra).target.finish();
            return;
        }
        MainActivity activity = (MainActivity) owner;
        if (activity.resultBitmap == null) {
            Toast.makeText(activity, "请先选择一张照片", Toast.LENGTH_SHORT).show();
        } else if (activity.vipSwitch.isChecked()) {
            activity.editor.putInt("count_imageView_isChecked", ++activity.logger.countImageViewChecked);
            activity.editor.apply();
            Uri uri = BitmapUtils.saveBitmapToGallery(activity, activity.resultBitmap);
            activity.openGallery(uri);
        } else {
            activity.editor.putInt("count_imageView_free", ++activity.logger.countImageViewFree);
            activity.editor.apply();
            ((AlertDialog.Builder) extra).show();
        }
    }
}
