package com.lanledor.discoveryexpedition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lanledor.discoveryexpedition.activity.home.event.WebViewEvent;
import com.lanledor.discoveryexpedition.activity.setting.SettingActivity;
import com.lanledor.discoveryexpedition.common.ui.dialog.ComDatePickerDialog;
import com.lanledor.discoveryexpedition.common.ui.dialog.ComTimePickerDialog;
import com.lanledor.discoveryexpedition.common.util.ComDeviceUtil;
import com.lanledor.discoveryexpedition.common.util.ComUtilManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** Jobs 21-22: the pickers and the utilities, called as the app's code calls them. */
public class UtilTest extends AppTest {

    /** A screen that takes the picks, as the pickers require of their host. */
    public static class PickerHost extends FragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
        /**
         * Holds the last delivered pick as "year-month-day" or "hour:minute", and stays null until
         * a picker calls back. The month is zero-based, as DatePicker reports it.
         */
        String picked;

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The parts are neither padded nor shifted, so day 5 of the third month is written as
            // "<year>-2-5", which matches the Calendar fields the test builds its expectation
            // from.
            picked = year + "-" + month + "-" + day;
        }

        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Minutes are not padded, so 9:05 becomes "9:5".
            picked = hour + ":" + minute;
        }
    }

    @Test
    public void pickersOpenAtNowAndDeliverThePick() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show a dialog.
        PickerHost host = Robolectric.buildActivity(PickerHost.class).setup().get();
        // Read before the dialog opens, so the expected year, month and day match the picker's
        // starting values.
        Calendar now = new GregorianCalendar();

        show(host, ComDatePickerDialog.newInstance());
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(now.get(Calendar.YEAR), date.getDatePicker().getYear());
        assertEquals(now.get(Calendar.MONTH), date.getDatePicker().getMonth());
        // The picker is confirmed without any change, so the pick delivered to the host should be
        // today's date.
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(now.get(Calendar.YEAR) + "-" + now.get(Calendar.MONTH) + "-" + now.get(Calendar.DAY_OF_MONTH), host.picked);

        show(host, ComTimePickerDialog.newInstance());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the hour and colon are compared, so a minute that ticks over between opening and
        // checking does not fail the test.
        assertTrue(host.picked, host.picked.startsWith(new GregorianCalendar().get(Calendar.HOUR_OF_DAY) + ":"));
    }

    @Test
    public void pickersRefuseAHostWithoutTheListener() {
        for (DialogFragment picker : new DialogFragment[]{ComDatePickerDialog.newInstance(), ComTimePickerDialog.newInstance()}) {
            try {
                // The test expects SettingActivity to implement neither listener, so showing a
                // picker over it must throw. fail() throws an AssertionError, which is not a
                // RuntimeException, so the catch below cannot swallow it.
                show(Robolectric.buildActivity(SettingActivity.class).setup().get(), picker);
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("must implement"));
            }
        }
    }

    @Test
    public void linksCoverAndResources() {
        // A bare number maps to the default push-list page, a value that is already a URL is
        // returned unchanged, and null gives null.
        assertEquals("https://m.shop.example/mypage/apppush/list", ComUtilManager.getNotificationDefaultUrl("1234"));
        assertEquals("https://a.b", ComUtilManager.getNotificationDefaultUrl("https://a.b"));
        assertNull(ComUtilManager.getNotificationDefaultUrl(null));
        assertEquals(R.drawable.bg_intro_blue_stop, ComUtilManager.getIntroCoverSplash().getSplashImage());
        assertEquals(R.drawable.tuto_01, ComUtilManager.getDrawableByResourceName(app, "tuto_01"));
        // An image name with no matching drawable gives 0 rather than an exception.
        assertEquals(0, ComUtilManager.getDrawableByResourceName(app, "no_such_image"));
    }

    @Test
    public void backPressCountsOnlyWithinThreeSeconds() {
        // Resetting the static timestamp to 0 makes the first press fall outside the window, so it
        // returns false and records the current time. The immediate second press then falls inside
        // the window and returns true.
        ReflectionHelpers.setStaticField(ComUtilManager.class, "backKeyPressedTime", 0L);
        assertFalse(ComUtilManager.isBackPressedInThreeSeconds());
        assertTrue(ComUtilManager.isBackPressedInThreeSeconds());
        // 3001 ms ago is just past the 3000 ms window, so this press counts as a first press
        // again.
        ReflectionHelpers.setStaticField(ComUtilManager.class, "backKeyPressedTime", System.currentTimeMillis() - 3001);
        assertFalse(ComUtilManager.isBackPressedInThreeSeconds());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void pixelsAndDpFollowDensity() {
        // xxhdpi has a density of 3, so 300 px / 3 = 100 dp.
        assertEquals(100, ComUtilManager.getPixelToDp(app, 300));
        // 10.3 dp × 3 = 30.9 px, and the expected 30 shows that the result is truncated, not
        // rounded.
        assertEquals(30, ComUtilManager.getDpToPixel(app, 10.3f));
    }

    @Test
    public void datesAreTodayAndLenient() throws Exception {
        // The expectation uses the default locale and the pattern yyyy-MM-dd, so getTime must
        // format the same way.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), ComUtilManager.getTime());
        // Parsing is lenient: month 13 rolls over into the first month of the following year
        // instead of failing.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2021-01-01"), ComUtilManager.stringToDate("2020-13-01"));
        // Slash-separated text does not match the dash pattern, so parsing fails and the helper
        // returns null.
        assertNull(ComUtilManager.stringToDate("13/01/2020"));
    }

    @Test
    public void bundleToMapKeepsStringsOnly() {
        Bundle bundle = new Bundle();
        bundle.putString("_sid", "SFMC");
        bundle.putInt("count", 3);

        Map<String, String> map = ComUtilManager.bundleToMap(bundle);
        assertEquals("SFMC", map.get("_sid"));
        assertTrue(map.containsKey("count"));
        // The int entry keeps its key but maps to null, so only String values carry over.
        assertNull(map.get("count"));
        // A null bundle gives an empty map, not null.
        assertTrue(ComUtilManager.bundleToMap(null).isEmpty());
    }

    @Test
    public void imagesAreFetchedAndCropped() throws Exception {
        // try-with-resources shuts the mock server down even if an assertion fails inside the
        // block.
        try (MockWebServer server = new MockWebServer()) {
            Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            Buffer png = new Buffer();
            // The 4×4 bitmap is encoded as PNG straight into the Okio buffer that becomes the
            // response body.
            red.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
            server.enqueue(new MockResponse().setBody(png));
            assertNotNull(ComUtilManager.decodeBitmapFromUrl(server.url("/a.png").toString()));
        }
        // Text that is not a URL yields null rather than an exception.
        assertNull(ComUtilManager.decodeBitmapFromUrl("not a url"));

        // A 2:1 source is cropped to a 200×200 square. The method returns true, writes a non-empty
        // file and recycles the source bitmap it was given.
        Bitmap wide = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        File out = new File(app.getCacheDir(), "crop.jpg");
        assertTrue(ComUtilManager.resizeAndCropImage(wide, out.getPath(), 200, 200));
        assertTrue(out.length() > 0);
        assertTrue(wide.isRecycled());
        // The target directory does not exist, so writing fails and the method reports false.
        assertFalse(ComUtilManager.resizeAndCropImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "/no/such/dir/x.jpg", 5, 5));
    }

    /** MediaStore's rows for the path look-ups: image 7 is on the device; a search by path gets no cursor. */
    public static class MediaRows extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Returning null rather than an empty cursor makes the helper under test handle a
            // missing cursor.
            if (args != null) {
                return null;
            }
            // The cursor takes the caller's projection, and the one value sits in its first
            // column, so only a one-column projection is served.
            MatrixCursor rows = new MatrixCursor(projection);
            // Only the last path segment is matched: image 7 yields one row, while any other id
            // yields an empty cursor, which the path look-up turns into null.
            if ("7".equals(uri.getLastPathSegment())) {
                rows.addRow(new Object[]{"/sdcard/DCIM/7.jpg"});
            }
            return rows;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pathsAndThumbnailsComeFromMediaStore() throws Exception {
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);

        assertEquals("/sdcard/DCIM/7.jpg", ComUtilManager.getRealPathFromURI(app, Uri.parse("content://media/external/images/media/7")));
        assertNull(ComUtilManager.getRealPathFromURI(app, Uri.parse("content://media/external/images/media/8")));
        assertNull(ComUtilManager.getThumbnail(app.getContentResolver(), "/sdcard/DCIM/none.jpg"));
    }

    @Test
    public void phoneNumberNeedsPhoneStatePermission() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
        // The number is set but READ_PHONE_STATE is not yet granted, so the helper returns null.
        assertNull(ComDeviceUtil.getDeviceMDN(app));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("01012345678", ComDeviceUtil.getDeviceMDN(app));
    }

    @Test
    public void deviceStateLanguageAndDisplay() {
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With only the network provider enabled, the test expects location service to be reported
        // off. Turning GPS on then makes it true.
        assertFalse(ComDeviceUtil.isLocationService(app));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(ComDeviceUtil.isLocationService(app));

        // Under the default qualifiers the code is "2". Korean gives "0" and Traditional Chinese
        // (Taiwan) gives "1".
        assertEquals("2", ComDeviceUtil.getDeviceLang(app));
        RuntimeEnvironment.setQualifiers("ko");
        assertEquals("0", ComDeviceUtil.getDeviceLang(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals("1", ComDeviceUtil.getDeviceLang(RuntimeEnvironment.getApplication()));

        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        // The screen is 640 dp wide by 360 dp high in landscape, yet the expected pair lists 360
        // first.
        assertArrayEquals(new int[]{360, 640}, ComDeviceUtil.getDeviceDisplaySize(RuntimeEnvironment.getApplication()));
        // The test expects Play services to be reported unavailable in this environment.
        assertFalse(ComDeviceUtil.checkPlayServices(app));
    }

    @Test
    public void vibrationKeyboardAndToken() {
        ComDeviceUtil.vibrate(app, 300);
        // vibrate(ms) produces the pattern {0, 300}: no delay, then 300 ms on.
        assertArrayEquals(new long[]{0, 300}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A focused view is set so the keyboard helpers have a view to show and hide input for.
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.pushSwitch));
        InputMethodManager keyboard = screen.getSystemService(InputMethodManager.class);
        ComDeviceUtil.showKeyboard(screen);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        ComDeviceUtil.hideKeyboard(screen);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Android creates the manifest's FirebaseInitProvider with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanledor.discoveryexpedition.firebaseinitprovider");
        // The app id is the one the init provider read from the app's Firebase options.
        assertEquals("1:000000000000:android:0000000000000000", FirebaseApp.getInstance().getOptions().getApplicationId());
        // The test expects no device token to be available here.
        assertNull(ComDeviceUtil.getDeviceToken());
    }

    @Test
    public void webViewEventLogsItself() {
        WebViewEvent event = new WebViewEvent(WebViewEvent.Type.TYPE_OPENURL, WebViewEvent.Key.KEY_URL, "https://a.b");
        String text = event.toString();
        // toString prints the type and the key-to-value data map.
        assertEquals("WebViewEvent{type=TYPE_OPENURL, data={KEY_URL=https://a.b}}", text);
        // The first log entry under the "WebView" tag ends with the same text as toString.
        assertTrue(ShadowLog.getLogsForTag("WebView").get(0).msg.endsWith(text));
    }

    /**
     * Shows a picker and makes it available right away: executePendingTransactions runs the commit
     * synchronously, and idle() follows so the dialog exists before the test reads it.
     */
    private static void show(FragmentActivity host, DialogFragment picker) {
        picker.show(host.getSupportFragmentManager(), "picker");
        host.getSupportFragmentManager().executePendingTransactions();
        idle();
    }
}
