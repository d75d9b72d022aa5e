/*
 * Robolectric tests for the permission notice, tutorial and settings screens. Permission requests
 * are answered through the inherited answerPermissions, which, going by the lists compared,
 * returns the permissions that the pending request asked for. The notice's consent choice and the
 * settings switches write to the FingerPush and MarketingCloudSdk preferences. assertPushConsent
 * and the switch tests read those preferences back, and the settings screen also reads
 * FingerPushManager's device state. Tutorial paging is driven by ViewPager2 fake drags, and the
 * main looper is advanced after each drag so settling and callbacks finish first.
 */
package com.lanledor.discoveryexpedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.google.android.material.tabs.TabLayout;
import com.lanledor.discoveryexpedition.activity.permission.PermissionNoticeActivity;
import com.lanledor.discoveryexpedition.activity.setting.SettingActivity;
import com.lanledor.discoveryexpedition.activity.tutorial.TutorialActivity;
import com.lanledor.discoveryexpedition.common.util.ComUtilManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

/** Jobs 16-18: the permission notice, the tutorial and the settings screen. */
public class ScreensTest extends AppTest {

    @Test
    public void permissionNoticeAsksEachPermissionThenAgreeTurnsPushOn() {
        PermissionNoticeActivity notice = Robolectric.buildActivity(PermissionNoticeActivity.class).setup().get();
        // The request button starts a chain of requests. The three answers show the order:
        // location pair, then camera, then notifications. Denying one group still moves on to the
        // next.
        notice.findViewById(R.id.requestButton).performClick();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                answerPermissions(notice, PackageManager.PERMISSION_DENIED));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), answerPermissions(notice, PackageManager.PERMISSION_DENIED));
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), answerPermissions(notice, PackageManager.PERMISSION_DENIED));

        // After the last group, a consent dialog appears that cannot be cancelled.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(consent).isCancelable());
        consent.findViewById(R.id.agreeButton).performClick();
        idle();

        // Agreeing turns on FingerPush push and ad_push, Marketing Cloud push_enabled, and all
        // three push_yn attributes.
        assertPushConsent(true);
        assertTrue(notice.isFinishing());
        // The notice finishes with RESULT_OK, which HomeActivity needs before it moves on to the
        // tutorial.
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
    }

    @Test
    public void declineTurnsPushOffAndStillReturnsOk() {
        PermissionNoticeActivity notice = Robolectric.buildActivity(PermissionNoticeActivity.class).setup().get();
        notice.findViewById(R.id.requestButton).performClick();
        // Three answers cover the three permission groups asked on this SDK level.
        for (int i = 0; i < 3; i++) {
            answerPermissions(notice, PackageManager.PERMISSION_GRANTED);
        }
        // Declining is still RESULT_OK, but every consent value is written as false.
        ShadowDialog.getLatestDialog().findViewById(R.id.declineButton).performClick();
        idle();

        assertPushConsent(false);
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
    }

    @Test
    public void storageIsAskedBelowAndroid13() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by all tests. It is forced to API 32 (S_V2) here and
        // restored in finally so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            PermissionNoticeActivity notice = Robolectric.buildActivity(PermissionNoticeActivity.class).setup().get();
            notice.findViewById(R.id.requestButton).performClick();
            // The first answer clears the location request. The second request then asks for
            // storage read and write together with camera.
            answerPermissions(notice, PackageManager.PERMISSION_GRANTED);
            assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    answerPermissions(notice, PackageManager.PERMISSION_GRANTED));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void backOnPermissionNoticeAsksToExitAndExitClosesApp() {
        PermissionNoticeActivity notice = Robolectric.buildActivity(PermissionNoticeActivity.class).setup().get();
        // Back on the notice shows an exit question instead of closing, and its positive button
        // finishes the screen.
        notice.onBackPressed();

        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_exit_question), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.app_exit_cancel), exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(app.getString(R.string.app_exit), exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void tutorialLastPageSwapsSkipForStartButton() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager2 pager = tutorial.findViewById(R.id.viewPager);
        TabLayout tabs = tutorial.findViewById(R.id.tabLayout);
        // Four pages and four tabs. Tab 1 is not clickable, so tapping tabs does not change pages.
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals(4, tabs.getTabCount());
        assertFalse(tabs.getTabAt(1).view.isClickable());
        assertEquals(app.getString(R.string.tutorial_page0_title), ((TextView) tutorial.findViewById(R.id.titleText)).getText().toString());

        // Jumps to page 2 without animation, then lets the pager settle before the drag.
        pager.setCurrentItem(2, false);
        frames();
        // A drag of -60% of the width moves forward to page 3, the last one. The skip button turns
        // INVISIBLE, which keeps its layout space.
        swipe(pager, -1);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.skipButton).getVisibility());
        // The start button lives in page 3's RecyclerView item, not in the activity layout.
        View start = startButtonOfLastPage(pager);
        assertEquals(View.VISIBLE, start.getVisibility());

        // Dragging back to page 2 shows skip again and hides the start button in the held page-3
        // view with GONE.
        swipe(pager, 1);
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.skipButton).getVisibility());
        assertEquals(View.GONE, start.getVisibility());

        // Back on the tutorial does not finish it.
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());
        tutorial.findViewById(R.id.dismissButton).performClick();
        assertEquals(View.GONE, tutorial.findViewById(R.id.hintView).getVisibility());
        // The start button on the last page finishes the tutorial with RESULT_OK.
        start.performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
    }

    @Test
    public void tutorialSkipAndCloseReturnOk() {
        // Each button gets a new tutorial. Skip and close both finish with RESULT_OK.
        for (int button : new int[]{R.id.skipButton, R.id.closeButton}) {
            TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
            tutorial.findViewById(button).performClick();
            assertTrue(tutorial.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        }
    }

    @Test
    public void settingsShowVersionAndUpdateStatusFromReport() {
        SettingActivity settings = settings();
        // With no app_report saved, the version reads v1.0.33 and the status is up to date, in its
        // colour.
        assertEquals("v1.0.33", text(settings, R.id.versionText));
        assertEquals(app.getString(R.string.setting_update_n), text(settings, R.id.statusText));
        assertEquals(ContextCompat.getColor(app, R.color.color_up_to_date), ((TextView) settings.findViewById(R.id.statusText)).getCurrentTextColor());

        // A report of version 58 switches the status to update-required and shows the back button.
        prefs("FingerPush").edit().putString("app_report", "{\"android_int_version\":58}").commit();
        SettingActivity newer = settings();
        assertEquals(app.getString(R.string.setting_update_y), text(newer, R.id.statusText));
        assertEquals(ContextCompat.getColor(app, R.color.color_update_required), ((TextView) newer.findViewById(R.id.statusText)).getCurrentTextColor());
        assertEquals(View.VISIBLE, newer.findViewById(R.id.backButton).getVisibility());

        newer.findViewById(R.id.backButton).performClick();
        assertTrue(newer.isFinishing());
    }

    @Test
    public void cacheRowShowsSizeAndClearsCacheAfterAsking() throws Exception {
        // A 2,600,000-byte file under the cache's web folder is labelled 2MB. After clearing, the
        // row reads "1MB 미만" (under 1MB).
        File big = new File(app.getCacheDir(), "web/big.bin");
        big.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // setLength gives the file that size without writing any data.
            file.setLength(2_600_000);
        }
        SettingActivity settings = settings();
        assertEquals("캐시 데이터 삭제 (2MB)", text(settings, R.id.cacheRow));

        settings.findViewById(R.id.cacheRow).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setting_delete), ((TextView) ask.findViewById(R.id.dialogTitle)).getText().toString());
        // On this dialog the negativeButton is the one that deletes the cache.
        ask.findViewById(R.id.negativeButton).performClick();

        assertFalse(big.exists());
        assertEquals("캐시 데이터 삭제 (1MB 미만)", text(settings, R.id.cacheRow));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setting_deleted_all), ((TextView) done.findViewById(R.id.dialogTitle)).getText().toString());
        // The confirmation dialog closes and a separate done dialog becomes the latest one.
        assertFalse(ask.isShowing());
    }

    @Test
    public void pushSwitchesShowDeviceStateAndSendChangesWithDatedConsent() {
        FingerPushManager fingerPush = FingerPushManager.getInstance(app);
        // Seeds the device state with ad push off. IGNORE throws away the callbacks.
        fingerPush.setDevice(IGNORE);
        fingerPush.setAdvertisePushEnable(false, IGNORE);
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        // Idle so the switches show the device state before they are read.
        idle();
        SettingActivity settings = screen.get();
        Switch push = settings.findViewById(R.id.pushSwitch);
        Switch adPush = settings.findViewById(R.id.adPushSwitch);
        assertTrue(push.isChecked());
        assertFalse(adPush.isChecked());

        // Turning ad push on saves ad_push, sets Marketing Cloud push_yn_03 to "true", and shows a
        // notice built from the category, "동의" (agree) and ComUtilManager.getTime().
        adPush.performClick();
        idle();
        assertTrue(prefs("FingerPush").getBoolean("ad_push", false));
        assertEquals("true", prefs("MarketingCloudSdk").getString("attribute.push_yn_03", null));
        assertEquals(app.getString(R.string.setting_desc, "프로모션", "동의", ComUtilManager.getTime()),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());

        // Turning push off writes push false, Marketing Cloud push_enabled false and push_yn_02
        // "false", and the notice reads "정보성 알림 수신 거부" (informational alerts declined).
        push.performClick();
        idle();
        assertFalse(prefs("FingerPush").getBoolean("push", true));
        assertFalse(prefs("MarketingCloudSdk").getBoolean("push_enabled", true));
        assertEquals("false", prefs("MarketingCloudSdk").getString("attribute.push_yn_02", null));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString().contains("정보성 알림 수신 거부"));

        // After push is enabled directly on FingerPushManager, pause and resume make the switch
        // show on again. Marketing Cloud stays off and no new dialog appears, so refreshing sends
        // no change.
        Dialog consent = ShadowDialog.getLatestDialog();
        fingerPush.setPushEnable(true, IGNORE);
        screen.pause().resume();
        idle();
        assertTrue(push.isChecked());
        assertFalse(prefs("MarketingCloudSdk").getBoolean("push_enabled", true));
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNotificationsOffSwitchesStayOffAndOfferSystemSettings() {
        // With system notifications off, the ad switch does not turn on and ad_push is never
        // written. The dialog's positive button opens this app's notification settings.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        SettingActivity settings = settings();
        Switch adPush = settings.findViewById(R.id.adPushSwitch);

        adPush.performClick();

        assertFalse(adPush.isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.pushSwitch)).isChecked());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.buy_required_title), ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, open.getAction());
        assertEquals(app.getPackageName(), open.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(prefs("FingerPush").contains("ad_push"));
    }

    @Test
    public void storeRowOpensStoreAndClosesApp() {
        SettingActivity settings = settings();
        // The store row opens this package's store page and finishes settings.
        settings.findViewById(R.id.marketRow).performClick();

        assertEquals("market://details?id=com.lanledor.discoveryexpedition", shadowOf(settings).getNextStartedActivity().getDataString());
        assertTrue(settings.isFinishing());
    }

    /**
     * A no-op listener for FingerPushManager calls whose results these tests do not check.
     */
    private static final NetworkUtility.ObjectListener IGNORE = new NetworkUtility.ObjectListener() {
        public void onComplete(String code, String message, JSONObject data) { }
        public void onError(String code, String message) { }
    };

    /**
     * Each default is the opposite of the expected value, so a missing key fails the check instead
     * of passing by accident.
     */
    private void assertPushConsent(boolean on) {
        String value = String.valueOf(on);
        assertEquals(on, prefs("FingerPush").getBoolean("push", !on));
        assertEquals(on, prefs("FingerPush").getBoolean("ad_push", !on));
        assertEquals(on, prefs("MarketingCloudSdk").getBoolean("push_enabled", !on));
        // All three push_yn attributes are stored as the strings "true" or "false", not as
        // booleans.
        for (String attribute : List.of("push_yn_01", "push_yn_02", "push_yn_03")) {
            assertEquals(value, prefs("MarketingCloudSdk").getString("attribute." + attribute, null));
        }
    }

    /**
     * Idle after setup so work posted on the main looper at startup has run before the asserts.
     */
    private static SettingActivity settings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return settings;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fake-drags by 60% of the page width. A negative direction moves to the next page and a
     * positive one to the previous page.
     */
    private static void swipe(ViewPager2 pager, int direction) {
        pager.beginFakeDrag();
        pager.fakeDragBy(direction * pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        frames();
    }

    /**
     * Advances the main looper one second so pager scrolling and page callbacks finish.
     */
    private static void frames() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * The pager's first child is its internal RecyclerView. findViewHolderForAdapterPosition
     * returns null while page 3 is not laid out, so call it only once the pager is on or next to
     * that page.
     */
    private static View startButtonOfLastPage(ViewPager2 pager) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0);
        return list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.startButton);
    }
}
