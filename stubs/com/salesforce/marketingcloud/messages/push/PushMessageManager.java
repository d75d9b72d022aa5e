/*
 * Stand-in for the Salesforce Marketing Cloud SDK, which no package registry serves. It keeps
 * the state it is given on the device and shows pushes itself; nothing is sent to a server.
 */
package com.salesforce.marketingcloud.messages.push;

import android.content.SharedPreferences;

import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import java.util.Map;

public class PushMessageManager {
    private final SharedPreferences state;
    private final NotificationManager notificationManager;

    public PushMessageManager(SharedPreferences state, NotificationManager notificationManager) {
        this.state = state;
        this.notificationManager = notificationManager;
    }

    public void enablePush() {
        state.edit().putBoolean("push_enabled", true).apply();
    }

    public void disablePush() {
        state.edit().putBoolean("push_enabled", false).apply();
    }

    public void setPushToken(String token) {
        state.edit().putString("push_token", token).apply();
    }

    /**
     * Shows a Marketing Cloud message while push is enabled; true when it was shown.
     */
    public boolean handleMessage(Map<String, String> data) {
        return state.getBoolean("push_enabled", false) && notificationManager.show(new NotificationMessage(data));
    }
}
