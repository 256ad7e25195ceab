/*
 * Routes a dialog button press by mode. The two purchase choices each bump their own AppLogger
 * counter and persist it through the activity's preference editor, and confirm then goes on to
 * SheetClickListener.pay. Every other mode, not only 2, finishes the activity held by the
 * PolicyDialogHelper target.
 */
package com.telsavel.demoire;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Buttons of the purchase dialog (0 confirm, 1 cancel; target is the MainActivity) and the privacy
 * dialog's reject button (2; target is the PolicyDialogHelper).
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public DialogClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int index) {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                // The pre-increment stores the new count, so a first confirm writes 1 and the
                // in-memory counter matches the saved value.
                activity.editor.putInt("count_AlertDialog_buy_yes", ++activity.logger.countBuyYes);
                activity.editor.apply();
                SheetClickListener.pay(activity);
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                activity.editor.putInt("count_AlertDialog_buy_no", ++activity.logger.countBuyNo);
                activity.editor.apply();
                break;
            }
            default:
                // Privacy refused: the app closes and nothing is saved, so the next start asks again.
                ((Activity) ((PolicyDialogHelper) target).context).finish();
                break;
        }
    }
}
