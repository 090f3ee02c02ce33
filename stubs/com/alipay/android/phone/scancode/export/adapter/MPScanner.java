// Stand-in for mPaaS scan (not served): scans camera frames and pictures for QR codes with ZXing.
package com.alipay.android.phone.scancode.export.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.alipay.android.phone.scancode.export.listener.MPScanListener;

import java.util.Collections;

import standin.scan.CameraQrScanner;
import standin.scan.QrDecoder;

@SuppressWarnings("deprecation")
public class MPScanner {
    public static final int ERROR_CAMERA = 1001;
    private final CameraQrScanner scanner;
    private MPScanListener listener;
    /**
     * This type only labels results here and never changes what the scanner decodes, unlike mPaaS,
     * where it picks the code types recognised.
     */
    private MPRecognizeType recognizeType = MPRecognizeType.QR_CODE;
    private TextureView displayView;
    /**
     * Stored but never handed to the scanner, so this stub decodes whole frames, unlike mPaaS,
     * which limits recognition to the region set.
     */
    private Rect scanRegion;

    public MPScanner(Context context) {
        scanner = new CameraQrScanner(false, text -> {
            if (listener != null) {
                listener.onSuccess(Collections.singletonList(new MPScanResult(text, recognizeType)));
            }
        });
    }

    public void setRecognizeType(MPRecognizeType type) {
        this.recognizeType = type;
    }

    public void setMPScanListener(MPScanListener listener) {
        this.listener = listener;
    }

    public void setDisplayView(TextureView view) {
        this.displayView = view;
        if (view == null) {
            return;
        }
        scanner.setPreviewTexture(view.getSurfaceTexture());
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                scanner.setPreviewTexture(st);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
    }

    public Camera getCamera() {
        return scanner.getCamera();
    }

    public void setScanRegion(Rect region) {
        this.scanRegion = region;
    }

    /** Opens the camera and starts decoding its frames; a camera failure goes to onError. */
    public void openCameraAndStartScan() {
        try {
            scanner.open();
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(new MPScanError(ERROR_CAMERA, "camera not available: " + e.getMessage()));
            }
            return;
        }
        if (listener != null) {
            listener.onConfiguration();
        }
        scanner.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    public void startScan() {
        if (scanner.getCamera() == null) {
            openCameraAndStartScan();
        } else {
            scanner.start();
        }
    }

    public void closeCameraAndStopScan() {
        scanner.release();
    }

    public void switchTorch() {
        scanner.toggleTorch();
    }

    /** The QR code in the picture, or null when there is none. */
    public MPScanResult scanFromBitmap(Bitmap bitmap) {
        String text = QrDecoder.decode(bitmap);
        return text == null ? null : new MPScanResult(text, recognizeType);
    }

    public void release() {
        scanner.shutdown();
    }
}
