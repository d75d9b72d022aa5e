/*
 * Stand-in for the Finger Push SDK, which no package registry serves. The push server is out of
 * reach: it answers from the state it keeps on the device, on the main thread.
 */
package com.fingerpush.android.dataset;

public final class PushList {
    public static final String PUSHLIST = "pushList";
    public static final String MSGTAG = "msgTag";
    public static final String DATE = "date";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String OPENED = "opened";
    public static final String MODE = "mode";
    public static final String IMGCHECK = "imgCheck";
    public static final String IMGURL = "imgUrl";
    public static final String LABELCODE = "labelCode";
    public static final String LINK = "link";
    public static final String CODE = "code";
}
