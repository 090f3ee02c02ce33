// Stand-in for the JiGuang JGSSP ad SDK (not served): a delivered ad (none is ever delivered here).
package cn.jiguang.jgssp.ad.data;

public interface ADJgAdInfo {
    String getPlatform();

    boolean isReleased();

    void release();
}
