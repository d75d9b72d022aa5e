package com.lanledor.discoveryexpedition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanledor.discoveryexpedition.activity.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void homeLoadsMainUrl() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView webView = activity.findViewById(R.id.webView);
        assertEquals(BuildConfig.MAIN_URL + "?appFirstInstallYn=Y", shadowOf(webView).getLastLoadedUrl());
    }
}
