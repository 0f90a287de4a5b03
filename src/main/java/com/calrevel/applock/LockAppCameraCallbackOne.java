/*
 * Receives start and finish notifications from the camera controller for the lock activity;
 * neither callback takes any action.
 */
package com.calrevel.applock;

import com.calrevel.applock.camera.CameraController;

class LockAppCameraCallbackOne implements CameraController.Callback {
    final LockAppActivity activity;

    LockAppCameraCallbackOne(LockAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onFinished() {
    }


}
