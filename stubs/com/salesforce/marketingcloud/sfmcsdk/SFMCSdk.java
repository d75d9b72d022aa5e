/*
 * Stand-in for the Salesforce Marketing Cloud SDK, which no package registry serves. It keeps
 * the state it is given on the device and shows pushes itself; nothing is sent to a server.
 */
package com.salesforce.marketingcloud.sfmcsdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;

public final class SFMCSdk {
    public interface SFMCSdkReadyListener {
        void ready(@NonNull SFMCSdk sdk);
    }

    public interface PushModuleReadyListener {
        void ready(@NonNull PushModuleInterface push);
    }

    private static final SFMCSdk instance = new SFMCSdk();

    public static void configure(Context context, SFMCSdkModuleConfig config) {
        MarketingCloudSdk.init(context.getApplicationContext(), config.pushModuleConfig);
    }

    public static void requestSdk(SFMCSdkReadyListener listener) {
        MarketingCloudSdk.requestSdk(sdk -> listener.ready(instance));
    }

    public void mp(PushModuleReadyListener listener) {
        MarketingCloudSdk.requestSdk(listener::ready);
    }
}
