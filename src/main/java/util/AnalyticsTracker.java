package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Map;
import java.util.UUID;

/**
 * Page-view and campaign tracking for the app. The analytics server is outside and out of reach
 * here, so each hit is written to the log in place of being sent.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    public static String clientId;
    private static String trackingId;
    private static InitCallback initCallback;

    public interface InitCallback {
        void onInitialized();
    }

    /**
     * The client id is made once and kept on the device, so every start reports the same client.
     */
    public AnalyticsTracker(Context context, String trackingId) {
        SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        clientId = preferences.getString("clientId", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString("clientId", clientId).apply();
        }
        AnalyticsTracker.trackingId = trackingId;
    }

    public static void setInitCallback(InitCallback callback) {
        initCallback = callback;
    }

    public static void start() {
        if (clientId != null && initCallback != null) {
            initCallback.onInitialized();
        }
    }

    public static void sendPageView(Map<String, String> params) {
        send("t=pageview&dt=" + Uri.encode(params.get("dt")) + "&dl=" + Uri.encode(params.get("dl")));
    }

    public static void handleDeepLink(Uri uri) {
        StringBuilder hit = new StringBuilder("t=event&dl=" + Uri.encode(uri.toString()));
        for (String name : uri.getQueryParameterNames()) {
            if (name.startsWith("utm_")) {
                hit.append('&').append(name).append('=').append(Uri.encode(uri.getQueryParameter(name)));
            }
        }
        send(hit.toString());
    }

    private static void send(String hit) {
        Logger.info(TAG, "v=1&tid=" + trackingId + "&cid=" + clientId + "&" + hit);
    }
}
