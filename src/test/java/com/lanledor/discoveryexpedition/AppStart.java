/*
 * Drives the launcher flow in Robolectric. start resolves an intent's component to an activity
 * class, builds it through setup and drains the main looper, and snapshot draws the decor view
 * into a bitmap saved as a PNG. The test runs home first, then advances the clock three seconds
 * and opens whatever activity home started, if any.
 */
package com.lanledor.discoveryexpedition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host: the Application from the manifest, then the launcher activity;
 * the splash runs on to the onboarding screen. Writes a PNG of each screen to target/ and prints
 * the URL that the WebView loaded. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Makes Process.myPid report this JVM's real process id instead of Robolectric's default.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity home = start(launch);
        WebView webView = home.findViewById(R.id.webView);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        snapshot(home, "target/start-1-HomeActivity.png");

        // Advancing the main looper clock by three seconds runs tasks delayed up to that long; a
        // longer delay leaves next null, and only one PNG is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next != null) {
            Activity onboarding = start(next);
            snapshot(onboarding, "target/start-2-" + onboarding.getClass().getSimpleName() + ".png");
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getSimpleName());
        return activity;
    }

    private static void snapshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view needs a non-zero size from layout, or createBitmap throws
        // IllegalArgumentException; NATIVE graphics mode lets draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
