/*
 * Tests that pass RemoteMessages and tokens straight into a freshly built IntentService, then
 * check the posted notifications and the preference files. Messages with _sid "fp" go down the
 * FingerPush path: the channel_id channel, a HomeActivity tap intent carrying the data.* values,
 * and an entry in the stored pushes list. Messages with _sid "sfmc" or "SFMC" go down the
 * Marketing Cloud path: the channel depends on whether _od is set, the tap uses mode "salesforce",
 * and nothing is added to the pushes list. Each test expects exactly the notifications it
 * delivered itself.
 */
package com.lanledor.discoveryexpedition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.provider.CalendarContract;

import com.google.firebase.messaging.RemoteMessage;
import com.lanledor.discoveryexpedition.activity.home.HomeActivity;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/** Jobs 13-15: messages and tokens that reach IntentService, the app's messaging service. */
public class PushTest extends AppTest {

    @Test
    public void fingerPushMessageShowsNotificationThatOpensHome() throws Exception {
        // The data.* keys come back on the tap intent as msgTag, mode, lCode and weblink, and
        // data.title becomes the notification title.
        deliver(new RemoteMessage.Builder("app@fcm").addData("_sid", "fp").addData("data.msgTag", "77").addData("data.mode", "0")
                .addData("data.labelCode", "L9").addData("data.title", "신상품").addData("data.message", "지금 확인하세요")
                .addData("data.weblink", "https://m.shop.example/new"));

        Notification notification = only();
        assertEquals("channel_id", notification.getChannelId());
        assertEquals(R.mipmap.ic_notification_small, notification.getSmallIcon().getResId());
        // The notification accent colour is rgb(25, 53, 91).
        assertEquals(Color.rgb(25, 53, 91), notification.color);
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("channel_id");
        assertEquals("channel_name", channel.getName());
        assertTrue(channel.shouldVibrate());
        // The app creates the channel with a 0/500/600/1000 ms vibration pattern and magenta
        // lights.
        assertArrayEquals(new long[] {0, 500, 600, 1000}, channel.getVibrationPattern());
        assertTrue(channel.shouldShowLights());
        assertEquals(Color.parseColor("#ffff00ff"), channel.getLightColor());
        assertEquals("신상품", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // The mask isolates the two flags, since other flags may be set on the intent too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertEquals("77", tap.getStringExtra("msgTag"));
        assertEquals("0", tap.getStringExtra("mode"));
        assertEquals("L9", tap.getStringExtra("lCode"));
        assertEquals("https://m.shop.example/new", tap.getStringExtra("weblink"));
        // The message is also appended to the FingerPush pushes JSON array, keyed by its msgTag.
        assertEquals("77", new JSONArray(prefs("FingerPush").getString("pushes", null)).getJSONObject(0).getString("msgTag"));
    }

    @Test
    public void fingerPushMessageWithoutLinkPassesNoWeblink() {
        // This message has no _sid key at all, yet it still gets a notification.
        deliver(new RemoteMessage.Builder("app@fcm").addData("data.msgTag", "78").addData("data.title", "t"));

        // With no data.weblink the extra is absent (null). Marketing Cloud messages without a link
        // get "" instead.
        assertNull(shadowOf(only().contentIntent).getSavedIntent().getStringExtra("weblink"));
    }

    @Test
    public void marketingCloudMessageWithLinkUsesUrlChannelAndOpensHomeInSalesforceMode() {
        // _sid "sfmc" here and "SFMC" in the next tests both take the Marketing Cloud path, so the
        // match ignores case.
        deliver(new RemoteMessage.Builder("app@fcm").addData("_sid", "sfmc").addData("_m", "mc-1")
                .addData("title", "세일").addData("alert", "오늘만").addData("_od", "https://m.shop.example/sale"));

        Notification notification = only();
        // An _od link picks the UrlNotification channel, and the link is passed on as the weblink
        // extra.
        assertEquals("UrlNotification", notification.getChannelId());
        assertEquals(R.mipmap.ic_notification_small, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("mc-1", tap.getStringExtra("msgTag"));
        assertEquals("salesforce", tap.getStringExtra("mode"));
        assertEquals("", tap.getStringExtra("lCode"));
        assertEquals("https://m.shop.example/sale", tap.getStringExtra("weblink"));
        // Marketing Cloud messages are not stored. The "[]" default passes whether the key is
        // missing or holds an empty array.
        assertTrue(prefs("FingerPush").getString("pushes", "[]").equals("[]"));
    }

    @Test
    public void marketingCloudMessageWithoutLinkUsesDefaultChannelAndEmptyWeblink() {
        deliver(new RemoteMessage.Builder("app@fcm").addData("_sid", "SFMC").addData("_m", "mc-2").addData("alert", "안내"));

        Notification notification = only();
        // Without _od the SDK default channel is used and weblink is the empty string.
        assertEquals("com.salesforce.marketingcloud.DEFAULT_CHANNEL", notification.getChannelId());
        assertEquals("", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("weblink"));
    }

    @Test
    public void marketingCloudMessageIsNotShownWhilePushIsDisabled() {
        // Push is disabled in the SDK before delivery, so the message posts nothing.
        MarketingCloudSdk.getInstance().getPushMessageManager().disablePush();

        deliver(new RemoteMessage.Builder("app@fcm").addData("_sid", "SFMC").addData("_m", "mc-3").addData("alert", "안내"));

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void saleMessageOffersCalendarEventForSaleDate() {
        NotificationMessage sale = new NotificationMessage(Map.of("_m", "mc-4", "category", "sale", "sale_date", "2026-12-24", "event_title", "연말 세일"));

        // Calls setupNotificationBuilder directly. For category "sale", the first action is a
        // calendar insert titled with event_title.
        Notification.Action action = ((DiscoveryExpeditionApplication) app).setupNotificationBuilder(app, sale).build().actions[0];
        Intent calendar = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("연말 세일", calendar.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void newTokenGoesToFingerPushAndMarketingCloud() {
        // A single new token is saved both by FingerPush and by the Marketing Cloud SDK.
        Robolectric.buildService(IntentService.class).create().get().onNewToken("token-1");

        assertEquals("token-1", prefs("FingerPush").getString("token", null));
        assertEquals("token-1", prefs("MarketingCloudSdk").getString("push_token", null));
    }

    private static void deliver(RemoteMessage.Builder message) {
        // Builds and creates a new service instance for every delivery.
        Robolectric.buildService(IntentService.class).create().get().onMessageReceived(message.build());
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Fails unless exactly one notification has been posted, then returns that one.
     */
    private Notification only() {
        List<Notification> all = notifications();
        assertEquals(1, all.size());
        return all.get(0);
    }
}
