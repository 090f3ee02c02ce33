/*
 * Both outcomes are abstract, so callers must handle failure as well.
 */
package com.velleno.p6slite.interfaces;

/**
 * 从图片解析二维码的结果
 */
public abstract class DecodeImageCallback {

    public abstract void onSuccess(String result);

    public abstract void onFailed();
}
