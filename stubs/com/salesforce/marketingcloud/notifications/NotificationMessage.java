/*
 * Stand-in for the Salesforce Marketing Cloud SDK, which no package registry serves. It keeps
 * the state it is given on the device and shows pushes itself; nothing is sent to a server.
 */
package com.salesforce.marketingcloud.notifications;

import java.util.HashMap;
import java.util.Map;

/**
 * A Marketing Cloud push: id "_m", title, text "alert" and link "_od" of its data.
 */
public final class NotificationMessage {
    private final Map<String, String> data;

    public NotificationMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public String id() {
        return data.get("_m");
    }

    public String title() {
        return data.get("title");
    }

    String alert() {
        return data.get("alert");
    }

    public String url() {
        return data.get("_od");
    }

    public Map<String, String> customKeys() {
        return data;
    }
}
