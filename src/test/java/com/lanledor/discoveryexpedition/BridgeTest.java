/*
 * Drives HomeActivity's web bridge as the page would. Each test opens a fresh home screen, posts
 * JSON through the FNFApp interface and decodes the webViewCallback answer, then checks side
 * effects in the MarketingCloudSdk preferences, cookies, started activities, permission requests
 * and ComPreference. Pushes enter through IntentService.onMessageReceived, the same path an
 * incoming FCM message takes.
 */
package com.lanledor.discoveryexpedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.lanledor.discoveryexpedition.activity.home.HomeActivity;
import com.lanledor.discoveryexpedition.activity.setting.SettingActivity;
import com.lanledor.discoveryexpedition.common.util.ComPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Jobs 7-10: what the page asks through window.FNFApp.postMessage, and what it hears back. */
public class BridgeTest extends AppTest {
    private HomeActivity home;

    @Before
    public void openHome() {
        // An empty intent opens home with no extras, so every test starts from the same screen.
        home = home(new android.content.Intent()).get();
    }

    @Test
    public void pushListIsPagedEscapedAndMarkedOpened() throws Exception {
        // p1 arrives before p2, so page 1 of size 1 returning p2 shows that the list is newest
        // first.
        push("p1", "first");
        push("p2", "<b>\"Sale\"</b>\nnow");

        post(home, "{\"method\":\"getPushListPage\",\"pageNo\":1,\"pageSize\":1}");
        JSONObject answer = callback(home);
        assertEquals("getPushListPage", answer.getString("method"));
        assertEquals("200", answer.getString("code"));
        JSONArray list = answer.getJSONArray("list");
        assertEquals(1, list.length());
        assertEquals("p2", list.getJSONObject(0).getString("msgTag"));
        // Traced escaping: < becomes &lt, > becomes &gt, a double quote becomes &quot; and the
        // newline becomes <br />.
        assertEquals("&ltb&gt&quot;Sale&quot;&lt/b&gt<br />now", list.getJSONObject(0).getString("title"));

        // checkPush marks p1 as opened; page 2 of size 1 then holds the older push, p1, with
        // opened Y.
        post(home, "{\"method\":\"checkPush\",\"msgTag\":\"p1\",\"mode\":\"0\",\"lcode\":\"\"}");
        assertEquals("checkPush", callback(home).getString("method"));
        post(home, "{\"method\":\"getPushListPage\",\"pageNo\":2,\"pageSize\":1}");
        JSONObject second = callback(home).getJSONArray("list").getJSONObject(0);
        assertEquals("p1", second.getString("msgTag"));
        assertEquals("Y", second.getString("opened"));
    }

    @Test
    public void tagsAreSetListedAndRemoved() throws Exception {
        // Two tags are set; the listing puts outdoor first and gives it a non-empty date.
        post(home, "{\"method\":\"setTag\",\"strTag\":\"outdoor\"}");
        post(home, "{\"method\":\"setTag\",\"strTag\":\"kids\"}");
        post(home, "{\"method\":\"getDeviceTag\"}");
        JSONArray tags = callback(home).getJSONArray("tagList");
        assertEquals(2, tags.length());
        assertEquals("outdoor", tags.getJSONObject(0).getString("tag"));
        assertFalse(tags.getJSONObject(0).getString("date").isEmpty());

        // removeTag answers with its method name; removeAllTag then answers code 200 and leaves an
        // empty list.
        post(home, "{\"method\":\"removeTag\",\"strTag\":\"outdoor\"}");
        assertEquals("removeTag", callback(home).getString("method"));
        post(home, "{\"method\":\"removeAllTag\"}");
        JSONObject removed = callback(home);
        assertEquals("removeAllTag", removed.getString("method"));
        assertEquals("200", removed.getString("code"));
        post(home, "{\"method\":\"getDeviceTag\"}");
        assertEquals(0, callback(home).getJSONArray("tagList").length());
    }

    @Test
    public void emptyTagSendsNothingAndUnknownTagAnswersError() throws Exception {
        // getAppStatus loads a known callback URL first, so an unchanged last URL proves that the
        // empty setTag sent nothing to the page.
        post(home, "{\"method\":\"getAppStatus\"}");
        String before = shadowOf(webView(home)).getLastLoadedUrl();
        post(home, "{\"method\":\"setTag\",\"strTag\":\"\"}");
        assertEquals(before, shadowOf(webView(home)).getLastLoadedUrl());

        // Removing a tag that was never set answers code 404 and still names the method.
        post(home, "{\"method\":\"removeTag\",\"strTag\":\"none\"}");
        JSONObject answer = callback(home);
        assertEquals("404", answer.getString("code"));
        assertEquals("removeTag", answer.getString("method"));
    }

    @Test
    public void pushSwitchesReachFingerPushAndMarketingCloud() throws Exception {
        // setPushAlive with allActive false leaves push_enabled false in the MarketingCloudSdk
        // preferences; the default of true makes a missing key fail as well.
        post(home, "{\"method\":\"setPushAlive\",\"isActive\":true,\"allActive\":false}");
        assertFalse(prefs("MarketingCloudSdk").getBoolean("push_enabled", true));
        post(home, "{\"method\":\"setPushEnable\",\"isActive\":false,\"allActive\":true}");
        post(home, "{\"method\":\"setAdvertisePushEnable\",\"isActive\":false,\"allActive\":false}");
        post(home, "{\"method\":\"setDevice\"}");
        post(home, "{\"method\":\"getDeviceInfo\"}");

        JSONObject info = callback(home).getJSONObject("deviceInfo");
        // After both switches are turned off, deviceInfo reports D for both push flags.
        assertEquals("D", info.getString("activity"));
        assertEquals("D", info.getString("ad_activity"));
        assertFalse(prefs("MarketingCloudSdk").getBoolean("push_enabled", true));
        // Each of the three Marketing Cloud push attributes is stored as the string false, not as
        // a boolean.
        assertEquals("false", prefs("MarketingCloudSdk").getString("attribute.push_yn_01", null));
        assertEquals("false", prefs("MarketingCloudSdk").getString("attribute.push_yn_02", null));
        assertEquals("false", prefs("MarketingCloudSdk").getString("attribute.push_yn_03", null));
    }

    @Test
    public void identityGoesToFingerPushAndContactKeyToMarketingCloud() throws Exception {
        // userId becomes the FingerPush identity, erpCstmrNo becomes both the contact key and the
        // cid attribute, and userNm becomes the FirstName attribute.
        post(home, "{\"method\":\"setIdentity\",\"userId\":\"hong\",\"userNm\":\"Hong\",\"erpCstmrNo\":\"E1\"}");
        post(home, "{\"method\":\"getDeviceInfo\"}");

        assertEquals("hong", callback(home).getJSONObject("deviceInfo").getString("identity"));
        assertEquals("E1", prefs("MarketingCloudSdk").getString("contact_key", null));
        assertEquals("E1", prefs("MarketingCloudSdk").getString("attribute.cid", null));
        assertEquals("Hong", prefs("MarketingCloudSdk").getString("attribute.FirstName", null));
    }

    @Test
    public void appStatusInstallFlagAndSettings() throws Exception {
        post(home, "{\"method\":\"getAppStatus\"}");
        // A fresh device reports install flag N and notifications Y, written as name:value pairs
        // joined by commas.
        assertEquals("appFirstInstallYn:N,appRemoteNotificationsYn:Y", callback(home).getString("message"));

        post(home, "{\"method\":\"goSetting\"}");
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Clearing the install flag first means a later true can come only from
        // setUserDefaultsInstall; await covers ComPreference's background commit.
        ComPreference.getInstance(app).setPref_AppInstall(false);
        post(home, "{\"method\":\"setUserDefaultsInstall\"}");
        await(() -> ComPreference.getInstance(app).getPref_AppInstall());
    }

    @Test
    public void setPermissionAsksLocationThenCameraThenNotifications() throws Exception {
        // setPermission stores the permission flag, then asks for location, camera and
        // notifications one request at a time, opening each only after the previous one is
        // answered.
        post(home, "{\"method\":\"setPermission\"}");
        await(() -> ComPreference.getInstance(app).getPref_AppPermission());

        // Denying location does not stop the chain: camera and notifications are still requested.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), answerPermissions(home, PackageManager.PERMISSION_DENIED));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), answerPermissions(home, PackageManager.PERMISSION_GRANTED));
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), answerPermissions(home, PackageManager.PERMISSION_GRANTED));
        JSONObject told = callback(home);
        assertEquals("setPermission", told.getString("method"));
        // The page hears only the notification result, written as name:result with a trailing
        // comma.
        assertEquals("android.permission.POST_NOTIFICATIONS:PERMISSION_GRANTED,", told.getString("message"));
    }

    @Test
    public void guestTokenCookieReplacesAccessTokenAndDropsRefreshToken() throws Exception {
        CookieManager cookies = CookieManager.getInstance();
        post(home, "{\"method\":\"setGuestTokenCookie\",\"token\":\"guest-1\"}");
        assertTrue(cookies.getCookie(BuildConfig.MAIN_URL).contains("accessToken=guest-1"));
        cookies.setCookie(BuildConfig.MAIN_URL, "accessToken=old");
        cookies.setCookie(BuildConfig.MAIN_URL, "refreshToken=r1");
        cookies.setCookie(BuildConfig.MAIN_URL, "shop=kr");

        // A second token replaces accessToken, drops refreshToken and leaves unrelated cookies
        // such as shop in place; checking for old proves the earlier value is gone.
        post(home, "{\"method\":\"setGuestTokenCookie\",\"token\":\"guest-9\"}");

        String now = cookies.getCookie(BuildConfig.MAIN_URL);
        assertTrue(now, now.contains("accessToken=guest-9") && now.contains("shop=kr"));
        assertFalse(now, now.contains("refreshToken") || now.contains("old"));
    }

    @Test
    public void badJsonOrNoMethodAnswers500() throws Exception {
        post(home, "{\"pageNo\":1}");
        JSONObject answer = callback(home);
        assertEquals("500", answer.getString("code"));
        // A JSON body without a method answers 500, with org.json's exception text as the message.
        assertEquals("No value for method", answer.getString("message"));

        post(home, "{method:");
        assertEquals("500", callback(home).getString("code"));
    }

    @Test
    public void finishedPageAsksForAutoLoginAndGuestTokenUnlessAutoLogin() {
        WebView webView = webView(home);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, BuildConfig.MAIN_URL);
        // Finishing the main URL makes the page report IS_AUTO_LOGIN from localStorage before
        // anything else.
        assertEquals("window.localStorage.getItem('IS_AUTO_LOGIN')", shadowOf(webView).getLastEvaluatedJavascript());

        // evaluateJavascript hands back a JSON-quoted string; the value n leads to a getGuestToken
        // callback.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"n\"");
        assertEquals("javascript:webViewCallback('{\"method\":\"getGuestToken\"}')", shadowOf(webView).getLastEvaluatedJavascript());

        // A second home screen gives a fresh WebView, so its last evaluated script reflects only
        // the Y case, where no guest token request follows.
        HomeActivity autoLogin = home(new android.content.Intent()).get();
        WebView other = webView(autoLogin);
        shadowOf(other).getWebViewClient().onPageFinished(other, BuildConfig.MAIN_URL);
        shadowOf(other).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Y\"");
        assertEquals("window.localStorage.getItem('IS_AUTO_LOGIN')", shadowOf(other).getLastEvaluatedJavascript());
    }

    private static void push(String msgTag, String title) {
        // Each push builds a new service and delivers a RemoteMessage whose data keys carry the
        // data. prefix.
        Robolectric.buildService(IntentService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("data.msgTag", msgTag).addData("data.title", title).build());
    }
}
