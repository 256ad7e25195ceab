/*
 * Launches MainActivity under Robolectric and follows the consent dialog through its link spans,
 * its accept and reject buttons, and a later launch that skips it. Each check reads the dialog's
 * views by child position, then looks at the saved preferences, toasts, clipboard and window
 * flags. Every test except the last expects no consent to be saved yet, which is why launch()
 * shows the dialog. The helpers launch, launchReady, latestDialog, preferences, clipboardText and
 * waitUntil are inherited from AppTestBase.
 */
package com.telsavel.demoire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The privacy dialog on first start, accepting, rejecting, and a later start. */
public class PrivacyFlowTest extends AppTestBase {
    @Test
    public void firstStartShowsPrivacyPolicyAndLinksSwapIt() {
        launch();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        // The casts rely on the dialog's child order: index 0 is a ScrollView wrapping the policy
        // text, 1 is the welcome line and 2 is the line of links, so reordering those views breaks
        // this test.
        TextView policy = (TextView) ((ScrollView) layout.getChildAt(0)).getChildAt(0);
        assertTrue(policy.getText().toString().contains("相机权限只用于"));
        assertTrue(((TextView) layout.getChildAt(1)).getText().toString().startsWith("欢迎您使用"));

        TextView links = (TextView) layout.getChildAt(2);
        // In text order the three spans switch the dialog to the privacy policy, the children's
        // statement and the service agreement. Clicking them as 1, 2, 0 shows that each click
        // rewrites the same TextView and the title of the same dialog.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(3, spans.length);
        spans[1].onClick(links);
        assertTrue(policy.getText().toString().startsWith("儿童隐私保护声明"));
        assertEquals("《儿童隐私保护声明》", shadowOf(dialog).getTitle().toString());
        spans[2].onClick(links);
        assertEquals("《服务协议》", shadowOf(dialog).getTitle().toString());
        spans[0].onClick(links);
        assertEquals("《隐私政策》", shadowOf(dialog).getTitle().toString());
        assertTrue(policy.getText().toString().startsWith("隐私政策"));
    }

    @Test
    public void acceptSavesAndBuildsTheScreenWhichTurnsUsableOnceTheModelLoads() {
        MainActivity activity = launch();
        AlertDialog dialog = latestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting continues on other threads, so the test polls until the image view exists and
        // is clickable, its sign that the model has loaded; asserting straight after the click
        // would race that work.
        waitUntil(() -> activity.imageView != null && activity.imageView.isClickable());

        assertTrue(preferences().getBoolean("privacy_accepted", false));
        assertEquals("感谢您的同意！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(clipboardText(activity).startsWith("客服微信"));
        // One launch leaves count_app at 1 whether it went through the dialog or, as in the last
        // test, straight to the screen.
        assertEquals(1, preferences().getInt("count_app", 0));

        assertNotNull(activity.modelHolder.model);
        assertEquals(0, activity.logger.gpu);
        assertTrue(activity.bottomButton.isClickable());
        assertEquals(Color.parseColor("#70EDD8"),
                ((GradientDrawable) activity.bottomButton.getBackground()).getColor().getDefaultColor());
        // The FLAG_NOT_TOUCHABLE bit must be cleared once ready; a nonzero result would mean the
        // window still ignores touches.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void rejectClosesTheAppAndSavesNothing() {
        MainActivity activity = launch();
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(preferences().contains("privacy_accepted"));
        // Rejecting finishes before any logger is built, so the field stays null. contains is used
        // because a saved false would also count as saving something.
        assertNull(activity.logger);
    }

    @Test
    public void laterStartGoesStraightToTheScreen() {
        MainActivity activity = launchReady();
        // A null here means no dialog was created during this launch at all, not merely one that
        // was hidden.
        assertNull(latestDialog());
        assertEquals(1, preferences().getInt("count_app", 0));
    }
}
