/*
 * Shows an opened camera's preview on a SurfaceView. The constructor fixes 1280x720 preview frames
 * and turns the display 90 degrees. The surface callbacks start the preview once the surface
 * exists and stop it when the surface goes. Frames reach whatever callback setPreviewCallback
 * hands to the camera.
 */
package com.mineza.tms.app.mobile.driver;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Preview surface of an opened camera, in portrait, with 1280x720 frames.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera mCamera;

    public CameraView(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(1280, 720);
        // getParameters returns a copy, so the new size only takes effect once the copy is set
        // back on the camera.
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        getHolder().addCallback(this);
    }

    /**
     * The camera hands each preview frame to this callback.
     */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mCamera.setPreviewCallback(callback);
    }

    public Camera.Size getPreviewSize() {
        return mCamera.getParameters().getPreviewSize();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview needs a live surface to draw on, so it starts here rather than in the
            // constructor.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d("CameraView", "preview error", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCamera.stopPreview();
    }
}
