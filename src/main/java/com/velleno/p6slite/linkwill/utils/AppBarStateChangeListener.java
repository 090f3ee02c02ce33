/*
 * Turns each AppBarLayout scroll offset into one of three states and a collapse fraction.
 * onStateChanged fires only when the state differs from the last one seen, while
 * onOffsetChanged(State, float) fires on every offset.
 */
package com.velleno.p6slite.linkwill.utils;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 折叠标题栏状态：完全展开、完全折叠、中间状态。状态改变时回调 onStateChanged，
 * 每次滑动都回调 onOffsetChanged，percentage 为折叠比例（0 展开 ~ 1 折叠）。
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset of 0 reports EXPANDED, but a first offset part-way through
     * reports no state change.
     */
    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= range) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
        // For example, range 300 and offset -150 give 0.5; a range of 0 gives 0 instead of
        // dividing by zero.
        float percentage = range > 0 ? Math.min(1f, Math.abs(verticalOffset) / (float) range) : 0f;
        onOffsetChanged(state, percentage);
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public abstract void onOffsetChanged(State state, float percentage);
}
