// Stand-in for Firebase ML Vision, which is not served: an NV21 camera frame, read by ZXing as its
// luminance turned upright.
package com.google.firebase.ml.vision.common;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

public class FirebaseVisionImage {

    private final LuminanceSource luminanceSource;

    private FirebaseVisionImage(LuminanceSource luminanceSource) {
        this.luminanceSource = luminanceSource;
    }

    /**
     * Throws IllegalArgumentException for a format other than NV21 or a frame smaller than the
     * metadata's size.
     */
    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        if (metadata.getFormat() != FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21 || data.length < width * height) {
            throw new IllegalArgumentException("not an NV21 frame of " + width + "x" + height);
        }
        // The luminance plane comes first in NV21: turn it clockwise by the metadata's rotation.
        int rotation = metadata.getRotation() & 3;
        int turnedWidth = rotation % 2 == 0 ? width : height;
        int turnedHeight = rotation % 2 == 0 ? height : width;
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int tx = rotation == 0 ? x : rotation == 1 ? height - 1 - y : rotation == 2 ? width - 1 - x : y;
                int ty = rotation == 0 ? y : rotation == 1 ? x : rotation == 2 ? height - 1 - y : width - 1 - x;
                turned[ty * turnedWidth + tx] = data[y * width + x];
            }
        }
        return new FirebaseVisionImage(new PlanarYUVLuminanceSource(turned, turnedWidth, turnedHeight,
                0, 0, turnedWidth, turnedHeight, false));
    }

    /** The stand-in's own: the luminance that the detector decodes. */
    public LuminanceSource getLuminanceSource() {
        return luminanceSource;
    }
}
