/*
 * HTTPS tests for ConnectServer and EncryptionInterceptor against a MockWebServer on port 443 that
 * uses a freshly made certificate. A listener puts each ComResponse, or each failure code as an
 * Integer, into a queue. Tests poll that queue with timeouts because replies come after request
 * returns. A SettingActivity's fragment manager hosts LoadingDialog, and idling the main looper
 * applies its add and remove so tests can see it come and go.
 */
package com.lanledor.discoveryexpedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.lanledor.discoveryexpedition.activity.setting.SettingActivity;
import com.lanledor.discoveryexpedition.common.network.retrofit.ConnectServer;
import com.lanledor.discoveryexpedition.common.network.retrofit.interceptor.EncryptionInterceptor;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request.ComRequest;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request.TestRequest;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request.TestRequest2;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.response.ComResponse;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.response.TestResponse;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.response.TestResponse2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Jobs 19-20: the app's own server calls. ComAppConstant.SERVER_BASE_URL (https://m.sample.com)
 * resolves to this machine through the test hosts file, where a MockWebServer answers over HTTPS
 * with a certificate that the JVM is told to trust.
 */
public class ServerTest extends AppTest {
    /**
     * JUnit builds a new test instance per test, so every test gets its own server and queue.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds ComResponse objects from onServerResponse and Integer codes from onServerFailure, in
     * arrival order.
     */
    private final LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    private FragmentManager fragments;

    private final ConnectServer.OnServerConnect listener = new ConnectServer.OnServerConnect() {
        public void onServerResponse(ComResponse response) {
            heard.add(response);
        }

        public void onServerFailure(int responseCode, ComRequest comRequest) {
            heard.add(responseCode);
        }
    };

    @Before
    public void startServer() throws Exception {
        // The subject alternative name matches the base URL's host, so hostname verification
        // passes.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("m.sample.com").build();
        // A PKCS12 store holding only this certificate is written to a temp file, and the JVM
        // trust-store properties point at that file.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("m.sample.com", certificate.certificate());
        File store = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // false serves TLS directly instead of acting as a tunnel proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        // Port 443 because the HTTPS base URL gives no port.
        server.start(443);
        // SettingActivity serves only as a host for LoadingDialog's fragment manager.
        fragments = Robolectric.buildActivity(SettingActivity.class).setup().get().getSupportFragmentManager();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void requestIsPostedAsJsonAndReplyParsedWhileLoadingDialogShows() throws Exception {
        // Holding the headers back for one second leaves time to see the loading dialog before the
        // reply arrives.
        server.enqueue(new MockResponse().setHeadersDelay(1000, TimeUnit.MILLISECONDS)
                .setBody("{\"resultCode\":\"200\",\"resultMsg\":\"ok\",\"revisionVersion\":\"3\",\"mdn\":\"01012345678\"}"));

        ConnectServer.request(app, new TestRequest("01012345678"), listener, fragments);
        idle();
        assertNotNull(fragments.findFragmentByTag("LoadingDialog"));

        TestResponse response = (TestResponse) heard.poll(10, TimeUnit.SECONDS);
        assertEquals("3", response.revisionVersion);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/itpouch/checkAccessTermRevision.do", request.getPath());
        // TestRequest posts to checkAccessTermRevision.do with a body holding only the mdn field
        // as JSON.
        assertEquals("{\"mdn\":\"01012345678\"}", request.getBody().readUtf8());
        idle();
        assertNull(fragments.findFragmentByTag("LoadingDialog"));
    }

    @Test
    public void loadingDialogStaysUntilLastOfOverlappingRepliesAndErrorsPassTheirCode() throws Exception {
        // A body containing "1" gets a 500 after 200 ms. Any other body gets a 200 reply after 2.5
        // seconds.
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return request.getBody().readUtf8().contains("\"1\"")
                        ? new MockResponse().setResponseCode(500).setHeadersDelay(200, TimeUnit.MILLISECONDS)
                        : new MockResponse().setBody("{\"resultCode\":\"200\"}").setHeadersDelay(2500, TimeUnit.MILLISECONDS);
            }
        });

        // Two requests fail quickly: the first shows the dialog, the second passes false and does
        // not. The third succeeds slowly and also shows the dialog.
        ConnectServer.request(app, new TestRequest("1"), listener, fragments);
        ConnectServer.request(app, new TestRequest("1"), listener, fragments, false);
        ConnectServer.request(app, new TestRequest2("2"), listener, fragments);
        idle();

        assertEquals(500, heard.poll(10, TimeUnit.SECONDS));
        assertEquals(500, heard.poll(10, TimeUnit.SECONDS));
        idle();
        // The dialog is still up after both 500 failures, so it is removed only when the last
        // reply with a dialog arrives.
        assertNotNull(fragments.findFragmentByTag("LoadingDialog"));
        assertTrue(heard.poll(10, TimeUnit.SECONDS) instanceof TestResponse2);
        idle();
        assertNull(fragments.findFragmentByTag("LoadingDialog"));
    }

    @Test
    public void noReplyOrStoppedRequestFailsWithZero() throws Exception {
        // The server drops the connection at once, and the listener gets failure code 0.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        ConnectServer.request(app, new TestRequest("1"), listener, fragments, false);
        assertEquals(0, heard.poll(10, TimeUnit.SECONDS));

        server.enqueue(new MockResponse().setHeadersDelay(5, TimeUnit.SECONDS));
        ConnectServer.request(app, new TestRequest2("2"), listener, fragments, false);
        // stopRequest cancels the five-second request, which also fails with code 0, well within
        // the three-second poll.
        ConnectServer.stopRequest();
        assertEquals(0, heard.poll(3, TimeUnit.SECONDS));
        idle();
    }

    @Test
    public void otherRequestTypeCallsNothing() throws Exception {
        // A plain ComRequest sends nothing and calls back nothing within 300 ms.
        ConnectServer.request(app, new ComRequest(), listener, fragments, false);

        assertNull(heard.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void encryptionInterceptorSendsBodyAsUtf8JsonWithMatchingLength() throws Exception {
        // The interceptor is tested alone on a plain client, apart from ConnectServer.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new EncryptionInterceptor()).build();
        server.enqueue(new MockResponse());
        // 14 characters but 20 UTF-8 bytes, since each Hangul syllable takes 3 bytes.
        // Content-Length must count the bytes.
        String body = "{\"name\":\"홍길동\"}";

        // Sent as text/plain, the body arrives as application/json; charset=utf-8 with the same
        // text.
        client.newCall(new Request.Builder().url("https://m.sample.com/save")
                .post(RequestBody.create(body, MediaType.parse("text/plain"))).build()).execute().close();

        RecordedRequest request = server.takeRequest();
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals(String.valueOf(body.getBytes(StandardCharsets.UTF_8).length), request.getHeader("Content-Length"));
        assertEquals(body, request.getBody().readUtf8());

        // A GET with no body passes through the interceptor, and the 204 status reaches the
        // caller.
        server.enqueue(new MockResponse().setResponseCode(204));
        assertEquals(204, client.newCall(new Request.Builder().url("https://m.sample.com/list").build()).execute().code());
    }
}
