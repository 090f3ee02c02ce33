/*
 * Animates a card flip on the parent view in two Animation halves chained through an
 * AnimationListener. The first half turns the parent edge-on while pushing it back in depth. Its
 * end callback swaps which of the two child views is visible and starts the second half, which
 * turns the parent back face-on while bringing it forward. All views and timing come from the
 * Builder; FlipAnimation does the per-frame 3D matrix.
 */
package com.velleno.p6slite.view.liveview;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Flips the parent view around its vertical axis: the first half turns the side showing away
 * (0° to 90°), then the positive and negative views swap visibility and the second half turns the
 * other side in (-90° to 0°). Each transform() flips to whichever side is hidden.
 */
public class Rotate3D {
    private final View parentView;
    private final View positiveView;
    private final View negativeView;
    /**
     * Camera distance added at the edge-on point; 0 flips with no depth change.
     */
    private final float depthZ;
    private final long duration;

    /**
     * Copies the builder's values, so later builder calls don't affect this instance.
     */
    private Rotate3D(Builder builder) {
        parentView = builder.parentView;
        positiveView = builder.positiveView;
        negativeView = builder.negativeView;
        depthZ = builder.depthZ;
        duration = builder.duration;
    }

    public void transform() {
        // Does nothing unless all three views are bound.
        if (parentView == null || positiveView == null || negativeView == null) return;
        // The direction is fixed at the start: a visible positive view flips to the negative one,
        // and any other state flips back to the positive.
        final boolean toNegative = positiveView.getVisibility() == View.VISIBLE;
        // The pivot uses the parent's size when transform is called, so a view that hasn't been
        // laid out rotates about 0,0.
        final float centerX = parentView.getWidth() / 2f;
        final float centerY = parentView.getHeight() / 2f;
        FlipAnimation first = new FlipAnimation(0, 90, centerX, centerY, depthZ, true);
        // Each half gets half the time by integer division: 500 gives 250 + 250, and 501 also
        // gives 250 + 250.
        first.setDuration(duration / 2);
        first.setInterpolator(new AccelerateInterpolator());
        first.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The swap happens at 90 degrees, when the parent is edge-on and neither face can
                // be seen.
                positiveView.setVisibility(toNegative ? View.GONE : View.VISIBLE);
                negativeView.setVisibility(toNegative ? View.VISIBLE : View.GONE);
                // The second half starts at -90 so the newly shown side turns in from the opposite
                // edge. Its reverse flag false moves depth from depthZ back to 0.
                FlipAnimation second = new FlipAnimation(-90, 0, centerX, centerY, depthZ, false);
                second.setDuration(duration / 2);
                second.setInterpolator(new DecelerateInterpolator());
                parentView.startAnimation(second);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        parentView.startAnimation(first);
    }

    public static class Builder {
        private final Context context;
        private View parentView;
        private View positiveView;
        private View negativeView;
        /**
         * Defaults: 400 camera units of depth at the edge-on point, and 500 ms for the whole flip.
         */
        private float depthZ = 400;
        private long duration = 500;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder bindParentView(View view) {
            parentView = view;
            return this;
        }

        public Builder bindPositiveView(View view) {
            positiveView = view;
            return this;
        }

        public Builder bindNegativeView(View view) {
            negativeView = view;
            return this;
        }

        public Builder setDepthZ(float depthZ) {
            this.depthZ = depthZ;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Rotate3D create() {
            return new Rotate3D(this);
        }
    }

    private static class FlipAnimation extends Animation {
        private final float fromDegrees, toDegrees, centerX, centerY, depthZ;
        private final boolean reverse;
        private Camera camera;

        FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.centerX = centerX;
            this.centerY = centerY;
            this.depthZ = depthZ;
            this.reverse = reverse;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // A fresh Camera per animation, created before any frame is applied.
            camera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in the interpolated time; halfway through the first half gives 45 degrees,
            // with depth 200 at the default depthZ.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            Matrix matrix = t.getMatrix();
            // save and restore undo this frame's translate and rotate, so the changes don't pile
            // up over frames.
            camera.save();
            camera.translate(0, 0, reverse ? depthZ * interpolatedTime : depthZ * (1 - interpolatedTime));
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving to the center before the camera matrix and back after makes the rotation turn
            // about the parent's center instead of its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
