/*
 * Tests how HomeActivity's WebView handles navigation: which URLs it loads itself and which it
 * hands to other apps, the install prompt for a missing app, popup windows from window.open,
 * JavaScript alert and confirm dialogs, and the file chooser. The clients under test are taken
 * from the WebView's shadow after openHome builds a fresh home screen, and the tests then call the
 * client callbacks directly as the WebView would. FileChooserParamsProvider supplies
 * FileChooserParams.parseResult for the chooser test.
 */
package com.lanledor.discoveryexpedition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanledor.discoveryexpedition.activity.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Jobs 11-12: links, pop-up windows, the page's dialogs and the file chooser. */
public class WebNavigationTest extends AppTest {
    private HomeActivity home;
    private WebView webView;

    @Before
    public void openHome() {
        // Each test gets a new HomeActivity and WebView, so intents, dialogs and popups from one
        // test do not carry over.
        home = home(new Intent()).get();
        webView = webView(home);
    }

    @Test
    public void webLinksStayAndOtherSchemesOpenTheirApp() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false means the WebView loads the URL itself. Both https and javascript: links
        // stay in the page.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://m.shop.example/item")));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("javascript:void(0)")));

        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:0212345678")));
        // For tel: the client returns true and starts an activity whose data is the unchanged URL.
        assertEquals("tel:0212345678", shadowOf(home).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent://pay?x=1#Intent;scheme=kbpay;package=com.kb.pay;end")));
        Intent payApp = shadowOf(home).getNextStartedActivity();
        // The scheme named in the intent fragment replaces "intent", so the host and query carry
        // over under the target app's scheme, and the started intent is marked browsable.
        assertEquals("kbpay://pay?x=1", payApp.getDataString());
        assertTrue(payApp.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void schemeWithoutAppOffersItsStorePage() {
        // With activity checking on, starting an intent that nothing resolves throws, which is
        // what leads the client to show the install dialog.
        shadowOf(home.getApplication()).checkActivities(true);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent://pay#Intent;scheme=kbpay;package=com.kb.pay;end")));

        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("앱이 설치되어 있지 않습니다.\n설치하시겠습니까?", shadowOf(install).getMessage().toString());
        // Checking is turned off before the click so the store intent is recorded instead of
        // failing the same way.
        shadowOf(home.getApplication()).checkActivities(false);
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The store page is opened by the package= value from the intent URL.
        assertEquals("market://details?id=com.kb.pay", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void windowOpenShowsPopupThatGoesBackAndCloses() {
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The transport travels inside a Message aimed at the main looper, as the WebView passes
        // it to onCreateWindow. The client places its new WebView in the transport.
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, resultMsg));

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        WebView popupView = popup.findViewById(R.id.cur_page_web_view);
        // The popup's own WebView is the one handed back through the transport.
        assertSame(popupView, transport.getWebView());
        assertTrue(popupView.getSettings().getUserAgentString().endsWith(" Discovery-Expedition (Android-App) Ver.1.0.33"));

        popup.findViewById(R.id.btn_close).performClick();
        assertFalse(popup.isShowing());
        // The close button both dismisses the dialog and destroys its WebView.
        assertTrue(shadowOf(popupView).wasDestroyCalled());

        // Message.obtain(resultMsg) makes a fresh message with the same target and transport for
        // the second window.
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, Message.obtain(resultMsg));
        Dialog second = ShadowDialog.getLatestDialog();
        WebView secondView = second.findViewById(R.id.cur_page_web_view);
        shadowOf(secondView).setCanGoBack(true);
        assertTrue(second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(secondView).getGoBackInvocations());
        // With history available, Back goes back once inside the popup and the dialog stays open.
        assertTrue(second.isShowing());
    }

    @Test
    public void alertAndConfirmAnswerThePage() {
        // A one-element array lets the result lambda record the outcome.
        boolean[] confirmed = new boolean[1];
        JsResult alert = new JsResult(result -> confirmed[0] = result.getResult());
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "저장되었습니다", alert);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("저장되었습니다", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button confirms the JsResult, and the receiver sees true.
        assertTrue(confirmed[0]);

        JsResult confirm = new JsResult(result -> { });
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "", "삭제할까요?", confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button on a confirm cancels the result instead of confirming it.
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    @Config(shadows = FileChooserParamsProvider.class)
    public void fileChooserHandsBackPickOrPhoto() {
        Uri[][] received = new Uri[1][];
        // The params are passed as null, so the client must build its chooser without reading
        // them.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> received[0] = (Uri[]) value, null);

        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("com.lanledor.discoveryexpedition.fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // A result carrying a data Uri hands that Uri back to the page.
        assertArrayEquals(new Uri[]{picked}, received[0]);

        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, null);
        // An OK result with no data falls back to the camera's output Uri.
        assertArrayEquals(new Uri[]{(Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, received[0]);

        shadowOf(home).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled pick hands the page an empty array, not null.
        assertEquals(0, received[0].length);
    }

    /** The WebView provider's part of FileChooserParams.parseResult, which Robolectric lacks. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class FileChooserParamsProvider {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Returns a one-element array only for an OK result that carries a data Uri, and null
            // otherwise. The camera fallback and the empty array above therefore come from the
            // app's own handling of null.
            return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[]{data.getData()};
        }
    }

    /**
     * A main-frame GET with a user gesture and no headers, carrying only the URL under test.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
