/*
 * Checks how the scan type shapes the scanner screen: the main button's label, and whether the
 * get-assign button and the mode display show. It also checks that a lookup with no barcode
 * vibrates for 500 ms, shows a toast and sends nothing.
 */
package com.mineza.tms.app.mobile.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScannerScreenTest extends AppTest {

    @Test
    public void scanTypeSetsTheScreenAndLookupWithoutBarcodeVibrates() {
        String[][] modes = {{null, "배송출발"}, {"TrunkLoad", "POST상차"}, {"TerminalIn", "센터입고"}, {"TerminalFinalIn", "센터출고"}};
        for (String[] mode : modes) {
            CameraPreviewActivity scanner = open(mode[0], "T01");
            assertEquals(mode[1], scanner.btnPickUp.getText().toString());
            // Only the default mode, with no scan type, shows these widgets; any other type leaves
            // them INVISIBLE rather than GONE.
            int modeWidgets = mode[0] == null ? View.VISIBLE : View.INVISIBLE;
            assertEquals(modeWidgets, scanner.btnGetAssign.getVisibility());
            assertEquals(modeWidgets, scanner.activeModeLayout.getVisibility());
            assertEquals(modeWidgets, scanner.textActiveScanMode.getVisibility());
        }

        CameraPreviewActivity scanner = open(null, null);
        scanner.btnPreview.performClick();
        assertEquals(500, shadowOf((Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("스캔된 바코드가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }
}
