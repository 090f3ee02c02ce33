/*
 * Clips a full-size camera preview child to a centered circle. Call setCameraPreview first, then
 * startView to show the preview and start its camera, and release last to free the camera and drop
 * all children. onSizeChanged rebuilds the circle for the current size, and dispatchDraw applies
 * it around every child draw.
 */
package com.velleno.p6slite.mall.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 圆形取景框：把相机预览裁成居中的圆形显示。
 */
public class CircleCameraLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private CameraPreview cameraPreview;

    public CircleCameraLayout(Context context) {
        this(context, null);
    }

    public CircleCameraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setCameraPreview(CameraPreview preview) {
        this.cameraPreview = preview;
        // Only a preview without a parent is added, because addView throws for a view that already
        // has one; a preview already in another layout is still stored and used by startView and
        // release.
        if (preview != null && preview.getParent() == null) {
            addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 开始显示预览（摄像头在预览的 Surface 建好后打开）
     */
    public void startView() {
        if (cameraPreview != null) {
            cameraPreview.setVisibility(VISIBLE);
            cameraPreview.startCamera();
        }
    }

    public void release() {
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
            cameraPreview = null;
        }
        removeAllViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The radius is half the shorter side, so a 400x600 view gets a circle at (200, 300) with
        // radius 200, and the taller axis is trimmed.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        // Before the first size change the path is empty and children draw unclipped.
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
        // Restoring to the saved count stops the circular clip from affecting later drawing on
        // this canvas.
        canvas.restoreToCount(save);
    }
}
