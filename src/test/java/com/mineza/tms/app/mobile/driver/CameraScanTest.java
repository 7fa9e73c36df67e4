/*
 * Feeds the scanner a built camera frame. It checks that a decoded CODE_128 barcode is framed on
 * the overlay and sent once to the trunk-load endpoint. It then checks that the same barcode in a
 * later frame sends nothing.
 */
package com.mineza.tms.app.mobile.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class CameraScanTest extends AppTest {

    /** A landscape NV21 frame whose CODE_128 barcode reads left to right once turned to portrait. */
    static byte[] frame(String value) {
        BitMatrix code = new Code128Writer().encode(value, BarcodeFormat.CODE_128, 600, 1);
        // NV21 holds a full Y plane plus half as many chroma bytes: 1280*720*3/2 = 1,382,400.
        byte[] frame = new byte[1280 * 720 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int row = 0; row < 720; row++) {
            // Rows map bottom to top onto modules with a 60-row margin: row 659 takes module 0 and
            // row 60 takes module 599, while rows outside that range stay white.
            int module = 719 - row - 60;
            if (module >= 0 && module < code.getWidth() && code.get(module, 0)) {
                // Dark modules black out columns 400 to 799 of the Y plane; the chroma bytes stay
                // 255.
                Arrays.fill(frame, row * 1280 + 400, row * 1280 + 800, (byte) 0);
            }
        }
        return frame;
    }

    @Test
    public void aBarcodeInAPreviewFrameGoesOnTheOverlayAndToTheServerOnce() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera with Robolectric for the scanner to open.
        ShadowCamera.addCameraInfo(0, back);
        CameraPreviewActivity scanner = open("TrunkLoad", null);
        FrameLayout preview = scanner.findViewById(R.id.frm_preview);
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(scanner, "mCamera"));
        server.enqueue(order("DELIVERY", true));

        camera.invokePreviewCallback(frame("PARCEL-4711"));
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is the preview frame's second child, and its private value holds the decoded
        // text.
        assertEquals("PARCEL-4711", ReflectionHelpers.getField(preview.getChildAt(1), "value"));
        assertSent(server.takeRequest(5, TimeUnit.SECONDS), "/api/driver/dpTrunkLoad", "barcode=PARCEL-4711");
        awaitShown(scanner);

        camera.invokePreviewCallback(frame("PARCEL-4711"));
        shadowOf(Looper.getMainLooper()).idle();
        // The repeated barcode must not reach the server; within 300 ms the wait gives null.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }
}
