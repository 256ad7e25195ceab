/*
 * Handles the settings sheet's two buttons. Both copy the support text to the clipboard and show a
 * long toast, and the pay button first counts the press through pay. Whichever button is pressed,
 * the sheet is dismissed afterwards.
 */
package com.telsavel.demoire;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import sheet.BottomSheet;

/**
 * The settings sheet's pay (0) and WeChat (1) buttons. A user buys VIP through the support
 * contact, so both hand it over; nothing here grants VIP.
 */
public final class SheetClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final BottomSheet sheet;
    public final int mode;

    public SheetClickListener(MainActivity activity, BottomSheet sheet, int mode) {
        this.activity = activity;
        this.sheet = sheet;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            pay(activity);
        } else {
            copySupportContact(activity);
        }
        sheet.dismiss();
    }

    /**
     * Also called by the purchase dialog's confirm button, so confirms and sheet pay presses add
     * to the same count_button_pay counter.
     */
    public static void pay(MainActivity activity) {
        activity.editor.putInt("count_button_pay", ++activity.logger.countButtonPay);
        activity.editor.apply();
        copySupportContact(activity);
    }

    /** Puts the support contact and the user's account on the clipboard, as initViews does. */
    public static void copySupportContact(MainActivity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip joins the contact, the AppLogger androidId and a closing line, separated by
        // newlines padded with spaces.
        clipboard.setPrimaryClip(ClipData.newPlainText("WeChat ID", "客服微信：support_example \n 用户账号：" + activity.logger.androidId + " \n 有问题请联系我"));
        Toast.makeText(activity, "客服微信已复制，请添加客服微信购买VIP", Toast.LENGTH_LONG).show();
    }
}
