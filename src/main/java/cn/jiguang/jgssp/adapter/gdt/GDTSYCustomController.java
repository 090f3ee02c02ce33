/*
 * Answers, through one boolean method per data source or feature, whether the platform SDK may use
 * it. Every base method returns a constant and no state is kept, so a subclass override is the
 * only way an answer changes.
 */
package cn.jiguang.jgssp.adapter.gdt;

/**
 * 广点通隐私权限控制，默认全部允许；宿主通过继承并覆写对应方法关闭某项权限，
 * 再经 GDTSYInitManager.setCustomController 设置生效。
 */
public class GDTSYCustomController {

    /**
     * 是否同意隐私策略
     */
    public boolean isAgreePrivacyStrategy() {
        // A subclass returning false here refuses the policy as a whole, separate from the finer
        // switches below.
        return true;
    }

    /**
     * 是否允许获取设备id（手机状态）
     */
    public boolean isCanUseDeviceId() {
        return true;
    }

    /**
     * 是否允许获取应用安装列表
     */
    public boolean isCanReadInstallList() {
        return true;
    }

    /**
     * 是否允许获取MAC地址
     */
    public boolean isCanUseMacAddress() {
        return true;
    }

    /**
     * 是否允许获取WIFI BSSID
     */
    public boolean isCanUseBssid() {
        return true;
    }

    /**
     * 是否允许获取WIFI名称
     */
    public boolean isCanUseSsid() {
        return true;
    }

    /**
     * 是否允许获取Android ID
     */
    public boolean isCanUseAndroidId() {
        return true;
    }

    /**
     * 是否允许获取位置信息
     */
    public boolean isCanUseLocation() {
        return true;
    }

    /**
     * 是否允许监听应用安装广播
     */
    public boolean isCanUseInstallBroadcast() {
        return true;
    }

    /**
     * 是否允许使用传感器
     */
    public boolean isCanUseSensor() {
        return true;
    }

    /**
     * 是否允许摇一摇
     */
    public boolean isCanShakable() {
        return true;
    }

    /**
     * 是否允许获取移动网络IP
     */
    public boolean isCanUseMobileNetworkIP() {
        // Mobile and Wi-Fi IP are separate switches, so a subclass can allow one and refuse the
        // other.
        return true;
    }

    /**
     * 是否允许获取WIFI网络IP
     */
    public boolean isCanUseWIFINetworkIP() {
        return true;
    }
}
