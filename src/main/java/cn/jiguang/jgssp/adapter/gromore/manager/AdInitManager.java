/*
 * Keeps one shared initialization state for TTAdSdk and queues callers until that state settles.
 * start is the entry point: it rejects filtered low-end devices and the skip flag, and answers at
 * once after success or failure. Otherwise it queues the listener and, on the first call, builds a
 * config and starts the SDK. The SDK callback drives callSuccess or callFailed, which set the
 * final state and notify queued listeners in registration order before clearing the queue.
 * setAppIdAndName must run before the first start, since init reads those values.
 */
package cn.jiguang.jgssp.adapter.gromore.manager;

import android.content.Context;

import cn.jiguang.jgssp.ADJgSdk;
import cn.jiguang.jgssp.adapter.gromore.GMSYInitManager;
import cn.jiguang.jgssp.adapter.gromore.listener.AdInitListener;
import cn.jiguang.jgssp.adapter.gromore.util.ConfigUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;
import java.util.List;

public class AdInitManager {
    public static final int NOT_LOADED = 0;//初始化未加载
    public static final int LOADING = 1;//初始化加载中
    public static final int LOAD_FAILED = 2;//初始化失败
    public static final int LOAD_SUCCESS = 3;//初始化成功

    /**
     * init moves this from NOT_LOADED to LOADING, then to LOAD_SUCCESS or LOAD_FAILED. Nothing
     * here sets it back, so after a failure later start calls report failure without retrying.
     */
    private int initStatus = NOT_LOADED;
    private List<AdInitListener> adInitListeners = new ArrayList<>();
    private TTAdConfig ttAdConfig;
    private String mAppId;
    private String mAppName;
    /**
     * Being volatile lets the double-checked creation in getInstance publish a fully built
     * instance to other threads.
     */
    private volatile static AdInitManager instance = null;
    /**
     * Set only from the SDK success callback; start checks it before looking at initStatus.
     */
    private boolean isSuccess;
    private boolean isSkipInit;

    public static AdInitManager getInstance() {
        if (instance == null) {
            synchronized (AdInitManager.class) {
                if (instance == null) {
                    instance = new AdInitManager();
                }
            }
        }
        return instance;
    }


    public void setAppIdAndName(String appId, String appName) {
        this.mAppId = appId;
        this.mAppName = appName;
    }

    private void init() {
        initStatus = LOADING;
        // GMSYInitManager's isUse flag picks the config builder; both builders get the same app id
        // and name.
        if (GMSYInitManager.getInstance().isUse()) {
            ttAdConfig = ConfigUtils.buildCustomConfig(mAppId, mAppName);
        } else {
            ttAdConfig = ConfigUtils.buildConfig(mAppId, mAppName);
        }
        // A null config fails synchronously, so the listener that start has just queued is
        // notified before start returns.
        if (ttAdConfig != null) {
            TTAdSdk.init(ADJgSdk.getInstance().getContext(), ttAdConfig);
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    isSuccess = true;
                    callSuccess();
                }

                @Override
                public void fail(int code, String msg) {
                    callFailed(code, msg);
                }
            });
        } else {
            callFailed(-1, "ttAdConfig 不存在");
        }
    }

    public TTAdNative createNative(Context context) {
        // Goes straight to the SDK ad manager without checking initStatus.
        return TTAdSdk.getAdManager().createAdNative(context);
    }


    public void start(AdInitListener initListener) {
        // Checks run in a fixed order: null listener, low-device filter, skip flag, earlier
        // success, then the state. Example: while LOADING, a second caller is only queued and
        // later hears the same result as the first.
        if (initListener == null) {
            return;
        }
        if (ConfigUtils.isFilterLowDevices()) {
            initListener.fail(ConfigUtils.ERR_FILTER_LOW_DEVICES_CODE, ConfigUtils.ERR_FILTER_LOW_DEVICES_MSG);
            return;
        }
        if (isSkipInit) {
            initListener.fail(-1, "跳过初始化中");
            return;
        }

        if (isSuccess) {
            initListener.success();
            return;
        }

        switch (initStatus) {
            case NOT_LOADED:
                registerInitListener(initListener);
                init();
                break;
            case LOADING:
                registerInitListener(initListener);
                break;
            case LOAD_FAILED:
                initListener.fail(-1, "初始化异常");
                break;
            case LOAD_SUCCESS:
                initListener.success();
                break;
        }
    }

    public void registerInitListener(AdInitListener initListener) {
        if (adInitListeners != null && initListener != null) {
            adInitListeners.add(initListener);
        }
    }

    public void unregisterInitListener(AdInitListener initListener) {
        if (adInitListeners != null && initListener != null) {
            adInitListeners.remove(initListener);
        }
    }

    public void callSuccess() {
        initStatus = LOAD_SUCCESS;
        // Each queued listener is called once, in registration order, and the queue is then
        // cleared so a later outcome cannot reach it again.
        for (int i = 0; i < adInitListeners.size(); i++) {
            AdInitListener adInitListener = adInitListeners.get(i);
            adInitListener.success();
        }
        adInitListeners.clear();
    }

    public void callFailed(int code, String error) {
        // Marks failure and passes the SDK's code and message, or the local -1 for a missing
        // config, to each queued listener.
        initStatus = LOAD_FAILED;
        for (int i = 0; i < adInitListeners.size(); i++) {
            AdInitListener adInitListener = adInitListeners.get(i);
            adInitListener.fail(code, error);
        }
        adInitListeners.clear();
    }

    /**
     * While set, start fails every caller with code -1 without touching the state or the queue.
     */
    public void setSkipInit(boolean isSkipInit) {
        this.isSkipInit = isSkipInit;
    }
}
