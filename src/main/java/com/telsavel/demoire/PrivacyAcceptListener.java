/*
 * Handles the accept button of the privacy dialog. It records acceptance through the shared
 * preferences editor, shows a thank-you toast, dismisses the dialog and calls initViews on
 * owner.target.
 */
package com.telsavel.demoire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

public final class PrivacyAcceptListener implements DialogInterface.OnClickListener {
    public final PolicyDialogHelper helper;
    public final AlertDialog dialog;
    public final ModelHolder owner;

    public PrivacyAcceptListener(PolicyDialogHelper helper, AlertDialog dialog, ModelHolder owner) {
        this.helper = helper;
        this.dialog = dialog;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int index) {
        Context context = helper.context;
        try {
            SharedPreferences.Editor editor = helper.prefsEditor;
            try {
                // Save privacy policy acceptance status
                editor.putBoolean("privacy_accepted", true);
                // apply queues the write without waiting for it. Later reads of "privacy_accepted"
                // see true from memory straight away.
                editor.apply();
            } catch (Exception e) {
                // A failed save is logged here on its own, so the toast, the dismiss and initViews
                // still run.
                AppLogger.getInstance(context).logError("E045: Failed to save privacy policy acceptance", e);
            }

            // Show thank you message and reinitialize views
            Toast.makeText(context, "感谢您的同意！", Toast.LENGTH_SHORT).show();
            dialog.dismiss(); // Dismiss the dialog

            // Reinitialize views after privacy policy acceptance
            owner.target.initViews();
        } catch (Exception e) {
            // If the toast, the dismiss or initViews throws, the steps after it are skipped and
            // the error is logged as E039.
            AppLogger.getInstance(context).logError("E039: Failed to accept privacy policy", e);
        }
    }
}
