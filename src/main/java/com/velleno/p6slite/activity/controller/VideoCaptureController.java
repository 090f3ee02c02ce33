/*
 * Drives the phone camera for a video call from the host's lifecycle. onResume opens the preferred
 * camera onto the TextureView once its surface exists, and startCapture hooks a preview callback
 * that counts frames. onPause or onDestroy stop capture and release the camera. State lives in
 * mCamera, mFront and mCapturing, and every status text reaches the callback on the UI thread.
 */
package com.velleno.p6slite.activity.controller;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.welteren.gcd10000.core.global.DevicesManage;

import java.io.IOException;

/**
 * Phone camera capture for a video call: shows the camera on the preview surface, switches
 * between front and back camera, and while capturing counts the frames and reports them through
 * the callback. Sending the frames to the device needs a video channel the transport does not
 * have, so capture reports that instead of sending.
 */
@SuppressWarnings("deprecation")
public class VideoCaptureController {
    private final Activity mActivity;
    private final TextureView mPreview;
    private final Callback mCallback;
    private String mDeviceId;
    private Camera mCamera;
    /**
     * Starts true, so the first open looks for a front-facing camera.
     */
    private boolean mFront = true;
    private boolean mCapturing;
    private long mFrames;

    public VideoCaptureController(Activity activity, TextureView preview, Callback callback) {
        mActivity = activity;
        mPreview = preview;
        mCallback = callback;
    }

    public void setDeviceId(String did) {
        mDeviceId = did;
    }

    public void onResume() {
        if (mPreview.isAvailable()) {
            // The surface already exists, so the camera opens at once; otherwise opening waits for
            // the listener below.
            openCamera(mPreview.getSurfaceTexture());
        } else {
            mPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the surface texture after the
                    // camera has let go of it.
                    closeCamera();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    public void onPause() {
        stopCapture();
        closeCamera();
    }

    public void onDestroy() {
        // Same teardown as onPause, then the call session is released through DevicesManage.
        onPause();
        DevicesManage.getInstance().callRelease();
    }

    public void switchCamera() {
        // The flag flips even when no camera is open, so the next open uses the new facing.
        mFront = !mFront;
        DevicesManage.getInstance().callSwitchCamera();
        if (mCamera != null && mPreview.isAvailable()) {
            boolean capturing = mCapturing;
            closeCamera();
            openCamera(mPreview.getSurfaceTexture());
            if (capturing) {
                startCapture();
            }
        }
    }

    public void startCapture() {
        if (mCamera == null) {
            status("摄像头未打开");
            return;
        }
        if (mCapturing) return;
        mCapturing = true;
        mFrames = 0;
        // The counter is reset to zero on every start; a status goes out on frames 1, 31, 61 and
        // so on, since 31 % 30 == 1.
        mCamera.setPreviewCallback((data, camera) -> {
            mFrames++;
            if (mFrames % 30 == 1) {
                status("采集中 " + mFrames + " 帧" + (mDeviceId == null ? "" : " (" + mDeviceId + ")"));
            }
        });
        if (mCallback != null) {
            mCallback.onToast("没有向设备发送画面的通道，画面只在本机采集");
        }
    }

    public void stopCapture() {
        if (!mCapturing) return;
        mCapturing = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
        status("已停止采集，共 " + mFrames + " 帧");
    }

    private void openCamera(SurfaceTexture surface) {
        // A call while a camera is held, or without a surface, does nothing.
        if (mCamera != null || surface == null) return;
        int wanted = mFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera with the wanted facing; if none has it, id stays -1 and
        // Camera.open() without an index is used instead.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        try {
            mCamera = id >= 0 ? Camera.open(id) : Camera.open();
            if (mCamera == null) {
                status("没有可用的摄像头");
                return;
            }
            mCamera.setPreviewTexture(surface);
            mCamera.startPreview();
            status("预览中");
        } catch (IOException | RuntimeException e) {
            // Any failure in open or preview releases whatever was opened, reports the failure and
            // toasts the exception message.
            closeCamera();
            status("摄像头打开失败");
            if (mCallback != null) mCallback.onToast(e.getMessage());
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The frame callback is cleared before stopPreview and release so no frame arrives for
            // a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void status(String text) {
        if (mCallback != null) {
            // status is reached from camera and surface callbacks as well as direct calls;
            // runOnUiThread delivers every text on the UI thread.
            mActivity.runOnUiThread(() -> mCallback.onStatusChanged(text));
        }
    }

    public interface Callback {
        void onStatusChanged(String status);

        void onToast(String message);
    }
}
