package com.telsavel.demoire;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

// Bitmap utility methods
public abstract class BitmapUtils {
    /**
     * Rotate bitmap by the given degrees
     * @param context Context for logging
     * @param source Source bitmap
     * @param degrees Rotation degrees
     * @return Rotated bitmap
     */
    public static Bitmap rotateBitmap(Context context, Bitmap source, float degrees) {
        // Callers get null both for null input and for a failed rotation.
        if (source == null) return null;
        
        try {
            int width = source.getWidth();
            int height = source.getHeight();
            
            Matrix matrix = new Matrix();
            // createBitmap shifts the rotated result so its bounds start at zero. With 90 degrees,
            // a 4000x3000 source becomes 3000x4000.
            matrix.setRotate(degrees);
            
            // Without filtering, rotations that are not right angles get jagged edges. For 0
            // degrees the result may be the source object itself, so do not recycle the source
            // without comparing the two.
            Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, 
                    width, height, matrix, false);
            
            return rotatedBitmap;
        } catch (Exception e) {
            AppLogger.getInstance(context).logError("E048: Failed to rotate bitmap", e);
            return null;
        }
    }

    /**
     * Save bitmap to gallery
     * @param activity MainActivity for context and ContentResolver access
     * @param bitmap Bitmap to save
     * @return Saved image URI
     */
    public static Uri saveBitmapToGallery(MainActivity activity, Bitmap bitmap) {
        try {
            // Files are named by the current time in milliseconds.
            String name = System.currentTimeMillis() + ".jpg";
            
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.DESCRIPTION, "demoire");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH exists only from API 29. Files go to Pictures/demoire.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "demoire");

            // If insert returns null, opening the stream fails and the method returns null.
            Uri uri = activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
            );

            try (OutputStream outStream = activity.getContentResolver().openOutputStream(uri)) {
                // Quality 100 is the maximum JPEG quality. The stream is closed even if compress
                // throws. A failed write removes the inserted row, so no empty image is left.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                    throw new IOException("Failed to compress image");
                }
            } catch (Exception e) {
                if (uri != null) {
                    activity.getContentResolver().delete(uri, null, null);
                }
                throw e;
            }


            // Trigger media scan
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            activity.sendBroadcast(mediaScanIntent);
            
            AppLogger.getInstance(activity).log("Image saved to gallery");
            return uri;
        } catch (Exception e) {
            // Any failure is logged and null is returned.
            AppLogger.getInstance(activity).logError("E047: Failed to save image to gallery", e);
            return null;
        }
    }
}
