/*
 * Base class for the app's Robolectric tests. Before each test it resets ComPreference's
 * singleton, and its helpers build HomeActivity, call the page bridge by reflection, decode the
 * page callback, answer permission prompts and poll for background writes. Helpers drain the main
 * looper after acting, so results are visible when they return.
 */
package com.lanledor.discoveryexpedition;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.lanledor.discoveryexpedition.activity.home.HomeActivity;
import com.lanledor.discoveryexpedition.common.util.ComPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test runs the app as Android would: a new Application from the manifest, then the screens
 * it opens. The app's own singletons keep the first test's context, so they start empty here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context app;

    @Before
    public void newDevice() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // The field is found by name through reflection, so renaming sInstance in ComPreference
        // breaks every subclass test here.
        ReflectionHelpers.setStaticField(ComPreference.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs every task already due on the main looper, but not tasks delayed past the current fake
     * time.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ActivityController<HomeActivity> home(Intent intent) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle();
        return controller;
    }

    protected static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** The page's window.FNFApp.postMessage. */
    protected static void post(HomeActivity activity, String json) throws Exception {
        // Returns the object registered under FNFApp, or null if there is none. setAccessible lets
        // invoke reach postMessage even when the bridge class itself is not public.
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("FNFApp");
        java.lang.reflect.Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, json);
        idle();
    }

    /** What the page last heard through webViewCallback('...'). */
    protected static JSONObject callback(HomeActivity activity) throws Exception {
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:webViewCallback('"));
        // Cuts from the first brace to the last, so javascript:webViewCallback('{"code":"200"}')
        // yields {"code":"200"}; a URL that does not start that way fails the assertion first.
        return new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1));
    }

    /** Answers the screen's open permission request as the system does; returns what it asked. */
    protected static List<String> answerPermissions(Activity activity, int grant) {
        // Null when the activity requested nothing, which then fails below at
        // request.requestedPermissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant);
        // Posting the result under the framework's requestPermissions key makes the activity's
        // permission callback fire as it would on a device, with every permission given the same
        // answer.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
        return Arrays.asList(request.requestedPermissions);
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** ComPreference commits on a thread of its own. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, then asserts once more, so a
        // condition that is still false fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
