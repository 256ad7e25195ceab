/*
 * Dispatches clicks on the main screen by mode, bumping a per-control AppLogger counter and saving
 * it through the activity's preference editor before acting. The bottom button opens a two-item
 * chooser whose choice comes back to this same object's dialog onClick. That method starts the
 * gallery picker, or the camera capture once the permission is held. The VIP switch saves its
 * state under "Switch", the account entry copies the logger's androidId, and the policy entries
 * each open a PolicyDialogHelper with one page name.
 */
package com.telsavel.demoire;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

/**
 * Clicks on the main screen and the settings sheet: 0 the bottom button, 1 settings, 2 the VIP
 * switch, 3 the account id, 4, 5 and 6 the privacy, service and child policy pages. For mode 0 it
 * also answers the chooser it opens: item 0 the gallery, item 1 the camera.
 */
public final class MainClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        AppLogger logger = activity.logger;
        switch (mode) {
            case 0:
                activity.editor.putInt("count_button_bottom", ++logger.countButtonBottom);
                activity.editor.apply();
                // The chooser gets this object as its item listener, so a choice arrives at the
                // DialogInterface onClick below with the item's position.
                new AlertDialog.Builder(activity)
                        .setTitle("选择照片")
                        .setItems(new String[]{"相册", "拍照"}, this)
                        .show();
                break;
            case 1:
                activity.editor.putInt("count_button_settings", ++logger.countButtonSettings);
                activity.editor.apply();
                activity.showSettingsSheet();
                break;
            case 2: {
                // A switch flips before its click listener runs, so checked is the new state that
                // gets saved and labelled.
                boolean checked = activity.vipSwitch.isChecked();
                activity.editor.putInt("count_switch_button", ++logger.countSwitchButton);
                activity.editor.putBoolean("Switch", checked);
                activity.editor.apply();
                activity.vipSwitch.setText(checked ? "VIP" : "免费");
                break;
            }
            case 3: {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Account", "用户账号：" + logger.androidId));
                Toast.makeText(activity, "用户账号已复制", Toast.LENGTH_SHORT).show();
                break;
            }
            case 4:
                // Each click builds a fresh PolicyDialogHelper over the same editor, so no dialog
                // object carries over between clicks.
                new PolicyDialogHelper(activity, activity.editor).showPolicyDialog("privacy");
                break;
            case 5:
                new PolicyDialogHelper(activity, activity.editor).showPolicyDialog("service");
                break;
            default:
                new PolicyDialogHelper(activity, activity.editor).showPolicyDialog("child");
                break;
        }
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int item) {
        AppLogger logger = activity.logger;
        // Any position other than 0 is taken as the camera, since the chooser lists exactly two
        // items.
        if (item == 0) {
            activity.editor.putInt("count_button_gallery", ++logger.countButtonGallery);
            activity.editor.apply();
            // Request code 1 is the gallery branch of onActivityResult.
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(pick, 1);
        } else {
            activity.editor.putInt("count_button_camera", ++logger.countButtonCamera);
            activity.editor.apply();
            // When the permission is not held yet, onRequestPermissionsResult goes on from here.
            if (activity.permissionHelper.ensureCameraPermission()) {
                activity.dispatchTakePicture();
            }
        }
    }
}
