/*
 * Every method is an empty default, so a subclass overrides only the card platforms and outcomes
 * it cares about. Which method gets called is decided by the caller that runs the query.
 */
package com.velleno.p6slite.interfaces;

import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.TianJiCardInfo;
import com.velleno.p6slite.model.XunBaoInfo;
import com.velleno.p6slite.model.YiLianCardInfo;

/**
 * 4G卡所属平台的查询结果：按卡的运营平台回调其中一个，查不到时 onFail。
 */
public abstract class SimCallback {

    public void onCommonSim(CommonSimInfo commonSimInfo) {
    }

    public void onBeiWei(BeiWeiInfo beiWeiInfo) {
    }

    /**
     * @param isHaveSurplusFlow 是否还有剩余流量
     */
    public void onJinRui(boolean isHaveSurplusFlow) {
    }

    public void onXunBao(XunBaoInfo xunBaoInfo) {
    }

    public void onYiLian(YiLianCardInfo yiLianCardInfo) {
    }

    public void onTianJi(TianJiCardInfo tianJiCardInfo) {
    }

    /**
     * 外部卡（非平台卡）
     */
    public void onExternal() {
    }

    public void onFail() {
    }

    /**
     * Separate from the result methods, this passes whether a dialog should be shown or hidden.
     */
    public void onShowDialog(boolean isShow) {
    }
}
