/*
 * Stand-in for the Finger Push SDK, which no package registry serves. The push server is out of
 * reach: it answers from the state it keeps on the device, on the main thread.
 */
package com.fingerpush.android.dataset;

public final class DeviceInfo {
    /** "A" while pushes are on, "D" while off. */
    public static final String ACTIVITY = "activity";
    public static final String AD_ACTIVITY = "ad_activity";
}
