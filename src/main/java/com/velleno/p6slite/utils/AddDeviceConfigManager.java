/*
 * Holds, as one shared instance, the pairing mode the add-device screen recommends and the mode
 * the user last picked. It rotates the recommendation after each failed attempt.
 */
package com.velleno.p6slite.utils;

/**
 * 记录当前添加设备时页面的状态
 */
public class AddDeviceConfigManager {
    /**
     * The three modes are the consecutive values 0 to 2, which the modulo-3 rotation in
     * onConfigFailed depends on.
     */
    public static final int TYPE_BLE = 0;
    public static final int TYPE_QR = 1;
    public static final int TYPE_AP = 2;
    private static AddDeviceConfigManager instance;

    private AddDeviceConfigManager() {
    }

    /**
     * The instance is created lazily on the first call.
     */
    public static AddDeviceConfigManager getInstance() {
        if (instance == null) {
            synchronized (AddDeviceConfigManager.class) {
                if (instance == null) {
                    instance = new AddDeviceConfigManager();
                }
            }
        }
        return instance;
    }

    //当前推荐的配网方式
    private int currentRecommendType = TYPE_BLE;
    //当前点击的配网方式
    private int currentSelectedType = -1;

    /**
     * Restores the defaults: BLE is recommended and nothing is selected (-1).
     */
    public void reset() {
        currentRecommendType = TYPE_BLE;
        currentSelectedType = -1;
    }

    //获取当前推荐的配网方式
    public int getCurrentRecommendType() {
        return currentRecommendType;
    }

    //记录当前选中的配网方式
    public void setCurrentSelectedType(int type) {
        // onConfigFailed rotates from this stored value. Selected QR (1) gives AP (2). AP (2)
        // wraps to BLE (0). No selection (-1) gives BLE (0).
        currentSelectedType = type;
    }

    public int getCurrentSelectedType() {
        return currentSelectedType;
    }

    /**
     * 配网失败之后记录页面的推荐选项
     */
    public void onConfigFailed() {
        //每次失败之后，推荐下一种配网方式
        currentRecommendType = (currentSelectedType + 1) % 3;

    }

}
