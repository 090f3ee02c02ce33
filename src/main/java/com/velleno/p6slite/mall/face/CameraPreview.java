/*
 * A preview surface that ties the camera to its holder callbacks. startCamera opens the camera
 * once and starts the preview only when the surface exists. Calling it early just opens the
 * camera, and surfaceCreated starts the preview later. surfaceDestroyed stops the preview but
 * keeps the camera. closeCamera releases it so that startCamera can reopen with a new cameraId,
 * and releaseCamera also stops following the surface.
 */
package com.velleno.p6slite.mall.face;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velleno.p6slite.mall.activity.face.FaceInputPhotographActivity;

import java.io.IOException;

/**
 * 人脸拍照的相机预览。打开的摄像头取页面当前的 cameraId（0 后置 / 1 前置），
 * 画面竖屏显示。Surface 建好后自动开始预览。
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    public Camera mCamera;
    private boolean surfaceReady;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    private int cameraId() {
        int id = getContext() instanceof FaceInputPhotographActivity
                ? ((FaceInputPhotographActivity) getContext()).cameraId : 1;
        // The id is read on every open. An id past the camera count, such as 1 on a one-camera
        // device, falls back to 0.
        return id < Camera.getNumberOfCameras() ? id : 0;
    }

    /**
     * 打开摄像头并在 Surface 可用时开始预览；已打开时不重复打开
     */
    public void startCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open(cameraId());
            } catch (RuntimeException e) {
                Log.e(TAG, "open camera failed", e);
                mCamera = null;
                return;
            }
            if (mCamera == null) {
                return;
            }
            // Rotates the landscape sensor preview by 90 degrees for portrait.
            mCamera.setDisplayOrientation(90);
        }
        if (surfaceReady) {
            try {
                mCamera.setPreviewDisplay(getHolder());
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "start preview failed", e);
            }
        }
    }

    /**
     * 停止预览并释放摄像头，之后可再次 startCamera（如切换前后摄像头）
     */
    public void closeCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            // release runs even if stopPreview threw, and clearing the field lets startCamera open
            // the camera again.
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 释放摄像头并不再跟随 Surface 变化
     */
    public void releaseCamera() {
        closeCamera();
        getHolder().removeCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped before the display is reset; this step is skipped while no
            // camera is open.
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "restart preview failed", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera stays open, so the next surfaceCreated only restarts the preview.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
