/*
 * Stand-in for the Salesforce Marketing Cloud SDK, which no package registry serves. It keeps
 * the state it is given on the device and shows pushes itself; nothing is sent to a server.
 */
package com.salesforce.marketingcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds notification, push, registration and inbox managers over one shared preferences file when
 * init runs, then hands the instance to any listener that requestSdk queued before that; a later
 * requestSdk is answered at once.
 */
public class MarketingCloudSdk implements PushModuleInterface {
    public interface InitializationListener {
        void complete(@NonNull InitializationStatus status);
    }

    public interface WhenReadyListener {
        void ready(@NonNull MarketingCloudSdk sdk);
    }

    private static MarketingCloudSdk instance;
    private static final List<WhenReadyListener> waiting = new ArrayList<>();

    private final PushMessageManager pushMessageManager;
    private final RegistrationManager registrationManager;
    private final NotificationManager notificationManager;
    private final AnalyticsManager analyticsManager = new AnalyticsManager();
    private final InboxMessageManager inboxMessageManager;

    private MarketingCloudSdk(Context context, MarketingCloudConfig config) {
        SharedPreferences state = context.getSharedPreferences("MarketingCloudSdk", Context.MODE_PRIVATE);
        notificationManager = new NotificationManager(context, config.notificationOptions);
        pushMessageManager = new PushMessageManager(state, notificationManager);
        registrationManager = new RegistrationManager(state, config.applicationId);
        inboxMessageManager = new InboxMessageManager(state);
    }

    /**
     * Called by SFMCSdk.configure; the SDK is ready from then on, and those that waited for it
     * are called.
     */
    public static void init(Context context, MarketingCloudConfig config) {
        // Unlike the library, init runs synchronously and takes no InitializationListener; queued
        // listeners are called on the caller's thread before init returns.
        instance = new MarketingCloudSdk(context, config);
        List<WhenReadyListener> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (WhenReadyListener listener : ready) {
            listener.ready(instance);
        }
    }

    public static void requestSdk(WhenReadyListener listener) {
        if (instance == null) {
            waiting.add(listener);
        } else {
            listener.ready(instance);
        }
    }

    public static MarketingCloudSdk getInstance() {
        return instance;
    }

    @Override
    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public InboxMessageManager getInboxMessageManager() {
        return inboxMessageManager;
    }

    public static class AnalyticsManager {
        /** The analytics server is out of reach: each event goes to the log. */
        public void trackPageView(String url, String title) {
            Log.i("MarketingCloudSdk", "trackPageView " + url + " " + title);
        }
    }

    public static class InboxMessageManager {
        private final SharedPreferences state;

        InboxMessageManager(SharedPreferences state) {
            this.state = state;
        }

        public void setMessageRead(String messageId) {
            Set<String> read = new HashSet<>(state.getStringSet("read_messages", new HashSet<>()));
            read.add(messageId);
            state.edit().putStringSet("read_messages", read).apply();
        }
    }
}
