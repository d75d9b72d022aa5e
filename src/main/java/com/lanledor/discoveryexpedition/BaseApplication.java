/*
 * Application class that does no setup of its own and serves as the Marketing Cloud URL handler,
 * returning null for every URL so no PendingIntent is supplied.
 */
package com.lanledor.discoveryexpedition;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.salesforce.marketingcloud.UrlHandler;

public class BaseApplication extends Application implements UrlHandler {
    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Nullable
    @Override
    public PendingIntent handleUrl(@NonNull Context context, @NonNull String url, @NonNull String urlSource) {
        return null;
    }
}
