/*
 * Stand-in for the Finger Push SDK, which no package registry serves. The push server is out of
 * reach: it answers from the state it keeps on the device, on the main thread.
 */
package com.fingerpush.android.dataset;

public final class TagList {
    public static final String TAGLIST = "tagList";
    public static final String TAG = "tag";
    public static final String DATE = "date";
}
