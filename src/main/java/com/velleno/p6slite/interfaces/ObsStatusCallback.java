/*
 * A single method reports an integer status for cloud storage.
 */
package com.velleno.p6slite.interfaces;

/**
 * 云存储状态查询结果
 */
public interface ObsStatusCallback {

    void onResult(int status);
}
