/*
 * Drives MainActivity end to end on Robolectric with a real model load. A rotated 40x30 JPEG comes
 * in as a gallery result, as a camera result written through the app's FileProvider, or as a
 * camera result after the activity is recreated. Each must end with the result shown, the controls
 * usable and the counters saved. Two more tests cover a refused camera permission and an
 * unreadable file.
 */
package com.telsavel.demoire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A photo from the gallery or the camera goes through the model to the result. */
public class PhotoFlowTest extends AppTestBase {
    /** A 40x30 JPEG whose EXIF says to turn it 90 degrees, so it shows as portrait. */
    static void writeRotatedJpeg(OutputStream out, File exifTarget) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed before ExifInterface reopens the file by path, so the whole JPEG is
        // on disk when the orientation tag is added.
        out.close();
        ExifInterface exif = new ExifInterface(exifTarget.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    static void chooseSource(MainActivity activity, int item) {
        activity.bottomButton.performClick();
        latestDialog().getListView().performItemClick(null, item, item);
    }

    static void assertResultShown(MainActivity activity) {
        waitUntil(() -> activity.resultBitmap != null && activity.imageView.isClickable());
        assertSame(activity.resultBitmap, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
        // The portrait photo was turned to landscape for the model and back again.
        assertEquals(1440, activity.resultBitmap.getWidth());
        // 1440 by 1920 keeps the 3:4 shape of the 30x40 portrait that the EXIF turn makes of the
        // 40x30 picture.
        assertEquals(1920, activity.resultBitmap.getHeight());
        assertEquals(View.VISIBLE, activity.watermarkView.getVisibility());
        assertTrue(activity.bottomButton.isClickable());
    }

    static File photoFile(String name) {
        return new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    @Test
    public void galleryPhotoEndsWithTheResultShown() throws Exception {
        MainActivity activity = launchReady();
        chooseSource(activity, 0);
        // The picker runs under request code 1, which onActivityResult takes as a gallery pick.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File photo = photoFile("gallery.jpg");
        writeRotatedJpeg(new FileOutputStream(photo), photo);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertResultShown(activity);
        // Each counter reads 1 because preferences start empty in every test and one tap of each
        // was made.
        assertEquals(1, preferences().getInt("count_button_bottom", 0));
        assertEquals(1, preferences().getInt("count_button_gallery", 0));
    }

    @Test
    public void cameraPhotoWithPermissionEndsWithTheResultShown() throws Exception {
        MainActivity activity = launchReady();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A fake capture activity with a matching DEFAULT-category filter makes an
        // ACTION_IMAGE_CAPTURE intent resolve in the test package manager.
        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);

        chooseSource(activity, 1);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 2 marks the camera branch, and the output URI must use the app's
        // FileProvider authority.
        assertEquals(2, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.telsavel.demoire.fileprovider", output.getAuthority());

        // The camera app writes the photo through the URI it was handed.
        ProviderInfo info = activity.getPackageManager().resolveContentProvider(output.getAuthority(), PackageManager.GET_META_DATA);
        // The provider is created from the manifest's info so the resolver can open the content
        // URI for writing.
        Robolectric.buildContentProvider(FileProvider.class).create(info);
        ContentResolver resolver = activity.getContentResolver();
        writeRotatedJpeg(resolver.openOutputStream(output), new File(activity.photoPath));
        // Null data mirrors a capture that returns nothing, leaving photoPath as the only link to
        // the photo.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertResultShown(activity);
        assertEquals(1, preferences().getInt("count_button_camera", 0));
    }

    @Test
    public void cameraPhotoIsProcessedAfterTheActivityIsRecreated() throws Exception {
        preferences().edit().putBoolean("privacy_accepted", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The file is created on the first instance, so its path has to survive recreation for the
        // new instance to find it.
        File photo = controller.get().createImageFile();
        writeRotatedJpeg(new FileOutputStream(photo), photo);
        // The system recreates the activity while the camera app is open.
        MainActivity activity = controller.recreate().get();
        waitUntil(() -> activity.imageView.isClickable());
        // The result is delivered by hand to the new instance, with code 2 and no data.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertResultShown(activity);
    }

    @Test
    public void cameraPermissionRefusedShowsTheToast() {
        MainActivity activity = launchReady();
        chooseSource(activity, 1);
        // Without the permission, choosing the camera asks for it under code 100 instead of
        // starting a capture.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要相机权限才能使用此功能", ShadowToast.getTextOfLatestToast());
        // photoPath stays null, so no image file was made for a capture that never started.
        assertNull(activity.photoPath);
    }

    @Test
    public void unreadablePhotoRestoresTheControls() throws Exception {
        MainActivity activity = launchReady();
        File photo = photoFile("broken.jpg");
        // Three bytes are not an image, so decoding cannot yield a bitmap.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Right after the result the image is not clickable, so the controls stay locked while the
        // file is processed off the UI thread.
        assertFalse(activity.imageView.isClickable());
        waitUntil(() -> activity.imageView.isClickable());
        // After the failure resultBitmap is still null and FLAG_NOT_TOUCHABLE is cleared, so the
        // screen accepts touch again.
        assertNull(activity.resultBitmap);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
