/*
 * Subclasses handle both the entered text and the back action.
 */
package com.velleno.p6slite.interfaces;

/**
 * 预置位数字键盘：确认输入或返回
 */
public abstract class LiveKeyboardCallback {

    public abstract void onResult(String text);

    public abstract void onBack();
}
