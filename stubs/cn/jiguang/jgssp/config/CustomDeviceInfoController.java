// Stand-in for the JiGuang JGSSP ad SDK (not served): device ids the host supplies itself.
package cn.jiguang.jgssp.config;

public interface CustomDeviceInfoController {
    String getOaid();

    String getVaid();
}
