// Stand-in for Firebase ML Vision, which is not served: the barcode formats that a detector reports.
package com.google.firebase.ml.vision.barcode;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionBarcodeDetectorOptions {

    final List<BarcodeFormat> formats;

    private FirebaseVisionBarcodeDetectorOptions(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public static class Builder {
        private final List<BarcodeFormat> formats = new ArrayList<>();

        /**
         * Calls here add to earlier formats; in Firebase ML Vision a later call replaces them.
         */
        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats.add(FirebaseVisionBarcode.zxingFormat(format));
            for (int more : moreFormats) {
                formats.add(FirebaseVisionBarcode.zxingFormat(more));
            }
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(formats);
        }
    }
}
