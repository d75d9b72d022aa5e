/*
 * Robolectric tests that start HomeActivity from an Intent through the inherited home helper,
 * which hands back an ActivityController, and then inspect the shadowed WebView, dialogs, started
 * activities, logs and preferences. The app and the tests share state through the FingerPush and
 * MarketingCloudSdk preference files: tests seed them (report) or read them back to see what the
 * screen did. Work the activity posts to the main looper shows up only after the test idles or
 * advances the looper, so each test does that before its asserts. For example, afterSplash
 * advances two seconds before it reads the next started activity.
 */
package com.lanledor.discoveryexpedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.lanledor.discoveryexpedition.activity.home.HomeActivity;
import com.lanledor.discoveryexpedition.activity.permission.PermissionNoticeActivity;
import com.lanledor.discoveryexpedition.activity.tutorial.TutorialActivity;
import com.lanledor.discoveryexpedition.common.util.ComPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/** Jobs 1-6: the start, the home screen, the update check, onboarding, back and push taps. */
public class HomeActivityTest extends AppTest {
    /**
     * Expected load URLs are this build-config address, sometimes with an appFirstInstallYn query
     * appended.
     */
    private static final String MAIN = BuildConfig.MAIN_URL;

    @Test
    public void applicationConfiguresMarketingCloudAndTracksEachRegistration() throws Exception {
        // The flag is already true before any screen is built, so app startup alone turns on
        // Marketing Cloud push.
        assertTrue(prefs("MarketingCloudSdk").getBoolean("push_enabled", false));
        HomeActivity home = home(new Intent()).get();

        // A setIdentity bridge message carries userId u1 and erpCstmrNo C77. The log checked below
        // expects contactKey=C77, so the customer number becomes the contact key, not the userId.
        post(home, "{\"method\":\"setIdentity\",\"userId\":\"u1\",\"userNm\":\"Kim\",\"erpCstmrNo\":\"C77\"}");

        assertTrue(logged("MarketingCloudSdk", "trackPageView data://RegistrationEvent Registration Event Completed"));
        assertTrue(logged("HomeActivity", "applicationId=00000000-0000-0000-0000-000000000000, contactKey=C77"));
    }

    @Test
    public void homeLoadsMainPageWithBridgeAndRegistersDevice() throws Exception {
        HomeActivity home = home(new Intent()).get();
        WebView webView = webView(home);

        // On a first run the main page gets appFirstInstallYn=Y. After the install preference is
        // saved, a second activity loads it with N.
        assertEquals(MAIN + "?appFirstInstallYn=Y", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" Discovery-Expedition (Android-App) Ver.1_0_33"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The bridge replies to setDevice by evaluating webViewCallback with a JSON string that
        // holds code 200.
        assertTrue(js, js.startsWith("javascript:webViewCallback('") && js.contains("\"method\":\"setDevice\"") && js.contains("\"code\":\"200\""));
        assertFalse(home.isFinishing());

        // Waits until the install preference reads true, so the second launch sees an install that
        // has already been recorded.
        await(() -> ComPreference.getInstance(app).getPref_AppInstall());
        HomeActivity again = home(new Intent()).get();
        assertEquals(MAIN + "?appFirstInstallYn=N", shadowOf(webView(again)).getLastLoadedUrl());
    }

    @Test
    public void deviceWithFridaLoadedFinishesTheScreen() throws Exception {
        // The copied sleep binary lands in a temp directory whose name starts with frida-agent.
        // Its executable path therefore contains "frida", and that path shows up in the running
        // process's memory maps.
        Path agent = Files.createTempDirectory(Paths.get("target"), "frida-agent").resolve("sleep");
        Files.copy(Paths.get("/bin/sleep"), agent);
        Process frida = new ProcessBuilder(agent.toString(), "30").start();
        try {
            Path maps = Paths.get("/proc/" + frida.pid() + "/maps");
            // Keeps retrying until /proc/<pid>/maps lists the copied binary. Read errors count as
            // not yet ready.
            await(() -> { try { return Files.readString(maps).contains("frida"); } catch (Exception e) { return false; } });
            // From here Process.myPid() returns the sleep process's pid. The screen finishing
            // afterwards shows that the check looked at that process's maps.
            ShadowProcess.setPid((int) frida.pid());

            assertTrue(home(new Intent()).get().isFinishing());
        } finally {
            // Destroyed in finally so the 30-second sleep process does not outlive a failed
            // assertion.
            frida.destroy();
        }
    }

    @Test
    public void weblinkExtraReplacesMainPageAndShortOneOpensPushList() {
        // A full weblink extra is loaded in place of the main page.
        HomeActivity linked = home(new Intent().putExtra("weblink", "https://m.shop.example/event/1")).get();
        assertEquals("https://m.shop.example/event/1", shadowOf(webView(linked)).getLastLoadedUrl());

        // The one-character weblink "x" is not loaded as given; the push-list page opens instead.
        HomeActivity shortLink = home(new Intent().putExtra("weblink", "x")).get();
        assertEquals("https://m.shop.example/mypage/apppush/list", shadowOf(webView(shortLink)).getLastLoadedUrl());
    }

    @Test
    public void newerOptionalVersionOffersUpdateThatOpensStore() {
        // Seeds app_report before launch. Version 34 counts as newer while 33 does not, and
        // beupdalert_a "N" gives the optional form of the dialog.
        report("{\"android_int_version\":34,\"beupdalert_a\":\"N\"}");
        HomeActivity home = home(new Intent()).get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(app.getString(R.string.app_next_update), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(app.getString(R.string.app_update_optional), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The positive button opens the store page for this package and finishes the home screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.lanledor.discoveryexpedition", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void forcedUpdateHasNoNextTime() {
        report("{\"android_int_version\":34,\"beupdalert_a\":\"Y\"}");
        home(new Intent());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With beupdalert_a "Y" the negative (later) button is GONE, so the dialog can only lead
        // to the store.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(app.getString(R.string.app_update_force), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void noUpdateDialogWithoutAlertFlagOrNewerVersion() {
        // Two launches: version 34 with an empty flag, then version 33 with "Y". A null latest
        // dialog shows that neither launch showed one.
        report("{\"android_int_version\":34,\"beupdalert_a\":\"\"}");
        home(new Intent());
        report("{\"android_int_version\":33,\"beupdalert_a\":\"Y\"}");
        home(new Intent());

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstRunShowsPermissionNoticeThenTutorialAndLaterRunsNeither() throws Exception {
        HomeActivity home = home(new Intent()).get();
        // On a first run, the first activity started after the splash is the permission notice.
        Intent notice = afterSplash(home);
        assertEquals(PermissionNoticeActivity.class.getName(), notice.getComponent().getClassName());

        // Returning RESULT_OK from the notice saves the permission preference and then starts
        // TutorialActivity.
        shadowOf(home).receiveResult(notice, Activity.RESULT_OK, null);
        await(() -> ComPreference.getInstance(app).getPref_AppPermission());
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        shadowOf(home).receiveResult(tutorial, Activity.RESULT_OK, null);
        await(() -> ComPreference.getInstance(app).getPref_AppTutorial());

        // Once both the permission and tutorial preferences are saved, a new launch starts nothing
        // after the splash.
        assertNull(afterSplash(home(new Intent()).get()));
    }

    @Test
    public void backGoesBackInPageAndAsksToExitOnHome() {
        HomeActivity home = home(new Intent()).get();
        WebView webView = webView(home);
        // The WebView now reports history, so back on an inner page calls goBack instead of asking
        // to exit.
        shadowOf(webView).setCanGoBack(true);
        webView.loadUrl(MAIN + "/product/1");

        home.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // On the main URL, back shows the exit dialog even though canGoBack is still true; the
        // goBack count staying at 1 proves it.
        webView.loadUrl(MAIN);
        home.onBackPressed();
        android.app.AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // With no language set, the exit dialog text is Korean.
        assertEquals("앱을 종료하시겠습니까?", shadowOf(exit).getMessage().toString());
        assertEquals("종료", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("취소", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // Setting the private language field to "en" switches the exit dialog to English on the
        // next back press.
        ReflectionHelpers.setField(home, "language", "en");
        home.onBackPressed();
        android.app.AlertDialog english = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the app?", shadowOf(english).getMessage().toString());
        assertEquals("Exit", english.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void marketingCloudTapLoadsLinkAndMarksMessageRead() {
        ActivityController<HomeActivity> controller = home(new Intent());

        // newIntent hands the tap to the already running activity. Mode "salesforce" adds sf-1 to
        // the Marketing Cloud read_messages set.
        controller.newIntent(tap("sf-1", "salesforce", "", "https://m.shop.example/sale"));

        assertEquals("https://m.shop.example/sale", shadowOf(webView(controller.get())).getLastLoadedUrl());
        assertTrue(prefs("MarketingCloudSdk").getStringSet("read_messages", null).contains("sf-1"));
    }

    @Test
    public void fingerPushTapLoadsLinkAndMarksPushOpened() throws Exception {
        ActivityController<HomeActivity> controller = home(new Intent());
        // Delivers a FingerPush message tagged fp-1 first, so the stored pushes list holds an
        // entry for the tap to mark as opened.
        Robolectric.buildService(IntentService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("data.msgTag", "fp-1").addData("data.title", "t").build());

        // Mode "0" with a label code is handled as a FingerPush tap. The idle lets the opened flag
        // be written before the asserts.
        controller.newIntent(tap("fp-1", "0", "L1", "https://m.shop.example/new"));
        idle();

        assertEquals("https://m.shop.example/new", shadowOf(webView(controller.get())).getLastLoadedUrl());
        JSONObject push = new org.json.JSONArray(prefs("FingerPush").getString("pushes", null)).getJSONObject(0);
        assertEquals("Y", push.getString("opened"));
        // A FingerPush tap leaves the Marketing Cloud read set untouched (still absent).
        assertNull(prefs("MarketingCloudSdk").getStringSet("read_messages", null));
    }

    /**
     * Builds the same four extras that the app's notification tap intents carry.
     */
    private static Intent tap(String msgTag, String mode, String lCode, String weblink) {
        return new Intent().putExtra("msgTag", msgTag).putExtra("mode", mode).putExtra("lCode", lCode).putExtra("weblink", weblink);
    }

    /**
     * Uses commit, not apply, so app_report is on disk before the activity reads it at launch.
     */
    private void report(String json) {
        prefs("FingerPush").edit().putString("app_report", json).commit();
    }

    private static Intent afterSplash(HomeActivity home) {
        // Advances the main looper clock by two seconds so delayed startup work has run. Returns
        // null when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * True when any log entry under the tag contains the text anywhere in its message.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
