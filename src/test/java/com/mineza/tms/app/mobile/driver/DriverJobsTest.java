/*
 * Drives each scanner job end to end against the mock server. It covers the bridge and permission
 * path, lookup, delivery and pick-up start, taking a parcel over, trunk load, terminal in and
 * final in. It also covers error replies, a dead server, the scan list with closing, and the
 * remaining API calls. A test opens the scanner with a scan type, queues a reply and presses a
 * button or volume key. It then checks the request, the text and its colour, the toast and the
 * sound.
 */
package com.mineza.tms.app.mobile.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

public class DriverJobsTest extends AppTest {

    @Test
    public void startLoadsTheServerPageWhoseBridgeOpensTheScannerOnceCameraIsAskedFor() {
        WebView webView = main.findViewById(R.id.webview);
        // The page address is the server address, where AppTest's server listens.
        assertEquals("http://localhost:8080/", shadowOf(webView).getLastLoadedUrl());

        ((MainActivity) shadowOf(webView).getJavascriptInterface("Android")).openScanner("token-kim", "TerminalIn", "T01");
        // Without the permission, openScanner asks for it instead of starting the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the request as a started activity; taking it off here lets the next
        // line show that no scanner started yet.
        shadowOf(main).getNextStartedActivity(); // the permission dialog
        assertNull(shadowOf(main).getNextStartedActivity());
        // Even a denial starts the scanner, since only the request code is checked; 1 is
        // CAMERA_REQUEST.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("TerminalIn", intent.getStringExtra("scanType"));
        assertEquals("T01", intent.getStringExtra("terminalCode"));
    }

    @Test
    public void barcodeInfoShowsTheParcelAndWarnsWhenItIsNotThisDrivers() throws Exception {
        CameraPreviewActivity scanner = open(null, null);
        // With no scan type, the preview button does a lookup through getBarcodeInfo. Success
        // shows the route and a four-line summary in white with the info sound.
        assertSent(send(scanner, "BC1", order("DELIVERY", true), scanner.btnPreview::performClick),
                "/api/driver/getBarcodeInfo", "barcode=BC1");
        assertEquals("12", scanner.textRoute.getText().toString());
        // The lines are status2Text, shipTo.area3, logisAgencyName and logisDriverName from the
        // reply.
        assertEquals("배송출발\n역삼동\n강남대리점\n김기사", scanner.textView.getText().toString());
        assertEquals(Color.WHITE, scanner.textView.getCurrentTextColor());
        assertTrue(played(scanner, R.raw.info_success));

        // Volume up does the same lookup; scanningDriver false turns the text red and plays the
        // you sound.
        send(scanner, "BC1", order("DELIVERY", false), () -> scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertEquals(Color.RED, scanner.textView.getCurrentTextColor());
        assertTrue(played(scanner, R.raw.you));
    }

    @Test
    public void deliveryStartCountsAndListsTheParcelAndAPickUpOrderStartsThePickUp() throws Exception {
        CameraPreviewActivity scanner = open(null, null);
        // With no scan type, the main button sends to /api/driver/barcode.
        assertSent(send(scanner, "BC1", order("DELIVERY", true), scanner.btnPickUp::performClick),
                "/api/driver/barcode", "barcode=BC1");
        assertTrue(played(scanner, R.raw.pickuped));
        assertEquals("BC1 [배송출발] 되었습니다", ShadowToast.getTextOfLatestToast());
        // The top text counts handled parcels, and a delivery's list entry pairs the barcode with
        // the ship-to area.
        assertEquals("운송장스캔(1)", scanner.textTop.getText().toString());
        assertEquals("BC1[역삼동]", scanner.scanResults.get(0).get("resultText"));
        assertEquals("활성 모드: 배송출발", scanner.textActiveScanMode.getText().toString());

        // A PICK_UP order plays the pick-up sound, and its entry uses the ship-from area, here
        // BC2[성수동].
        send(scanner, "BC2", order("PICK_UP", true), () -> scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        assertTrue(played(scanner, R.raw.pickup_start));
        assertEquals("BC2 [픽업출발] 되었습니다", ShadowToast.getTextOfLatestToast());
        assertEquals("BC2[성수동]", scanner.scanResults.get(1).get("resultText"));
    }

    @Test
    public void getAssignWithoutBarcodeTogglesItsModeAndWithOneTakesTheParcelOver() throws Exception {
        CameraPreviewActivity scanner = open(null, null);
        // With the barcode field empty, the get-assign button only toggles its mode; the request
        // count of 0 shows nothing was sent.
        scanner.btnGetAssign.performClick();
        assertEquals("활성 모드: 배차 가져오기", scanner.textActiveScanMode.getText().toString());
        scanner.btnGetAssign.performClick();
        assertEquals("활성 모드: 없음", scanner.textActiveScanMode.getText().toString());
        assertEquals(0, server.getRequestCount());

        // With a barcode it calls changeDriver and shows the parcel as a lookup does, and
        // afterwards the mode reads as on.
        assertSent(send(scanner, "BC1", order("DELIVERY", true), scanner.btnGetAssign::performClick),
                "/api/driver/changeDriver", "barcode=BC1");
        assertEquals("배송출발\n역삼동\n강남대리점\n김기사", scanner.textView.getText().toString());
        assertEquals("활성 모드: 배차 가져오기", scanner.textActiveScanMode.getText().toString());
    }

    @Test
    public void trunkLoadRunsFromTheButtonAndFromVolumeDown() throws Exception {
        CameraPreviewActivity scanner = open("TrunkLoad", null);
        assertSent(send(scanner, "BC1", order("DELIVERY", true), scanner.btnPickUp::performClick),
                "/api/driver/dpTrunkLoad", "barcode=BC1");
        // In trunk-load mode the second line and the list entry use the post name rather than the
        // ship-to area.
        assertEquals("배송출발\n강남우체국\n강남대리점\n김기사", scanner.textView.getText().toString());
        assertEquals("POST상차(1)", scanner.textTop.getText().toString());
        assertEquals("BC1[강남우체국]", scanner.scanResults.get(0).get("resultText"));
        assertTrue(played(scanner, R.raw.trunk_load));

        // Volume down runs the same trunk load as the button.
        assertSent(send(scanner, "BC2", order("DELIVERY", true), () -> scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null)),
                "/api/driver/dpTrunkLoad", "barcode=BC2");
    }

    @Test
    public void terminalInSendsTheTerminalCode() throws Exception {
        CameraPreviewActivity scanner = open("TerminalIn", "T01");
        // The terminal code from the intent goes into the body and replaces the area in the list
        // entry.
        assertSent(send(scanner, "BC1", order("DELIVERY", true), scanner.btnPickUp::performClick),
                "/api/driver/terminalIn", "barcode=BC1&terminalCode=T01");
        assertEquals("센터입고 입고(1)", scanner.textTop.getText().toString());
        assertEquals("BC1[T01]", scanner.scanResults.get(0).get("resultText"));
        assertTrue(played(scanner, R.raw.terminal_in));
    }

    @Test
    public void terminalFinalInSendsTheBarcode() throws Exception {
        CameraPreviewActivity scanner = open("TerminalFinalIn", "T01");
        // Final in sends only the barcode, although a terminal code was given.
        assertSent(send(scanner, "BC1", order("DELIVERY", true), scanner.btnPickUp::performClick),
                "/api/driver/terminalFinalIn", "barcode=BC1");
        assertEquals("센터출고(1)", scanner.textTop.getText().toString());
        assertEquals("BC1 [센터출고] 되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorReplyOrNoServerShowsTheMessageInRedWithTheFailSound() throws Exception {
        CameraPreviewActivity scanner = open("TerminalIn", "T01");
        // A 404 in the server's error shape; only its message field ends up on screen.
        send(scanner, "BC9", new MockResponse().setResponseCode(404).setBody("{\"timestamp\":\"2026-12-18T01:00:00.000+00:00\","
                + "\"status\":404,\"error\":\"Not Found\",\"message\":\"운송장이 없습니다: BC9\",\"path\":\"/api/driver/terminalIn\"}"),
                scanner.btnPickUp::performClick);
        assertEquals("운송장이 없습니다: BC9", scanner.textView.getText().toString());
        assertEquals(Color.RED, scanner.textView.getCurrentTextColor());
        // Each job passes its own fail sound, and a failed job adds nothing to the list.
        assertTrue(played(scanner, R.raw.terminal_in_fail));
        assertTrue(scanner.scanResults.isEmpty());

        // With the server down, the call gets no answer, and the exception text, here a
        // ConnectException, shows in red.
        server.shutdown();
        scanner.btnPickUp.performClick();
        awaitShown(scanner);
        assertTrue(scanner.textView.getText().toString().contains("ConnectException"));
        assertEquals(Color.RED, scanner.textView.getCurrentTextColor());
    }

    @Test
    public void theScanListShowsHandledBarcodesAndClosingTheScannerReloadsThePage() throws Exception {
        CameraPreviewActivity scanner = open(null, null);
        send(scanner, "BC1", order("DELIVERY", true), scanner.btnPickUp::performClick);
        // Tapping the count swaps the preview for the list.
        scanner.textTop.performClick();
        assertEquals(View.VISIBLE, scanner.listViewResult.getVisibility());
        assertEquals(View.INVISIBLE, scanner.findViewById(R.id.frm_preview).getVisibility());
        Map<?, ?> row = (Map<?, ?>) scanner.listViewResult.getAdapter().getItem(0);
        assertEquals("BC1[역삼동]", row.get("resultText"));
        // Each row's resultType holds a timestamp of the form yyyy-MM-dd HH:mm:ss.
        assertTrue(row.get("resultType").toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        View close = scanner.findViewById(R.id.btn_barcode_close);
        // The first close only leaves the list; the second finishes the scanner.
        close.performClick();
        assertEquals(View.INVISIBLE, scanner.listViewResult.getVisibility());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.frm_preview).getVisibility());
        assertFalse(scanner.isFinishing());
        close.performClick();
        assertTrue(scanner.isFinishing());
        // The lifecycle runs through destroy before exactly one page reload is expected.
        scannerController.pause().stop().destroy();
        assertEquals(1, shadowOf((WebView) main.findViewById(R.id.webview)).getReloadInvocations());
    }

    @Test
    public void theOtherCallsReachTheServerWithTheirPathsFieldsAndToken() throws Exception {
        // These calls run synchronously with execute, so no looper idling is needed.
        server.enqueue(new MockResponse().setBody("1.0.3"));
        assertEquals("1.0.3", main.apiService.version().execute().body());
        // The version file is fetched with GET, unlike the PUT job calls.
        assertEquals("GET /download/android/version.txt", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));

        server.enqueue(new MockResponse().setBody("kept"));
        assertEquals("kept", main.apiService.tracker("token-kim", "dev-1", "37.5", "127.0", "UA").execute().body());
        // Tracker sends its four fields as one form body in this order.
        assertSent(server.takeRequest(), "/api/driver/tracker", "deviceId=dev-1&latitude=37.5&longitude=127.0&userAgent=UA");

        server.enqueue(new MockResponse().setBody("kept"));
        main.apiService.registerFcmToken("token-kim", "fcm-1").execute();
        assertSent(server.takeRequest(), "/api/driver/registerFcmToken", "token=fcm-1");
    }
}
