package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for the support library's NotificationCompat, which no registry serves here: its
 * Builder is android.app.Notification.Builder, channel id included.
 */
public class NotificationCompat {
    public static class Builder extends Notification.Builder {
        /**
         * Extends Notification.Builder, unlike the support library's class.
         */
        public Builder(Context context, String channelId) {
            super(context, channelId);
        }
    }
}
