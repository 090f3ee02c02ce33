/*
 * Listener told when a wheel-and-scroll view begins scrolling and again when that scrolling ends.
 */
package com.velleno.p6slite.view.viewinterface;

import com.velleno.p6slite.view.WheelViewAndScollView;

/**
 * 滚轮滚动结束监听接口
 */
public interface OnWheelAndScollScrollListener {

    void onScrollingStarted(WheelViewAndScollView wheel);

    void onScrollingFinished(WheelViewAndScollView wheel);

}
