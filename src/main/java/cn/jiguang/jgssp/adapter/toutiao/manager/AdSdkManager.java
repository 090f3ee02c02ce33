/*
 * Starts the platform SDK once and passes the result to every waiting callback. The first
 * addInitCallback moves the state from not started to starting. The start callback then sets it to
 * started or failed, and later callers are answered at once from that state. The state change and
 * the queue change share one lock, while the start call and the callbacks run outside it.
 */
package cn.jiguang.jgssp.adapter.toutiao.manager;

import android.content.Context;

import cn.jiguang.jgssp.adapter.toutiao.callback.SplashAdCallback;
import cn.jiguang.jgssp.adapter.toutiao.util.InitStatus;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条SDK启动状态。第一个加载请求触发启动，启动过程中到来的请求排队，启动结束后统一通知。
 */
public class AdSdkManager {

    private static final int NOT_STARTED = 0;
    private static final int STARTING = 1;
    private static final int STARTED = 2;
    private static final int FAILED = 3;

    private static volatile AdSdkManager instance;

    /**
     * Callbacks waiting while the state is NOT_STARTED or STARTING; emptied when the start result
     * arrives.
     */
    private final List<SplashAdCallback> callbacks = new ArrayList<>();
    private volatile int state = NOT_STARTED;

    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    public TTAdNative createAdNative(Context context) {
        // Returns null before a successful start, so callers must wait for success first.
        if (context == null || state != STARTED) {
            return null;
        }
        return TTAdSdk.getAdManager().createAdNative(context);
    }

    public void addInitCallback(SplashAdCallback callback) {
        if (callback == null) {
            return;
        }
        boolean start = false;
        int current;
        synchronized (this) {
            current = state;
            if (current == NOT_STARTED || current == STARTING) {
                // The contains check keeps a repeated registration from being notified twice.
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
                if (current == NOT_STARTED) {
                    state = STARTING;
                    start = true;
                }
            }
        }
        // STARTED and FAILED callers are never queued; they get the stored result right away.
        if (current == STARTED) {
            callback.success();
        } else if (current == FAILED) {
            // FAILED is final, so later callers get the recorded error and no new start is made.
            callback.fail(InitStatus.errorCode, InitStatus.errorMessage);
        } else if (start) {
            // Only the caller that moved the state to STARTING gets here, so the SDK start runs
            // once.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    onStartResult(true, 0, null);
                }

                @Override
                public void fail(int code, String msg) {
                    onStartResult(false, code, msg);
                }
            });
        }
    }

    public void removeInitCallback(SplashAdCallback callback) {
        synchronized (this) {
            callbacks.remove(callback);
        }
    }

    private void onStartResult(boolean success, int code, String msg) {
        List<SplashAdCallback> pending;
        synchronized (this) {
            if (success) {
                state = STARTED;
            } else {
                state = FAILED;
                InitStatus.setError(code, msg);
            }
            // Copied and cleared under the lock, then called outside it. A callback that
            // re-registers or removes itself therefore cannot change the list during iteration.
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (SplashAdCallback callback : pending) {
            if (success) {
                callback.success();
            } else {
                callback.fail(code, msg);
            }
        }
    }
}
