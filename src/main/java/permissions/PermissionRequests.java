/*
 * Requests the given permissions under one fixed code, so every answer reaches the same result
 * handler.
 */
package permissions;

import android.app.Activity;

public final class PermissionRequests {
    /** The request code that MainActivity.onRequestPermissionsResult handles. */
    public static final int REQUEST_CODE = 100;

    public static void request(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
