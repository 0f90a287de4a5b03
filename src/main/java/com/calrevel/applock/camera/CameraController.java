/*
 * Lazily opens and owns one shared camera, preferring the front-facing one, and saves still
 * pictures as JPEG files. Callers get the process-wide instance and call getCamera to open the
 * camera. They then attach a preview surface, start the preview with prepare, and call
 * takePicture. stop ends the preview and release frees the camera, after which getCamera opens it
 * again.
 */
package com.calrevel.applock.camera;

import android.content.Context;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the camera that photographs a failed unlock: the front one, else the first.
 */
public class CameraController {
    private static CameraController instance;

    private Camera camera;

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    /**
     * Opens the camera on the first call; null when the device has none.
     */
    public Camera getCamera() {
        // This block runs only while no camera is held and at least one exists. The loop keeps
        // index 0 unless it finds a front camera; with a back camera at 0 and a front camera at 1,
        // it opens 1.
        if (camera == null && Camera.getNumberOfCameras() > 0) {
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            // If opening fails, for example because another app holds the camera, the error is
            // printed and null is returned. The next call tries again.
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return camera;
    }

    /**
     * True only after a successful getCamera and before release; this method never opens the
     * camera itself.
     */
    public boolean isCameraAvailable() {
        return camera != null;
    }

    public void prepare() {
        camera.startPreview();
    }

    /**
     * Saves a JPEG into the app's files folder, named after the time it was taken.
     */
    public void takePicture(final Context context, final Callback callback) {
        callback.onStarted();
        // Only the JPEG callback is given; the shutter and raw callbacks are null. onStarted runs
        // before the capture and onFinished after the file is written.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The name includes milliseconds, so two pictures taken in the same second still
                // get different files.
                String name = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
                try {
                    FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
                    out.write(data);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The preview stops when a picture is taken, so it is restarted here before the
                // caller is told the capture finished.
                camera.startPreview();
                callback.onFinished();
            }
        });
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Clearing the field makes isCameraAvailable false and lets the next getCamera open the camera
     * again.
     */
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public interface Callback {
        void onStarted();

        void onFinished();
    }
}
