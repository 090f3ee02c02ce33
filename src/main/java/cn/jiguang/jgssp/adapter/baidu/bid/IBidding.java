package cn.jiguang.jgssp.adapter.baidu.bid;

/**
 * 百度竞价广告对象：出价以及竞胜/竞败上报
 */
public interface IBidding {

    /**
     * 广告自身的ecpm（分）
     */
    int getECPM();

    /**
     * 竞败上报，reason为竞败原因码
     */
    void reportAdExposureFailed(String reason);

    /**
     * 竞胜上报，price为上报价格（分）
     */
    void reportAdWin(int price);
}
