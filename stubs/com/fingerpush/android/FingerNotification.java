/*
 * Stand-in for the Finger Push SDK, which no package registry serves. The push server is out of
 * reach: it answers from the state it keeps on the device, on the main thread.
 */
package com.fingerpush.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Shows a Finger Push message ("data.title", "data.message") and keeps it in the device's push list.
 */
public class FingerNotification {
    private final Context context;
    private int identifier;
    private int icon;
    private Bitmap largeIcon;
    private int color;
    private String channelId;
    private String channelName;
    private long[] vibrate;
    private int lightColor;
    private int lightOnMs;
    private int lightOffMs;

    public FingerNotification(Context context) {
        this.context = context;
    }

    public void setNotificationIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The channel is made when the notification is shown, with the vibration and lights set by then. */
    public void createChannel(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public void setVibrate(long[] vibrate) {
        this.vibrate = vibrate;
    }

    public void setLights(int color, int onMs, int offMs) {
        lightColor = color;
        lightOnMs = onMs;
        lightOffMs = offMs;
    }

    public void showNotification(Bundle data, PendingIntent intent) {
        if (channelName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(vibrate != null);
            channel.setVibrationPattern(vibrate);
            channel.enableLights(lightOnMs > 0);
            channel.setLightColor(lightColor);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setLargeIcon(largeIcon)
                .setColor(color)
                .setVibrate(vibrate)
                .setLights(lightColor, lightOnMs, lightOffMs)
                .setContentTitle(data.getString("data.title"))
                .setContentText(data.getString("data.message"))
                .setContentIntent(intent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(identifier, builder.build());
        FingerPushManager.getInstance(context).recordPush(data);
    }
}
