/*
 * Stand-in for the Finger Push SDK, which no package registry serves. The push server is out of
 * reach: it answers from the state it keeps on the device, on the main thread.
 */
package com.fingerpush.android;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's messaging service base: each data message reaches onMessage as a Bundle, and each new
 * token is kept for this device.
 */
public abstract class FingerPushFcmListener extends FirebaseMessagingService {

    public abstract void onMessage(Context context, Bundle data);

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        onMessage(this, data);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        FingerPushManager.getInstance(this).setToken(token);
    }
}
