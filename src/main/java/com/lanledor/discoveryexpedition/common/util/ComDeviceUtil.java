/*
 * Static helpers that query and drive the device through a Context: phone number, GPS state, a
 * language code, Play services availability, screen size, vibration, the soft keyboard and the
 * Firebase token. Public methods keep no state and read what they need at call time. getDeviceMDN
 * checks the READ_PHONE_STATE grant first and returns null when it is missing.
 */
package com.lanledor.discoveryexpedition.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

/**
 * <pre>
 * ComDeviceUtil
 * </pre>
 */
public class ComDeviceUtil {

    private static final String TAG = ComDeviceUtil.class.getSimpleName();

    private String GetDevicesUDID(final Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        return "";
    }

    private String GetDevicesUUID(final Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return "";
    }

    /**
     * MDN (Mobile Device/Directory Number) 추출
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceMDN(final Context context) {
        // Without READ_PHONE_STATE the result is null rather than an exception. A
        // SecurityException from the telephony call also gives null. A granted call can still
        // return null when the number is unavailable.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            return mTelephonyManager.getLine1Number();
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 위치정보 사용여부 확인
     */
    public static boolean isLocationService(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. A device with network location on but GPS off reports
        // false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Device 설정 언어 구분값 얻기
     */
    public static String getDeviceLang(final Context context) {
        // Only the language part of the locale is compared, so "ko" gives "0" and any Chinese
        // locale ("zh", whatever its region) gives "1". Everything else gives "2"; for example,
        // en_US gives "2".
        String lang = context.getResources().getConfiguration().locale.getLanguage();

        if (Locale.KOREA.getLanguage().equals(lang)) {
            return "0";
        } else if (Locale.CHINA.getLanguage().equals(lang)) {
            return "1";
        }

        return "2";
    }

    /**
     * 앱구동 가능여부 체크
     *
     * @return True: 사용가능, False 사용불가
     */
    public static boolean checkPlayServices(final Context context) {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        int result = googleAPI.isGooglePlayServicesAvailable(context);

        // Any status other than SUCCESS gives false, including states the user could resolve, such
        // as an update being required.
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }

        return true;
    }

    /**
     * Device Display Width, Height
     *
     * @return Width, Height
     */
    public static int[] getDeviceDisplaySize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        int[] displaySize = new int[2];
        // Returns {shorter side, longer side} whatever the rotation. For example, a landscape
        // 1920x1080 display gives {1080, 1920}.
        if (dm.widthPixels > dm.heightPixels) {
            displaySize[0] = dm.heightPixels;
            displaySize[1] = dm.widthPixels;
        } else {
            displaySize[0] = dm.widthPixels;
            displaySize[1] = dm.heightPixels;
        }

        return displaySize;
    }

    /**
     * Device 진동 제어
     *
     * @param duration 진동 수행시간
     */
    public static void vibrate(final Context context, final long duration) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern is {delay, on}: vibration starts at once and lasts duration ms. The -1 means
        // the pattern does not repeat.
        long[] pattern = { 0, duration };
        v.vibrate(pattern, -1);
    }

    /**
     * Focus 설정된 EditText에 Keyboard 보이도록 처리
     */
    public static void showKeyboard(final Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard targets whichever view holds focus, so call this after the EditText has
        // been focused.
        inputMethodManager.showSoftInput(activity.getCurrentFocus(), 0);
    }

    /**
     * Focus 설정된 EditText에 Keyboard 숨김처리
     */
    public static void hideKeyboard(final Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requires a focused view. If getCurrentFocus() returns null, this throws a
        // NullPointerException.
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static String getDeviceToken() {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        // Uses the default Firebase instance, so Firebase must be initialised before this is
        // called.
        return instanceId.getToken();
    }
}
