// Stand-in for Firebase ML Vision, which is not served: how the bytes of a camera frame are laid out.
package com.google.firebase.ml.vision.common;

/**
 * Only NV21 is defined here. The Firebase class also has constants for the other formats and for
 * rotations, ROTATION_0 to ROTATION_270, which stand for 0 to 3.
 */
public class FirebaseVisionImageMetadata {
    /** android.graphics.ImageFormat.NV21 */
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final int format;
    private final int width;
    private final int height;
    /** Quarter turns clockwise that make the frame upright: 1 is 90 degrees. */
    private final int rotation;

    private FirebaseVisionImageMetadata(Builder builder) {
        format = builder.format;
        width = builder.width;
        height = builder.height;
        rotation = builder.rotation;
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public static class Builder {
        private int format;
        private int width;
        private int height;
        private int rotation;

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(this);
        }
    }
}
