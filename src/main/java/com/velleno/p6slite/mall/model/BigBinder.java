/*
 * Binder subclass that carries a byte array. getBytes returns the same array reference the
 * constructor stored, not a copy.
 */
package com.velleno.p6slite.mall.model;

import android.os.Binder;

public class BigBinder extends Binder {
    private byte[] bytes;//定义一个字节数组


    public BigBinder(byte[] bytes) {
        this.bytes = bytes;//初始化构造函数
    }

    public byte[] getBytes() {
        return bytes;
    }
}
