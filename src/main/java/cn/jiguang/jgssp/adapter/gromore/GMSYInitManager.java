/*
 * Process-wide holder of settings for the Bytedance SDK setup: a custom TTCustomController, a
 * skip-init count and an OAID throttle flag. getInstance lazily creates a single instance with
 * double-checked locking, and the accessors only store and return values. isUse tells callers
 * whether setCustomController has been called.
 */
package cn.jiguang.jgssp.adapter.gromore;

import com.bytedance.sdk.openadsdk.TTCustomController;

public class GMSYInitManager {

    private static GMSYInitManager instance = null;

    /** 是否设置了自定义的 TTCustomController */
    private boolean isUse;

    public static GMSYInitManager getInstance() {
        if (instance == null) {
            synchronized (GMSYInitManager.class) {
                if (instance == null) {
                    instance = new GMSYInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * The default is an anonymous controller with no overrides, so this stays non-null unless null
     * is passed to setCustomController.
     */
    private TTCustomController customController = new TTCustomController() {
    };

    private boolean isThrottleOaid = false;

    public void setCustomController(TTCustomController customController) {
        // isUse becomes true on any call, including one that passes null, and nothing resets it.
        this.isUse = true;
        this.customController = customController;
    }

    public boolean isUse() {
        return isUse;
    }

    public TTCustomController getCustomController() {
        return customController;
    }

    /** 跳过穿山甲sdk初始化次数 */
    private int skipInitCount;

    public void setSkipInitCount(int skipInitCount) {
        this.skipInitCount = skipInitCount;
    }

    public int getSkipInitCount() {
        return skipInitCount;
    }

    public void setThrottleOaidRetrieval(boolean isThrottleOaid) {
        this.isThrottleOaid = isThrottleOaid;
    }

    public boolean getThrottleOaidRetrieval() {
        return isThrottleOaid;
    }
}
