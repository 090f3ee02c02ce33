// Stand-in for PhotoView (not served): an ImageView the user can pinch/double-tap to zoom and drag when zoomed.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture is fitted to the view (centred); the user's zoom (1x to 3x) and pan are applied on
 * top. A tap reports to the photo tap listener when it hits the picture and to the view tap
 * listener in any case.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix mBase = new Matrix();
    private final Matrix mUser = new Matrix();
    private final Matrix mDraw = new Matrix();
    private final RectF mRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        // This stub has no fling, so a pan stops when the finger lifts, whereas the library keeps
        // a zoomed picture scrolling after a fast swipe.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mUser.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double-tap toggles between 1x and 3x here, while the library steps through a
                // middle scale (1.75x by default) before going back to 1x; at 1x the factor is
                // 3/1, giving 3x, and at 3x it is 1/3, giving 1x.
                float scale = currentScale();
                zoomBy(scale < MAX_SCALE - 0.01f ? MAX_SCALE / scale : 1f / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (displayRect() != null && mPhotoTapListener != null && mRect.contains(e.getX(), e.getY())) {
                    mPhotoTapListener.onPhotoTap(PhotoView.this, (e.getX() - mRect.left) / mRect.width(),
                            (e.getY() - mRect.top) / mRect.height());
                }
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mUser == null) {
            return; // called by ImageView's constructor, before this class is set up
        }
        mUser.reset();
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Unlike the library, which lets the parent take the swipe again once a zoomed picture
        // reaches its edge, this stub keeps blocking the parent for as long as the zoom is above
        // 1.01x.
        if (getParent() != null) {
            // let a pager take the swipe unless the zoomed picture can still move
            getParent().requestDisallowInterceptTouchEvent(currentScale() > 1.01f);
        }
        return true;
    }

    private float currentScale() {
        float[] v = new float[9];
        mUser.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float px, float py) {
        float target = Math.max(1f, Math.min(MAX_SCALE, currentScale() * factor));
        factor = target / currentScale();
        mUser.postScale(factor, factor, px, py);
        apply();
    }

    /** Base matrix: the picture scaled to fit the view, centred. */
    private void fit() {
        Drawable d = getDrawable();
        mBase.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private RectF displayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDraw.mapRect(mRect);
        return mRect;
    }

    /** Keeps the zoomed picture covering the view (or centred when smaller) and draws it. */
    private void apply() {
        mDraw.set(mBase);
        mDraw.postConcat(mUser);
        RectF r = displayRect();
        if (r != null) {
            float dx = 0f, dy = 0f;
            if (r.width() <= getWidth()) {
                dx = (getWidth() - r.width()) / 2f - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < getWidth()) {
                dx = getWidth() - r.right;
            }
            if (r.height() <= getHeight()) {
                dy = (getHeight() - r.height()) / 2f - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < getHeight()) {
                dy = getHeight() - r.bottom;
            }
            mUser.postTranslate(dx, dy);
            mDraw.set(mBase);
            mDraw.postConcat(mUser);
        }
        setImageMatrix(mDraw);
    }
}
