/*
 * Listener told when a wheel view's value changes from an old value to a new one.
 */
package com.velleno.p6slite.view.viewinterface;

import com.velleno.p6slite.view.WheelView;

/**
 * 滚轮滚动监听接口
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);

}
