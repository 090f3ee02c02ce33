/*
 * Throttles repeated actions with four independent static timestamps, one per kind of action, each
 * with its own window. Each check returns true when it is called again inside its window.
 * Otherwise it records the current time and returns false. A rejected call leaves its timestamp
 * unchanged, so the window is measured from the last accepted call.
 */
package com.velleno.p6slite.utils;

public class DoubleClickAble {
    private static final int MIN_CLICK_DELAY_TIME = 500;//快速点击间隔
    private static final int MIDDLE_CLICK_DELAY_TIME = 1000;//中间位数点击间隔
    private static final int MIDDLE_REQUEST_UNBIND_TIME = 5000;//多次请求解绑时间间隔
    private static final int MIDDLE_CLICK_CAPTURE_TIME = 3000;//点击capture按钮时间间隔
    private static long lastClickTime = 0;
    private static long lastPlayClickTime = 0;

    private static long lastDidRequestTime = 0;
    private static long lastCaptureTime = 0;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long temp = time - lastClickTime;
        LogUtils.e("TAG", " time = " + time + "  lastClickTime = " + lastClickTime + " temp =" + temp);
        // Example: accepted at 10,000 ms, a call at 10,300 gives temp 300, which is under 500, so
        // it returns true. A call at 10,600 gives 600, so it returns false and records 10,600. A
        // temp of zero or less, from the same millisecond or a clock set back, counts as accepted.
        if (0 < temp && temp < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        // The first call always passes because lastClickTime starts at 0, which makes temp larger
        // than every window.
        lastClickTime = time;
        return false;
    }

    public static boolean isPlayDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastPlayClickTime > 0 && time - lastPlayClickTime < MIDDLE_CLICK_DELAY_TIME) {
            return true;
        }
        lastPlayClickTime = time;
        return false;
    }

    public static boolean isDidDoubleRequest() {
        long time = System.currentTimeMillis();
        long temp = time - lastDidRequestTime;
        // This check uses a 5,000 ms window and its own timestamp, so it does not interfere with
        // the click checks.
        if (0 < temp && temp < MIDDLE_REQUEST_UNBIND_TIME) {
            return true;
        }
        lastDidRequestTime = time;
        return false;
    }

    public static boolean isPlayCaptureFastClick() {
        long time = System.currentTimeMillis();
        long temp = time - lastCaptureTime;
        if (0 < temp && temp < MIDDLE_CLICK_CAPTURE_TIME) {
            return true;
        }
        lastCaptureTime = time;
        return false;
    }
}
