/*
 * A single result method carries the BeiWei flag and the info together.
 */
package com.velleno.p6slite.interfaces;

import com.velleno.p6slite.model.BeiWeiInfo;

/**
 * 是否北纬卡及其信息，非北纬卡或查询失败时 beiWeiInfo 为 null
 */
public interface BeiWeiInfoCallback {

    void onResult(boolean isBeiWei, BeiWeiInfo beiWeiInfo);
}
