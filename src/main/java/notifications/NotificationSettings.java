/*
 * Stateless static helper; the manager passed in, such as NotificationManagerHolder's, answers the
 * question.
 */
package notifications;

import android.app.NotificationManager;

public final class NotificationSettings {
    /** Whether the user lets this app post notifications. */
    public static boolean areEnabled(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }
}
