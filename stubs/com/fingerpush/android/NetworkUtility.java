/*
 * Stand-in for the Finger Push SDK, which no package registry serves. The push server is out of
 * reach: it answers from the state it keeps on the device, on the main thread.
 */
package com.fingerpush.android;

import org.json.JSONObject;

public class NetworkUtility {
    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject data);

        void onError(String code, String message);
    }
}
