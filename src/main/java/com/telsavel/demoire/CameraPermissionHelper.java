/*
 * Checks whether this activity holds the camera permission. If it does not, it shows a short toast
 * near the top of the screen and starts a runtime permission request. ensureCameraPermission
 * returns the state at call time, so false means a request has just been issued, not that the user
 * refused it. handlePermissionResult is static and stateless, and it reads only the first grant
 * result it is given. Any exception while checking is logged and counted as not granted, so the
 * request path still runs.
 */
package com.telsavel.demoire;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import compat.CompatActivity;
import notifications.NotificationManagerHolder;
import notifications.NotificationSettings;
import permissions.PermissionRequests;

/**
 * Camera permission helper class for handling camera permissions
 */
public final class CameraPermissionHelper {
    public final CompatActivity activity;
    /**
     * A single entry: ensureCameraPermission checks only index 0 but passes the whole array to the
     * request.
     */
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};

    public CameraPermissionHelper(CompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Handle permission request result
     * @param requestCode The request code
     * @param grantResults The grant results
     * @return whether the permission was granted
     */
    public static boolean handlePermissionResult(int requestCode, int[] grantResults) {
        // An empty grantResults array counts as denied, and any results after index 0 are ignored.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        
        if (granted) {
            AppLogger.getInstance(null).log("Permission granted for request code: " + requestCode);
        } else {
            AppLogger.getInstance(null).log("Permission denied for request code: " + requestCode);
        }
        
        return granted;
    }

    public final boolean ensureCameraPermission() {
        boolean hasPermission = false;
        
        try {
            // check permission
            String permission = cameraPermissions[0];
            if (permission == null) {
                throw new NullPointerException("permission must be non-null");
            }
            int permissionResult;
            // This branch is taken only when the checked entry is POST_NOTIFICATIONS on a device
            // below API 33. With CAMERA as the entry, control always reaches checkPermission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(
                    Manifest.permission.POST_NOTIFICATIONS, permission)) {
                // Before API 33 the notification permission follows the notification settings
                permissionResult = NotificationSettings.areEnabled(
                        new NotificationManagerHolder(activity).manager)
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            } else {
                // Passing this process's own pid and uid makes this a check of the app's own
                // grant.
                permissionResult = activity.checkPermission(permission,
                        Process.myPid(), Process.myUid());
            }
            
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        } catch (Exception e) {
            AppLogger.getInstance(activity).logError("E034: Failed to check permissions", e);
            // A failed check falls through to the request branch below, the same as a denial.
            hasPermission = false;
        }
        
        if (!hasPermission) {
            try {
                Toast toast = Toast.makeText(activity, "请您允许相机权限，这是图片去摩尔纹所必要的，" +
                        "我们尽全力保护您的信息安全", Toast.LENGTH_SHORT);
                // Top-centre gravity with a y offset of 50 places the toast 50 pixels below the
                // top edge.
                toast.setGravity(Gravity.TOP |
                        Gravity.CENTER, 0, 50);
                toast.show();
                
                // The request does not block, so this method still returns false right after
                // issuing it.
                PermissionRequests.request(activity, cameraPermissions);
            } catch (Exception e) {
                AppLogger.getInstance(activity).logError("E035: Failed to request permissions", e);
            }
        } else {
            AppLogger.getInstance(activity).log("Camera permission already granted");
        }
        
        return hasPermission;
    }

}
