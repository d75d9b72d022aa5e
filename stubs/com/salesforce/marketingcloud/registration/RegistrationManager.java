/*
 * Stand-in for the Salesforce Marketing Cloud SDK, which no package registry serves. It keeps
 * the state it is given on the device and shows pushes itself; nothing is sent to a server.
 */
package com.salesforce.marketingcloud.registration;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the contact key and attributes to shared preferences through an Editor; commit then
 * rebuilds a Registration from all stored state and passes it to each registered listener.
 */
public class RegistrationManager {
    public interface RegistrationEventListener {
        void onRegistrationReceived(@NonNull Registration registration) throws JSONException;
    }

    private static final String ATTRIBUTE = "attribute.";

    private final SharedPreferences state;
    private final String applicationId;
    private final List<RegistrationEventListener> listeners = new ArrayList<>();

    public RegistrationManager(SharedPreferences state, String applicationId) {
        this.state = state;
        this.applicationId = applicationId;
    }

    public void registerForRegistrationEvents(RegistrationEventListener listener) {
        listeners.add(listener);
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private final SharedPreferences.Editor changes = state.edit();

        public Editor setContactKey(String contactKey) {
            changes.putString("contact_key", contactKey);
            return this;
        }

        public Editor setAttribute(String key, String value) {
            changes.putString(ATTRIBUTE + key, value);
            return this;
        }

        /**
         * Keeps the changes, then tells each listener of the registration that results.
         */
        public boolean commit() {
            // Unlike the library, nothing is sent to a server: the changes are only kept on the
            // device, the listeners are called at once, and commit always returns true.
            changes.commit();
            Map<String, String> attributes = new TreeMap<>();
            for (Map.Entry<String, ?> entry : state.getAll().entrySet()) {
                if (entry.getKey().startsWith(ATTRIBUTE)) {
                    attributes.put(entry.getKey().substring(ATTRIBUTE.length()), (String) entry.getValue());
                }
            }
            Registration registration = new Registration(applicationId, state.getString("contact_key", null),
                    state.getString("push_token", null), state.getBoolean("push_enabled", false), attributes);
            for (RegistrationEventListener listener : listeners) {
                try {
                    listener.onRegistrationReceived(registration);
                } catch (JSONException e) {
                    Log.e("MarketingCloudSdk", "registration listener", e);
                }
            }
            return true;
        }
    }
}
