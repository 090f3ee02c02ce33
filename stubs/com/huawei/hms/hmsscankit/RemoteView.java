// Stand-in for HMS Scan Kit (not served): a camera preview that decodes QR codes in its frames with ZXing.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

import standin.scan.CameraQrScanner;

public class RemoteView extends FrameLayout {
    private final CameraQrScanner scanner;
    private final TextureView preview;
    private final Rect boundingBox;
    private OnResultCallback callback;

    RemoteView(Context context, boolean continuous, Rect boundingBox) {
        super(context);
        this.boundingBox = boundingBox;
        scanner = new CameraQrScanner(continuous, text -> {
            if (callback != null) {
                callback.onResult(new HmsScan[]{new HmsScan(text, HmsScan.QRCODE_SCAN_TYPE)});
            }
        });
        preview = new TextureView(context);
        preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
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
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        try {
            scanner.open();
            scanner.setPreviewTexture(preview.getSurfaceTexture());
            scanner.start();
        } catch (RuntimeException e) {
            Log.w("RemoteView", "camera not available: " + e);
        }
    }

    public void onPause() {
        scanner.release();
    }

    public void onStop() {
    }

    public void onDestroy() {
        scanner.shutdown();
    }

    public void switchLight() {
        scanner.toggleTorch();
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;
        private boolean continuouslyScan = true;
        private int format = HmsScan.QRCODE_SCAN_TYPE;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder setContinuouslyScan(boolean continuouslyScan) {
            this.continuouslyScan = continuouslyScan;
            return this;
        }

        public Builder setFormat(int format, int... more) {
            this.format = format;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, continuouslyScan, boundingBox);
        }
    }
}
