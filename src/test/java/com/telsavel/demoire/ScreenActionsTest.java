/*
 * Checks what MainActivity does once it is ready: taps on the result image, the bottom settings
 * sheet with its buttons and links, and the VIP switch. The tests set their inputs directly, the
 * Switch preference before launch and resultBitmap after, rather than running the model. They then
 * read back started intents, dialogs, clipboard text, gallery rows through ShadowContentResolver
 * and the usage counters saved as count_ preferences. The Switch preference picks the path of an
 * image tap: true saves to the gallery and opens it, false offers a purchase.
 */
package com.telsavel.demoire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Switch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tapping the image, the settings sheet and the VIP switch. */
public class ScreenActionsTest extends AppTestBase {
    @Test
    public void vipTapSavesTheResultToTheGalleryAndOpensIt() throws Exception {
        // The switch state is read at launch, so it has to be saved before launchReady.
        preferences().edit().putBoolean("Switch", true).commit();
        MainActivity activity = launchReady();
        activity.resultBitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        activity.imageView.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real view intent in EXTRA_INTENT, and that intent's data is the
        // gallery row the image went to.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri saved = view.getData();
        assertTrue(saved.toString().startsWith("content://media/external/images/"));
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            // Decoding a width of 8 shows the row holds the bytes of the 8 by 6 bitmap set above.
            assertEquals(8, BitmapFactory.decodeStream(in).getWidth());
        }
        assertEquals(1, preferences().getInt("count_imageView_isChecked", 0));
    }

    @Test
    public void failedGallerySaveRemovesItsRowAndReturnsNoImage() {
        preferences().edit().putBoolean("Switch", true).commit();
        MainActivity activity = launchReady();
        activity.resultBitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The failing stream has to be registered on this uri before the tap, because the save
        // opens the row right after inserting it.
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The storage is full, so every write to the first inserted row fails.
        resolver.registerOutputStream(row, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        activity.imageView.performClick();

        // The row whose write failed is the only one deleted, so no empty gallery entry remains,
        // yet the chooser still starts, with no data.
        assertEquals(List.of(row), resolver.getDeletedUris());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void freeTapOffersThePurchaseAndCountsTheAnswers() {
        MainActivity activity = launchReady();
        activity.imageView.performClick();
        // With no result yet the tap only shows a toast and opens no dialog.
        assertEquals("请先选择一张照片", ShadowToast.getTextOfLatestToast());

        activity.resultBitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        activity.imageView.performClick();
        AlertDialog buy = latestDialog();
        assertEquals("购买？", shadowOf(buy).getMessage().toString());
        // The inherited tap presses a dialog button; each answer has its own counter.
        tap(buy, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, preferences().getInt("count_AlertDialog_buy_no", 0));

        activity.imageView.performClick();
        tap(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, preferences().getInt("count_AlertDialog_buy_yes", 0));
        assertEquals(1, preferences().getInt("count_button_pay", 0));
        assertTrue(clipboardText(activity).startsWith("客服微信"));
        // Of three taps, only the two made with a result count as free taps: the first, which only
        // showed a toast, is not counted, giving 2.
        assertEquals(2, preferences().getInt("count_imageView_free", 0));
        // Answering yes copies the contact text but does not turn VIP on.
        assertFalse(preferences().getBoolean("Switch", false));
    }

    /**
     * Treats the newest dialog after the settings click as the sheet, so the click must show it
     * synchronously and no other dialog may appear after it.
     */
    static Dialog openSheet(MainActivity activity) {
        activity.findViewById(R.id.button_settings).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sheetButtonsPutTheContactAndAccountOnTheClipboard() {
        MainActivity activity = launchReady();
        // A fixed account id lets the clipboard texts be compared with a known value.
        activity.logger.androidId = "abc123";
        Dialog sheet = openSheet(activity);
        assertEquals(1, preferences().getInt("count_button_settings", 0));
        // The sheet's window spans the full width and sits on the bottom edge.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, sheet.getWindow().getAttributes().width);
        assertEquals(Gravity.BOTTOM, sheet.getWindow().getAttributes().gravity);
        sheet.findViewById(R.id.button_androidID).performClick();
        assertEquals("用户账号：abc123", clipboardText(activity));

        sheet.findViewById(R.id.button_weixin).performClick();
        assertFalse(sheet.isShowing());
        // The contact button closes the sheet and joins the contact and the account line with " \n
        // ", and it is not counted as a pay tap.
        assertTrue(clipboardText(activity).contains("support_example \n 用户账号：abc123"));
        assertEquals(0, preferences().getInt("count_button_pay", 0));

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        openSheet(activity).findViewById(R.id.button_pay).performClick();
        assertTrue(clipboardText(activity).contains("用户账号：abc123"));
        assertEquals(1, preferences().getInt("count_button_pay", 0));
        assertFalse(preferences().getBoolean("Switch", false));
    }

    @Test
    public void policyLinksOpenTheirPagesAndAnUnknownOneItsError() {
        MainActivity activity = launchReady();
        Dialog sheet = openSheet(activity);
        int[] links = {R.id.textView_privacy, R.id.textView_service, R.id.textView_child};
        String[] titles = {"隐私政策", "服务协议", "儿童隐私保护声明"};
        for (int i = 0; i < links.length; i++) {
            sheet.findViewById(links[i]).performClick();
            // Each link opens its own dialog titled with the page name, and latestDialog picks the
            // newest one.
            assertEquals(titles[i], shadowOf(latestDialog()).getTitle().toString());
        }
        // No link in the sheet passes an unknown name, so the helper is called directly with
        // "other" to reach its error dialog.
        new PolicyDialogHelper(activity, activity.editor).showPolicyDialog("other");
        assertEquals("错误", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void vipSwitchStateAndLabelSurviveARestart() {
        MainActivity activity = launchReady();
        assertEquals("免费", activity.vipSwitch.getText().toString());
        activity.vipSwitch.performClick();
        assertEquals("VIP", activity.vipSwitch.getText().toString());
        assertTrue(preferences().getBoolean("Switch", false));
        assertEquals(1, preferences().getInt("count_switch_button", 0));

        // launch() builds a new activity over the same preferences, so both the checked state and
        // the VIP label come from the saved Switch value.
        Switch restarted = launch().vipSwitch;
        assertTrue(restarted.isChecked());
        assertEquals("VIP", restarted.getText().toString());
    }
}
