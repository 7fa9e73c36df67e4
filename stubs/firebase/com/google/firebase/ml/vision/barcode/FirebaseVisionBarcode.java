// Stand-in for Firebase ML Vision, which is not served: a barcode that ZXing found.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public class FirebaseVisionBarcode {
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_ITF = 128;

    private final String rawValue;
    private final Rect boundingBox;

    FirebaseVisionBarcode(Result result) {
        rawValue = result.getText();
        // The box spans only the points ZXing reports, not the barcode's whole outline as Firebase
        // ML Vision gives it.
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for (ResultPoint point : result.getResultPoints()) {
            left = Math.min(left, (int) point.getX());
            top = Math.min(top, (int) point.getY());
            right = Math.max(right, (int) point.getX());
            bottom = Math.max(bottom, (int) point.getY());
        }
        boundingBox = new Rect(left, top, right, bottom);
    }

    static BarcodeFormat zxingFormat(int format) {
        switch (format) {
            case FORMAT_CODE_128: return BarcodeFormat.CODE_128;
            case FORMAT_EAN_13: return BarcodeFormat.EAN_13;
            case FORMAT_ITF: return BarcodeFormat.ITF;
            default: throw new IllegalArgumentException("format " + format);
        }
    }

    public String getRawValue() {
        return rawValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
