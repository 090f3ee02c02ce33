/*
 * Shows up to three on-screen direction pads over the live view and forwards their drag positions
 * to a listener as scaled integers. Visibility is a toggle that works only while MSTrackerLinkage
 * is on: portrait shows pads 1 and 2, and landscape shows pad 3 only when isReverse() holds. Each
 * showing starts a 4-second main-thread timer whose callback toggles again and so hides the pads.
 * Touching a pad cancels the timer and releasing it restarts the timer, while orientation changes
 * and reset() clear the timer and hide every pad.
 */
package com.velleno.p6slite.live.three.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.dual.controller.DualLiveMuzzleController;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.MuzzleView;

public class TriocularMuzzleController extends BaseLiveController {
    private MuzzleView mMuzzle1;
    private MuzzleView mMuzzle2;
    private MuzzleView mMuzzle3;

    private boolean isLandscape;

    /**
     * While false, changeMuzzleVisible does nothing, so no toggle can show a pad.
     */
    private boolean MSTrackerLinkage = false;
    private boolean isLandscapeMuzzle = false;
    /**
     * Whether the pads are meant to be visible; it also decides whether releasing a pad restarts
     * the countdown.
     */
    private boolean isShow;

    private DualLiveMuzzleController.OnMuzzleCmdListener listener;
    /**
     * All timers go through this one main-thread handler, so clearing its callbacks cancels any
     * pending auto-hide.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public boolean isLandscapeMuzzle() {
        return isLandscapeMuzzle;
    }

    public TriocularMuzzleController(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
        mMuzzle1 = findViewById(R.id.muzzle1);
        mMuzzle2 = findViewById(R.id.muzzle2);
        mMuzzle3 = findViewById(R.id.muzzle3);
        MuzzleView.OnMuzzleViewMoveListener onMuzzleViewMoveListener = getOnMuzzleViewMoveListener();
        mMuzzle1.setOnMuzzleViewMoveListener(onMuzzleViewMoveListener);
        mMuzzle2.setOnMuzzleViewMoveListener(onMuzzleViewMoveListener);
        mMuzzle3.setOnMuzzleViewMoveListener(onMuzzleViewMoveListener);
    }

    private MuzzleView.OnMuzzleViewMoveListener getOnMuzzleViewMoveListener() {
        return new MuzzleView.OnMuzzleViewMoveListener() {
            @Override
            public void onViewMove(float x, float y) {
                // Fractions are scaled by 10000 and truncated toward zero: x = 0.25 gives 2500,
                // and x = -0.33337 gives -3333.
                int iX = (int) (10000 * x);
                int iY = (int) (10000 * y);
                if (listener != null) {
                    listener.onViewMove(iX, iY);
                }
            }

            @Override
            public void onViewDown() {
                // Holding a pad cancels the pending auto-hide, so the pad stays visible during a
                // drag.
                mHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onViewUp() {
                if (isShow) {
                    startCountDown();
                }
            }
        };
    }

    public void hide() {
        mHandler.removeCallbacksAndMessages(null);
        isShow = false;
        mMuzzle1.setVisibility(View.GONE);
        mMuzzle2.setVisibility(View.GONE);
        mMuzzle3.setVisibility(View.GONE);
    }

    public void changeMuzzleVisible() {
        if (MSTrackerLinkage) {
            isShow = !isShow;
            if (isLandscape) {
                // In landscape only pad 3 can appear, and only when isReverse() is true; otherwise
                // the toggle is undone and the pad stays hidden.
                if (isReverse()) {
                    mMuzzle3.bringToFront();
                    UIUtils.setVisibility(mMuzzle3, isShow);
                } else {
                    isShow = false;
                    mMuzzle3.setVisibility(View.GONE);
                }
            } else {
                UIUtils.setVisibility(mMuzzle1, isShow);
                UIUtils.setVisibility(mMuzzle2, isShow);
            }
            // Old callbacks are cleared first, so at most one countdown is pending.
            mHandler.removeCallbacksAndMessages(null);
            if (isShow) {
                startCountDown();
            }
        }
    }

    private void startCountDown() {
        // The delayed call toggles isShow back, so pads that are shown hide themselves after 4 s.
        mHandler.postDelayed(this::changeMuzzleVisible, 4 * 1000);
    }

    public void setMSTrackerLinkage(boolean linkage) {
        this.MSTrackerLinkage = linkage;
        // Enabling toggles at once, so pads hidden at that moment are shown; disabling only blocks
        // later toggles.
        if (linkage) {
            changeMuzzleVisible();
        }
    }

    public void setListener(DualLiveMuzzleController.OnMuzzleCmdListener listener) {
        this.listener = listener;
    }

    public void landscape() {
        isLandscape = true;
        // Landscape only hides the pads; they appear on the next toggle.
        reset();
    }

    public void portrait() {
        isLandscape = false;
        reset();
        // reset leaves isShow false, so with linkage on this toggle shows pads 1 and 2 for 4
        // seconds after a switch to portrait.
        changeMuzzleVisible();
    }

    public void reset() {
        isShow = false;
        isLandscapeMuzzle = false;
        mHandler.removeCallbacksAndMessages(null);
        mMuzzle1.setVisibility(View.GONE);
        mMuzzle2.setVisibility(View.GONE);
        mMuzzle3.setVisibility(View.GONE);
    }

    public void setLandscapeMuzzle(boolean landscape) {
        isLandscapeMuzzle = landscape;
        changeMuzzleVisible();
    }
}
