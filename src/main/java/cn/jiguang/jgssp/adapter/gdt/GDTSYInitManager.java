/*
 * Holds the process-wide source of GDT privacy switches that the initer reads. A
 * GDTSYCustomController exists from the start, and setCustomController replaces it and sets isUse,
 * which makes the initer take its switches from here instead of from the init config, so it has to
 * be called before init runs. Each query hands off to the controller and answers true when the
 * controller is null.
 */
package cn.jiguang.jgssp.adapter.gdt;

public class GDTSYInitManager {

    /**
     * Created lazily by getInstance using double-checked locking on the class.
     */
    private static GDTSYInitManager instance;

    /**
     * Default controller; the initer ignores its answers until isUse is set, because init reads
     * this manager only when isUse is true.
     */
    private GDTSYCustomController customController = new GDTSYCustomController();

    public static GDTSYInitManager getInstance() {
        if (instance == null) {
            synchronized (GDTSYInitManager.class) {
                // The second null check inside the lock keeps two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new GDTSYInitManager();
                }
            }
        }
        return instance;
    }

    public void setCustomController(GDTSYCustomController customController) {
        // isUse is set even when the given controller is null; every query below then falls back
        // to true.
        this.isUse = true;
        this.customController = customController;
    }

    /**
     * Starts false; only setCustomController turns it on, and nothing here turns it back off.
     */
    private boolean isUse = false;

    public boolean isUse() {
        return isUse;
    }

    /**
     * 是否允许 广点通 SDK 读取页面地址/应用名称/敏感数据/GPS 相关信息，应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isAgreePrivacyStrategy() {
        // A null controller counts as permission granted; every query in this class uses the same
        // fallback.
        if (customController != null) {
            return customController.isAgreePrivacyStrategy();
        } else {
            return true;
        }
    }

    /**
     * 是否允许 广点通 SDK 获取手机状态,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanUseDeviceId() {
        // Feeds both setAgreeReadDeviceId and the device_id privacy key in the initer.
        if (customController != null) {
            return customController.isCanUseDeviceId();
        } else {
            return true;
        }
    }

    /**
     * 是否允许 广点通 SDK 获取应用安装列表,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanReadInstallList() {
        if (customController != null) {
            return customController.isCanReadInstallList();
        } else {
            return true;
        }
    }


    /**
     * 是否允许 广点通 SDK 获取 MAC 地址,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanUseMacAddress() {
        if (customController != null) {
            return customController.isCanUseMacAddress();
        } else {
            return true;
        }
    }


    /**
     * 是否允许 广点通 SDK 获取 WIFI 状态,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanUseBssid() {
        if (customController != null) {
            return customController.isCanUseBssid();
        } else {
            return true;
        }
    }


    /**
     * 是否允许 广点通 SDK 获取 WIFI 名称,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanUseSsid() {
        if (customController != null) {
            return customController.isCanUseSsid();
        } else {
            return true;
        }
    }


    /**
     * 是否允许 广点通 SDK 获取 Android ID,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanUseAndroidId() {
        // Read twice by the initer: for setAgreeReadAndroidId and for the android_id privacy key.
        if (customController != null) {
            return customController.isCanUseAndroidId();
        } else {
            return true;
        }
    }


    /**
     * 是否允许 广点通 SDK 获取 位置信息,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanUseLocation() {
        // Feeds the cell_id privacy key.
        if (customController != null) {
            return customController.isCanUseLocation();
        } else {
            return true;
        }
    }


    /**
     * 是否允许 广点通 SDK 获取 应用安装状态/列表,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanUseInstallBroadcast() {
        // Feeds the hieib entry, which is taken from here only on the custom-controller path.
        if (customController != null) {
            return customController.isCanUseInstallBroadcast();
        } else {
            return true;
        }
    }

    /**
     * 是否允许 广点通 SDK 获取 传感器状态,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanUseSensor() {
        // Sent to the SDK as "1" or "0" under sensor_ts.
        if (customController != null) {
            return customController.isCanUseSensor();
        } else {
            return true;
        }
    }


    /**
     * 是否允许 广点通 SDK 获取 摇一摇传感器,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanShakable() {
        // Sent to the SDK as "1" or "0" under shakable.
        if (customController != null) {
            return customController.isCanShakable();
        } else {
            return true;
        }
    }


    /**
     * 是否允许 广点通 SDK 获取 移动网络 IP,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanUseMobileNetworkIP() {
        // Feeds the mipaddr privacy key.
        if (customController != null) {
            return customController.isCanUseMobileNetworkIP();
        } else {
            return true;
        }
    }


    /**
     * 是否允许 广点通 SDK 获取 wifi 网络 IP,应用可通过此方法协助广点通相关广告的投放
     */
    public boolean isCanUseWIFINetworkIP() {
        // Feeds the wipaddr privacy key.
        if (customController != null) {
            return customController.isCanUseWIFINetworkIP();
        } else {
            return true;
        }
    }

}
