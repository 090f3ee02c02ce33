/*
 * Shows and automatically hides one of two MuzzleView controls, one for landscape and one for
 * portrait, and forwards their movement scaled to integers. Nothing toggles while MSTrackerLinkage
 * is off, and landscape also needs isLandscapeMuzzle. changeMuzzleVisible flips isShow and, when
 * showing, schedules itself on the main-thread handler after 4 s so the control hides again.
 * Pressing the control cancels that timer and releasing it restarts the timer. Orientation changes
 * call reset, which clears every flag and hides both views.
 */
package com.velleno.p6slite.live.dual.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.MuzzleView;

public class DualLiveMuzzleController {
    private final Handler mHandler;
    private final MuzzleView muzzle_landscape;
    private final MuzzleView muzzle_portrait;
    private OnMuzzleCmdListener listener;
    private boolean isShow;
    /**
     * Gate for changeMuzzleVisible: while false, every toggle, including the delayed ones, returns
     * at once.
     */
    private boolean MSTrackerLinkage = false;
    private boolean isLandscape;

    private boolean isLandscapeMuzzle = false;


    public DualLiveMuzzleController(View rootView) {
        // Bound to the main looper so that the delayed toggle changes views on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        muzzle_landscape = rootView.findViewById(R.id.muzzle1);
        muzzle_portrait = rootView.findViewById(R.id.muzzle2);
        MuzzleView.OnMuzzleViewMoveListener listener = getOnMuzzleViewMoveListener();
        muzzle_landscape.setOnMuzzleViewMoveListener(listener);
        muzzle_portrait.setOnMuzzleViewMoveListener(listener);
    }

    public boolean isLandscapeMuzzle() {
        return isLandscapeMuzzle;
    }

    private MuzzleView.OnMuzzleViewMoveListener getOnMuzzleViewMoveListener() {
        return new MuzzleView.OnMuzzleViewMoveListener() {
            @Override
            public void onViewMove(float x, float y) {
                // Scales by 10000 and truncates toward zero; for example, x = 0.25 gives 2500 and
                // y = -0.5 gives -5000.
                int nX = (int) (x * 10000.0F);
                int nY = (int) (y * 10000.0F);
                if (listener != null) {
                    listener.onViewMove(nX, nY);
                }
            }

            @Override
            public void onViewDown() {
                // A null token removes every pending callback, so the control cannot hide while it
                // is being held.
                mHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onViewUp() {
                // Restarts the hide timer on release, but only if the control is still shown.
                if (isShow) {
                    startCountDown();
                }
            }
        };
    }

    public void hide() {
        mHandler.removeCallbacksAndMessages(null);
        isShow = false;
        muzzle_portrait.setVisibility(View.GONE);
        muzzle_landscape.setVisibility(View.GONE);
    }


    public void changeMuzzleVisible() {
        if (!MSTrackerLinkage) {
            return;
        }
        // A toggle, not a set. In landscape without isLandscapeMuzzle, the result is forced back
        // to hidden. Any earlier timer is cleared before a new 4 s timer is scheduled.
        isShow = !isShow;
        if (isLandscape) {
            if (!isLandscapeMuzzle) {
                isShow = false;
                muzzle_landscape.setVisibility(View.GONE);
            } else {
                muzzle_landscape.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        } else {
            muzzle_portrait.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        mHandler.removeCallbacksAndMessages(null);
        if (isShow) {
            startCountDown();
        }
    }

    private void startCountDown() {
        mHandler.postDelayed(DualLiveMuzzleController.this::changeMuzzleVisible, 4000L);
    }

    /**
     * Turning the linkage on toggles at once, showing a hidden control. Turning it off changes no
     * visibility; hide does that.
     */
    public void setMSTrackerLinkage(boolean MSTrackerLinkage) {
        this.MSTrackerLinkage = MSTrackerLinkage;
        if (MSTrackerLinkage) {
            changeMuzzleVisible();
        }
    }

    public void setListener(OnMuzzleCmdListener listener) {
        this.listener = listener;
    }

    public void landscape() {
        isLandscape = true;
        reset();
    }

    /**
     * After the reset, the toggle shows the portrait control at once when the linkage is on.
     * Landscape waits for setLandscapeMuzzle instead.
     */
    public void portrait() {
        isLandscape = false;
        reset();
        changeMuzzleVisible();
    }

    public void reset() {
        isShow = false;
        isLandscapeMuzzle = false;
        mHandler.removeCallbacksAndMessages(null);
        muzzle_landscape.setVisibility(View.GONE);
        muzzle_portrait.setVisibility(View.GONE);
    }

    /**
     * Also toggles, so calling this with true right after landscape's reset shows the landscape
     * control.
     */
    public void setLandscapeMuzzle(boolean landscapeMuzzle) {
        isLandscapeMuzzle = landscapeMuzzle;
        changeMuzzleVisible();
    }

    public interface OnMuzzleCmdListener {
        void onViewMove(int x, int y);
    }
}
