// Stand-in for the JiGuang JGSSP ad SDK (not served): a bidder's answer.
package cn.jiguang.jgssp.bid;

public interface ADSuyiBidResponsed {
    ADSuyiBidNotice getNotice();

    double getCPM();

    String getPlatform();

    String getToken();
}
