/*
 * Base for the scanner tests. Each test starts MainActivity under Robolectric with a MockWebServer
 * listening. Helpers open the scanner through the web page's bridge, queue a reply, type a barcode
 * and press, then wait for the scanner's text view to show. Further helpers check the recorded
 * request and the sound played.
 */
package com.mineza.tms.app.mobile.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts the app as Android does, against a server of the test's own on the address setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final MockWebServer server = new MockWebServer();
    MainActivity main;
    ActivityController<CameraPreviewActivity> scannerController;

    @Before
    public void startApp() throws IOException {
        server.start(8080);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** The web page's bridge call, with the camera permission granted. */
    CameraPreviewActivity open(String scanType, String terminalCode) {
        // With the permission granted first, openScanner starts the scanner at once instead of
        // asking, so the next started activity is the scanner's intent.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebView webView = main.findViewById(R.id.webview);
        ((MainActivity) shadowOf(webView).getJavascriptInterface("Android")).openScanner("token-kim", scanType, terminalCode);
        // openScanner uses runOnUiThread, which runs at once on the main thread the test runs on,
        // so the intent is already recorded here.
        scannerController = Robolectric.buildActivity(CameraPreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return scannerController.get();
    }

    /** Types the barcode, presses, and waits for the reply to show on the scanner. */
    RecordedRequest send(CameraPreviewActivity scanner, String barcode, MockResponse reply, Runnable press)
            throws InterruptedException {
        server.enqueue(reply);
        scanner.editText.setText(barcode);
        press.run();
        // Waits at most 5 seconds and gives null if no request came, for example when the press
        // sends nothing.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // Replies come back through Retrofit's main-looper executor, so the looper must be run for
        // them to show.
        awaitShown(scanner);
        return request;
    }

    static void awaitShown(CameraPreviewActivity scanner) throws InterruptedException {
        // Polls up to 500 times every 10 ms, about 5 seconds, and idles the main looper each time
        // so posted replies run. It returns at once if the text view is already visible, and it
        // never fails on its own.
        for (int i = 0; i < 500 && scanner.textView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A 200 reply shaped like BarcodeInfoDto; only orderType and scanningDriver vary, and the
     * tests expect the area, post, agency, driver, route and status values below.
     */
    static MockResponse order(String orderType, boolean scanningDriver) {
        return new MockResponse().setBody("{\"tmsOrderId\":\"O-1\",\"orderType\":\"" + orderType + "\","
                + "\"shipTo\":{\"area3\":\"역삼동\"},\"shipFrom\":{\"area3\":\"성수동\"},"
                + "\"logisAgencyName\":\"강남대리점\",\"logisPostName\":\"강남우체국\",\"logisDriverName\":\"김기사\","
                + "\"routeOrd\":12,\"scanningDriver\":" + scanningDriver + ",\"status2Text\":\"배송출발\"}");
    }

    /**
     * Every job call must be a PUT with the token given by open in X-AUTH-TOKEN, and with exactly
     * these form fields as its body, for example barcode=BC1&terminalCode=T01.
     */
    static void assertSent(RecordedRequest request, String path, String fields) {
        assertEquals("PUT " + path, request.getMethod() + " " + request.getPath());
        assertEquals("token-kim", request.getHeader("X-AUTH-TOKEN"));
        assertEquals(fields, request.getBody().readUtf8());
    }

    static boolean played(CameraPreviewActivity scanner, int sound) {
        // Reads the scanner's private soundPool field by reflection and asks Robolectric's shadow
        // whether that raw resource was played.
        return shadowOf((SoundPool) ReflectionHelpers.getField(scanner, "soundPool")).wasResourcePlayed(sound);
    }
}
