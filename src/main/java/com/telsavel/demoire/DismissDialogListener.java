/*
 * Dialog button listener that dismisses its dialog on any click. Both switch branches do the same
 * thing, so the stored buttonIndex never changes the outcome.
 */
package com.telsavel.demoire;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int buttonIndex;

    public DismissDialogListener(int buttonIndex) {
        this.buttonIndex = buttonIndex;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int index) {
        switch (buttonIndex) {
            case 0:
                dialogInterface.dismiss();
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
