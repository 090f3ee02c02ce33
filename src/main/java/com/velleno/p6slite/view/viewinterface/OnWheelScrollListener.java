/*
 * Listener told when a wheel view starts scrolling and when it stops.
 */
package com.velleno.p6slite.view.viewinterface;

import com.velleno.p6slite.view.WheelView;

/**
 * 滚轮滚动结束监听接口
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
