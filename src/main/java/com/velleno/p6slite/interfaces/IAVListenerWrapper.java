/*
 * Gives every IAVListener method an empty default, so implementers override only what they need.
 * The two frame callbacks pass each frame's width and height on to updateMonitorSize, so a single
 * override there sees the size of both bitmap and YUV frames.
 */
package com.velleno.p6slite.interfaces;

import android.graphics.Bitmap;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;

/**
 * IAVListener 的空实现，使用者只重写关心的回调。
 * 每一帧解码后的画面尺寸通过 updateMonitorSize 报给使用者，由使用者判断尺寸是否变化。
 */
public interface IAVListenerWrapper extends IAVListener {

    /**
     * 解码画面的宽高（像素）
     */
    default void updateMonitorSize(int width, int height) {
    }

    @Override
    default void updateAVInfo(String did, int channel, int state, int value, String message) {
    }

    @Override
    default void updateMoreDataAVInfo(String did, int channel, byte[] extra, int scale, int rate, int dataLen, int nType,
                                      int frameCount, int timeStamp) {
    }

    @Override
    default void updateMoreDataAVInfoDate(String did, int channel, int nValue, byte message) {
    }

    @Override
    default void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
        // A null bitmap is skipped, so no size is reported for that frame.
        if (bitmap != null) {
            updateMonitorSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    default void updateMoreYUVFrame(String did, int channel, byte[] yuvData, int width, int height, int timeStamp, String chars) {
        // YUV frames report the width and height they arrive with, and the buffer itself is not
        // examined.
        updateMonitorSize(width, height);
    }
}
