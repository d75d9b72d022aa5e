/*
 * Stand-in for the Salesforce Marketing Cloud SDK, which no package registry serves. It keeps
 * the state it is given on the device and shows pushes itself; nothing is sent to a server.
 */
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

/**
 * Holds the settings copied from its Builder; other classes of this package read these fields when
 * the SDK is set up, and none can change after build.
 */
public final class MarketingCloudConfig {
    final String applicationId;
    final String accessToken;
    final String senderId;
    final String serverUrl;
    final NotificationCustomizationOptions notificationOptions;
    final UrlHandler urlHandler;

    private MarketingCloudConfig(Builder builder) {
        applicationId = builder.applicationId;
        accessToken = builder.accessToken;
        senderId = builder.senderId;
        serverUrl = builder.serverUrl;
        notificationOptions = builder.notificationOptions;
        urlHandler = builder.urlHandler;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String applicationId;
        private String accessToken;
        private String senderId;
        private String serverUrl;
        private NotificationCustomizationOptions notificationOptions;
        private UrlHandler urlHandler;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Builder setMarketingCloudServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions options) {
            this.notificationOptions = options;
            return this;
        }

        public Builder setUrlHandler(UrlHandler urlHandler) {
            this.urlHandler = urlHandler;
            return this;
        }

        /**
         * The Context is ignored and no setting is checked, so null or missing values pass
         * through, unlike the library's builder, which rejects a config that lacks required
         * settings.
         */
        public MarketingCloudConfig build(Context context) {
            return new MarketingCloudConfig(this);
        }
    }
}
