/*
 * Listener told when a wheel-and-scroll view's value moves from an old value to a new one.
 */
package com.velleno.p6slite.view.viewinterface;

import com.velleno.p6slite.view.WheelViewAndScollView;

/**
 * 滚轮滚动监听接口
 */
public interface OnWheelAndScollChangedListener {
    void onChanged(WheelViewAndScollView wheel, int oldValue, int newValue);
}
