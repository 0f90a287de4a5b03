/*
 * Surface view that shows the shared camera's preview and registers itself as its holder's
 * callback. When the surface changes and a camera is already open, it attaches the surface and
 * starts the preview. When the surface is destroyed, it stops the preview. Each of these two
 * reactions can be switched off separately.
 */
package com.calrevel.applock.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The preview of CameraController's camera on the lock screen.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Both flags start true. Turning one off lets the surface change or go away without touching
     * the camera.
     */
    private boolean surfaceChangedEnable = true;
    private boolean surfaceDestroyEnable = true;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Gives this view's surface to the camera preview.
     */
    public void setCamera() {
        try {
            CameraController.getInstance().getCamera().setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSurfaceChangedEnable(boolean enable) {
        surfaceChangedEnable = enable;
    }

    public void setSurfaceDestroyEnable(boolean enable) {
        surfaceDestroyEnable = enable;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The camera is not opened here. isCameraAvailable stays false until something has called
        // getCamera, so before then this does nothing.
        if (surfaceChangedEnable && CameraController.getInstance().isCameraAvailable()) {
            setCamera();
            CameraController.getInstance().prepare();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceDestroyEnable) {
            CameraController.getInstance().stop();
        }
    }
}
