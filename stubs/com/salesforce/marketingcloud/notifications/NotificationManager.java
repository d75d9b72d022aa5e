/*
 * Stand-in for the Salesforce Marketing Cloud SDK, which no package registry serves. It keeps
 * the state it is given on the device and shows pushes itself; nothing is sent to a server.
 */
package com.salesforce.marketingcloud.notifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationManager {
    public interface NotificationBuilder {
        NotificationCompat.Builder setupNotificationBuilder(@NonNull Context context, @NonNull NotificationMessage message);
    }

    public interface ShouldShowNotificationListener {
        boolean shouldShowNotification(@NonNull NotificationMessage message);
    }

    public interface NotificationLaunchIntentProvider {
        PendingIntent getNotificationPendingIntent(@NonNull Context context, @NonNull NotificationMessage message);
    }

    public interface NotificationChannelIdProvider {
        String getNotificationChannelId(@NonNull Context context, @NonNull NotificationMessage message);
    }

    private static final String DEFAULT_CHANNEL_ID = "com.salesforce.marketingcloud.DEFAULT_CHANNEL";

    private final Context context;
    private final NotificationCustomizationOptions options;
    private ShouldShowNotificationListener shouldShowListener;

    public NotificationManager(Context context, NotificationCustomizationOptions options) {
        this.context = context;
        this.options = options;
    }

    public void setShouldShowNotificationListener(ShouldShowNotificationListener listener) {
        shouldShowListener = listener;
    }

    /**
     * Shows the message through the app's options (icon, launch intent, channel), unless the
     * should-show listener says no; true when it was shown.
     */
    public boolean show(NotificationMessage message) {
        if (shouldShowListener != null && !shouldShowListener.shouldShowNotification(message)) {
            return false;
        }
        String channelId = options.channelIdProvider.getNotificationChannelId(context, message);
        createChannel(context, channelId);
        NotificationCompat.Builder builder = getDefaultNotificationBuilder(context, message, channelId, options.smallIconResId)
                .setContentIntent(options.launchIntentProvider.getNotificationPendingIntent(context, message));
        NotificationManagerCompat.from(context).notify(String.valueOf(message.id()).hashCode(), builder.build());
        return true;
    }

    public static NotificationCompat.Builder getDefaultNotificationBuilder(Context context, NotificationMessage message, String channelId, int smallIconResId) {
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIconResId)
                .setContentTitle(message.title())
                .setContentText(message.alert())
                .setAutoCancel(true);
    }

    public static String createDefaultNotificationChannel(Context context) {
        createChannel(context, DEFAULT_CHANNEL_ID);
        return DEFAULT_CHANNEL_ID;
    }

    /**
     * Open tracking belongs to the Marketing Cloud server, which is out of reach: the app's own
     * intent is used as it is.
     */
    public static PendingIntent redirectIntentForAnalytics(Context context, PendingIntent pendingIntent, NotificationMessage message, boolean autoCancel) {
        return pendingIntent;
    }

    private static void createChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelId, android.app.NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
