/*
 * Holds SIM card status with one info object per card source, a card type code, a link and several
 * flags. setCardType locks the type once it reaches 1.
 */
package com.velleno.p6slite.model;

public class SimCardInfo {
    public int cardType; //0 获取中 1、cmiot 2、beiwei 3、其他 4、未插卡
    public TianJiCardInfo tianJiCardInfo;
    public BeiWeiInfo beiWeiInfo;
    public CommonSimInfo commonSimInfo;
    public XunBaoInfo xunBaoInfo;
    public YiLianCardInfo yiLianInfo;
    public String indexUrl;
    public boolean isUnbind;
    public boolean isCommonSim;
    public boolean isHaveSurplusFlow; //是否有剩余流量
    public String supplier;

    public void setCardType(int cardType) {
        // While cardType is 1, every call is ignored, including calls with 0 or 4; the public
        // cardType field can still be written directly.
        if (this.cardType == 1) {
            return;
        }
        this.cardType = cardType;
    }

    public int getCardType() {
        return cardType;
    }
}
