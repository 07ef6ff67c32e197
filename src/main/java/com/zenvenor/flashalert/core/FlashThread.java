/*
 * Blinks the camera flash repeatCount times on the thread that runs it: each cycle keeps the light
 * on for onDuration ms and off for offDuration ms. When AlertSettings.isNougatOrLater is true, it
 * switches the torch through CameraManager by camera id. Otherwise run first opens the legacy
 * Camera, starts a preview, and toggles flash mode through the static cameraParameters. torchOn
 * records the current state, so turnOn and turnOff do nothing when the light is already in the
 * wanted state. Another thread can stop the loop with setRunning(false); the flag is read only at
 * the start of each cycle. After the loop, any legacy camera is stopped and released.
 */
package com.zenvenor.flashalert.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

public class FlashThread implements Runnable {
    /**
     * Static, so it is shared by every FlashThread. openCamera sets it, and the legacy branches of
     * turnOn and turnOff read it.
     */
    private static Camera.Parameters cameraParameters;
    private Camera camera;
    private Context context;
    private int repeatCount = 0;
    /**
     * Volatile, so a setRunning(false) from another thread is seen by the loop in run.
     */
    private volatile boolean running = true;
    private boolean torchOn;
    private int offDuration = 0;
    private int onDuration = 0;
    /**
     * Selects the flash: 1 uses the second camera id, 2 uses the first and second ids, and any
     * other value uses the first id.
     */
    private int cameraMode = 0;

    public FlashThread(Context context, int onDuration, int offDuration, int repeat, int cameraMode) {
        this.context = context;
        this.running = true;
        this.repeatCount = repeat;
        this.onDuration = onDuration;
        this.offDuration = offDuration;
        this.cameraMode = cameraMode;
    }

    private void openCamera() {
        Log.v("Flash Manager", "Get camera");
        // Any camera already held is released first, so Camera.open can acquire it again.
        if (this.camera != null) {
            try {
                this.camera.release();
                this.camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.camera == null) {
            try {
                this.camera = Camera.open();
                cameraParameters = this.camera.getParameters();
                // Only on models whose name contains "Nexus" is a SurfaceTexture set as the
                // preview target before the preview starts.
                if (Build.MODEL.contains("Nexus")) {
                    this.camera.setPreviewTexture(new SurfaceTexture(0));
                }
                this.camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The outer catch silently absorbs a stopPreview failure, and the inner catch absorbs a
     * release failure.
     */
    public void stopCamera() {
        try {
            if (this.camera != null) {
                this.camera.stopPreview();
                try {
                    this.camera.release();
                    this.camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setOffDuration(int offDuration) {
        this.offDuration = offDuration;
    }

    public void setOnDuration(int onDuration) {
        this.onDuration = onDuration;
    }

    /**
     * Acts only while torchOn is true. torchOn is cleared only after a successful switch-off, so a
     * failed attempt is tried again on the next call.
     */
    public void turnOff(int cameraMode) {
        if (this.torchOn) {
            if (AlertSettings.isNougatOrLater()) {
                try {
                    CameraManager cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
                    // Missing ids throw inside this try: in mode 1 or 2 on a device that lists one
                    // camera, index 1 is out of bounds. The exception is printed and torchOn keeps
                    // its old value.
                    if (cameraMode == 2) {
                        String cameraId1 = cameraManager.getCameraIdList()[0];
                        String cameraId2 = cameraManager.getCameraIdList()[1];
                        cameraManager.setTorchMode(cameraId1, false);
                        cameraManager.setTorchMode(cameraId2, false);
                    } else if (cameraMode == 1) {
                        String cameraId2 = cameraManager.getCameraIdList()[1];
                        cameraManager.setTorchMode(cameraId2, false);
                    } else {
                        String cameraId1 = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId1, false);
                    }
                    this.torchOn = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (this.camera != null && cameraParameters != null) {
                    try {
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        this.camera.setParameters(cameraParameters);
                        this.torchOn = false;
                        // The early returns mean the "camera off == null" log is reached only when
                        // the camera or its parameters are missing.
                        return;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                Log.v("Flash Manager", "camera off == null");
            }
        }
    }

    /**
     * Mirrors turnOff: it acts only while torchOn is false and sets torchOn only after the torch
     * actually switched on.
     */
    public void turnOn(int cameraMode) {
        Log.d("FLASHTHREAD", "i = " + cameraMode);
        if (!this.torchOn) {
            if (AlertSettings.isNougatOrLater()) {
                try {
                    CameraManager cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
                    if (cameraMode == 2) {
                        String cameraId1 = cameraManager.getCameraIdList()[0];
                        String cameraId2 = cameraManager.getCameraIdList()[1];
                        cameraManager.setTorchMode(cameraId1, true);
                        cameraManager.setTorchMode(cameraId2, true);
                    } else if (cameraMode == 1) {
                        String cameraId2 = cameraManager.getCameraIdList()[1];
                        cameraManager.setTorchMode(cameraId2, true);
                    } else {
                        String cameraId1 = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId1, true);
                    }
                    this.torchOn = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (this.camera != null && cameraParameters != null) {
                    try {
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        this.camera.setParameters(cameraParameters);
                        this.torchOn = true;
                        return;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                Log.v("Flash Manager", "camera on == null");
            }
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        Log.e("CallService", "thread run");
        // Only the legacy path needs an opened camera; the CameraManager path addresses cameras by
        // id without opening them.
        if (!AlertSettings.isNougatOrLater()) {
            openCamera();
        }
        // For example, repeatCount 3 with onDuration 500 and offDuration 300 gives three flashes
        // over about 3 × 800 = 2400 ms, ending with the light off. A repeatCount of zero or less
        // runs no cycles.
        for (int i = 0; i < this.repeatCount; i++) {
            // A stop request is noticed only here, so it can take up to one on-plus-off period to
            // take effect. turnOff acts only if the light is still marked on.
            if (!this.running) {
                Log.e("CallService", "break thread");
                turnOff(this.cameraMode);
                break;
            }
            try {
                turnOn(this.cameraMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SystemClock.sleep(this.onDuration);
            try {
                turnOff(this.cameraMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SystemClock.sleep(this.offDuration);
        }
        // On the CameraManager path camera is still null, so this cleanup does nothing there.
        try {
            Log.e("CallService", "try break");
            if (this.camera != null) {
                this.camera.stopPreview();
                try {
                    this.camera.release();
                    this.camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // If stopPreview throws, stopCamera repeats the stop and release under its own
            // catches.
            Log.e("CallService", "catch break");
            stopCamera();
        }
    }
}
