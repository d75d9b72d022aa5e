/*
 * Stand-in for the Salesforce Marketing Cloud SDK, which no package registry serves. It keeps
 * the state it is given on the device and shows pushes itself; nothing is sent to a server.
 */
package com.salesforce.marketingcloud.registration;

import java.util.Map;

/**
 * What the device is registered with: sent to the listeners after each commit.
 */
public final class Registration {
    private final String applicationId;
    private final String contactKey;
    private final String systemToken;
    private final boolean pushEnabled;
    private final Map<String, String> attributes;

    Registration(String applicationId, String contactKey, String systemToken, boolean pushEnabled, Map<String, String> attributes) {
        this.applicationId = applicationId;
        this.contactKey = contactKey;
        this.systemToken = systemToken;
        this.pushEnabled = pushEnabled;
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return "Registration{applicationId=" + applicationId + ", contactKey=" + contactKey + ", systemToken=" + systemToken
                + ", pushEnabled=" + pushEnabled + ", attributes=" + attributes + "}";
    }
}
