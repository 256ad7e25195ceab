/*
 * Looks up the NotificationManager once, in the constructor, and keeps it fixed for the holder's
 * life.
 */
package notifications;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The system notification manager.
 */
public final class NotificationManagerHolder {
    public final NotificationManager manager;

    public NotificationManagerHolder(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
