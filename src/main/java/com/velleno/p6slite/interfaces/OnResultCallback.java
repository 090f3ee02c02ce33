/*
 * A single boolean result method, so it can be written as a lambda.
 */
package com.velleno.p6slite.interfaces;

/**
 * 通用的成功/失败结果
 */
public interface OnResultCallback {

    void onResult(boolean isSuccess);
}
