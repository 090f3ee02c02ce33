/*
 * Stacks a private FinderView at the bottom of this FrameLayout, so the layout's XML children draw
 * above it. The finder square is recomputed from the view's size on every draw and every query, so
 * it follows layout changes without extra state. onStartScan and onStopScan drive the scan line
 * through a single shared field, and getScanRect maps the same square from screen pixels into the
 * camera preview frame's coordinates.
 */
package com.velleno.p6slite.view.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Overlay of the QR scan screen: a square finder in the middle (dimmed outside, corner marks and
 * a moving scan line while scanning) under the screen's own controls (its XML children).
 */
public class ScanView extends FrameLayout {
    /**
     * Created in the constructor and never replaced, so getFinderView, getCropWidth and
     * getScanRect all read the one view that is drawn.
     */
    private final FinderView mFinderView;
    /**
     * Non-null only while a scan animation runs; the null check in onStartScan depends on
     * onStopScan resetting it.
     */
    private ValueAnimator mAnimator;

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFinderView = new FinderView(context);
        // Index 0 puts the finder first in drawing order, so children added later, including those
        // inflated from XML, draw on top of it.
        addView(mFinderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getFinderView() {
        return mFinderView;
    }

    /**
     * Width of the finder square in pixels.
     */
    public float getCropWidth() {
        // Before the first layout the view's size is 0, so this returns 0.
        return mFinderView.frame().width();
    }

    public void onStartScan() {
        // A second start while one animation is running is ignored, so two animators never fight
        // over lineFraction.
        if (mAnimator != null) return;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(a -> {
            mFinderView.lineFraction = (float) a.getAnimatedValue();
            mFinderView.invalidate();
        });
        mAnimator.start();
    }

    public void onStopScan() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Any negative fraction hides the line, because onDraw draws it only when lineFraction >=
        // 0.
        mFinderView.lineFraction = -1;
        mFinderView.invalidate();
    }

    /**
     * The finder square in the camera's preview frame coordinates, for the scanner's region. The
     * preview (landscape frames, shown rotated in portrait) fills previewWidth x previewHeight on
     * screen. Without a camera the view's own coordinates are returned.
     */
    public Rect getScanRect(Camera camera, int previewWidth, int previewHeight) {
        // frame() returns FinderView's shared RectF, which the next frame() call overwrites, so it
        // is only read here and copied into new Rects.
        RectF frame = mFinderView.frame();
        // Without a camera or a laid-out preview there is nothing to scale against, so the
        // finder's view coordinates are returned unchanged.
        if (camera == null || previewWidth <= 0 || previewHeight <= 0) {
            return new Rect((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);
        }
        Camera.Size size;
        try {
            // Any RuntimeException while reading the parameters is treated like a missing size and
            // falls back to view coordinates.
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            size = null;
        }
        if (size == null) {
            return new Rect((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);
        }
        // Orientation is judged from the on-screen preview's shape, not from the camera.
        boolean portrait = previewHeight > previewWidth;
        // 预览帧是横向的；竖屏时屏幕的 x 对应帧的 y
        int frameW = portrait ? size.height : size.width;
        int frameH = portrait ? size.width : size.height;
        // Example: a 1920x1080 preview size shown on a 1080x1920 portrait screen gives frameW 1080
        // and frameH 1920, so sx = sy = 1.
        float sx = (float) frameW / previewWidth;
        float sy = (float) frameH / previewHeight;
        // At that point the rectangle is scaled to frame pixels but is still laid out the way the
        // screen is.
        RectF onScreen = new RectF(frame.left * sx, frame.top * sy, frame.right * sx, frame.bottom * sy);
        if (portrait) {
            // Screen y becomes frame x, and screen x is mirrored into frame y. Continuing the
            // example, an on-screen finder of 162,462,918,1218 becomes left 462, top 1080-918 =
            // 162, right 1218, bottom 1080-162 = 918, which lies inside the 1920x1080 frame.
            return new Rect((int) onScreen.top, (int) (frameW - onScreen.right), (int) onScreen.bottom, (int) (frameW - onScreen.left));
        }
        return new Rect((int) onScreen.left, (int) onScreen.top, (int) onScreen.right, (int) onScreen.bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinitely repeating animator, which would otherwise keep invalidating a
        // detached view.
        onStopScan();
        super.onDetachedFromWindow();
    }

    /**
     * Draws the translucent mask, the corner marks and, while scanning, the scan line; ScanView
     * sets lineFraction and calls invalidate.
     */
    private static class FinderView extends View {
        private final Paint maskPaint = new Paint();
        private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        /**
         * Fraction of the finder's height where the scan line sits: 0 to 1 while animating, -1
         * when hidden.
         */
        float lineFraction = -1;

        FinderView(Context context) {
            super(context);
            maskPaint.setColor(Color.parseColor("#80000000"));
            cornerPaint.setColor(Color.parseColor("#5586F6"));
            cornerPaint.setStrokeWidth(dp(4));
            linePaint.setColor(Color.parseColor("#5586F6"));
            linePaint.setStrokeWidth(dp(2));
        }

        private float dp(float v) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
        }

        RectF frame() {
            // The square's side is 70% of the shorter edge. It is centred horizontally and raised
            // 40dp above vertical centre. Example: on 1080x1920 at density 3, side 756, left 162,
            // top 582-120 = 462.
            float side = Math.min(getWidth(), getHeight()) * 0.7f;
            float left = (getWidth() - side) / 2f;
            float top = (getHeight() - side) / 2f - dp(40);
            // If the 40dp lift would push the top above the view, the square is simply centred
            // vertically.
            if (top < 0) top = (getHeight() - side) / 2f;
            rect.set(left, top, left + side, top + side);
            return rect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF f = frame();
            // The four mask rectangles cover the view above, below, left of and right of the
            // finder, leaving the square itself uncovered.
            canvas.drawRect(0, 0, getWidth(), f.top, maskPaint);
            canvas.drawRect(0, f.bottom, getWidth(), getHeight(), maskPaint);
            canvas.drawRect(0, f.top, f.left, f.bottom, maskPaint);
            canvas.drawRect(f.right, f.top, getWidth(), f.bottom, maskPaint);
            // Each corner gets two 20dp strokes running inward along its two edges.
            float len = dp(20);
            canvas.drawLine(f.left, f.top, f.left + len, f.top, cornerPaint);
            canvas.drawLine(f.left, f.top, f.left, f.top + len, cornerPaint);
            canvas.drawLine(f.right, f.top, f.right - len, f.top, cornerPaint);
            canvas.drawLine(f.right, f.top, f.right, f.top + len, cornerPaint);
            canvas.drawLine(f.left, f.bottom, f.left + len, f.bottom, cornerPaint);
            canvas.drawLine(f.left, f.bottom, f.left, f.bottom - len, cornerPaint);
            canvas.drawLine(f.right, f.bottom, f.right - len, f.bottom, cornerPaint);
            canvas.drawLine(f.right, f.bottom, f.right, f.bottom - len, cornerPaint);
            if (lineFraction >= 0) {
                // The line runs from the finder's top at fraction 0 to its bottom at 1, inset by
                // half a corner mark's length at each end.
                float y = f.top + f.height() * lineFraction;
                canvas.drawLine(f.left + len / 2, y, f.right - len / 2, y, linePaint);
            }
        }
    }
}
