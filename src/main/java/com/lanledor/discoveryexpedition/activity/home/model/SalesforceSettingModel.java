/*
 * Carries the Marketing Cloud settings as five plain string fields, filled one at a time through
 * setters. Nothing is validated, so each field is null until it is set and keeps a null or empty
 * value exactly as given.
 */
package com.lanledor.discoveryexpedition.activity.home.model;

/**
 * Marketing Cloud settings, as SalesforceManager reads them from SalesForce.properties.
 */
public class SalesforceSettingModel {
    /**
     * Getters return the stored references directly, so a reader sees whatever the last setter
     * call wrote.
     */
    private String applicationId;
    private String accessToken;
    private String senderId;
    private String cloudServerUrl;
    private String mid;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getCloudServerUrl() {
        return cloudServerUrl;
    }

    public void setCloudServerUrl(String cloudServerUrl) {
        this.cloudServerUrl = cloudServerUrl;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
