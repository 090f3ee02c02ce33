/*
 * Detects soft-keyboard visibility for an Activity and offers static helpers to query, show or
 * hide the keyboard. An instance reads the display height once at construction.
 * startKeyboardListener attaches a global-layout listener to the decor view, and on Android 11+
 * also an insets listener. Each detection path funnels into updateKeyboardState, which debounces
 * and calls the listener only on a visible or hidden transition. Height-based paths compare the
 * visible window frame against either the first height seen or the screen height, then vote over
 * several thresholds. The static methods re-read the screen height from the Activity on each call
 * and keep no state.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘可见性检测工具类
 * 基于屏幕高度比较的方式来检测软键盘的显示和隐藏
 */
public class KeyboardUtils {
    
    // 键盘高度阈值（占屏幕高度的比例）
    private static final float KEYBOARD_THRESHOLD_RATIO = 0.15f;
    
    // 最小键盘高度（像素）
    private static final int MIN_KEYBOARD_HEIGHT = 150;
    
    // 键盘可见区域比例阈值（当屏幕可见高度小于此比例时认为键盘打开）
    private static final float VISIBLE_HEIGHT_RATIO = 0.85f;
    
    // 键盘状态变化的防抖时间（毫秒）
    private static final long DEBOUNCE_DELAY = 100;
    
    /**
     * Display height in pixels, read once in init and never updated. Every ratio threshold on the
     * instance path scales against it.
     */
    private int screenHeight;
    /**
     * Pixel threshold used by condition 1: 15% of screenHeight by default, or the ratio passed to
     * setCustomThreshold.
     */
    private int keyboardThreshold;
    /**
     * Time of the last reported transition; updateKeyboardState drops any call within
     * DEBOUNCE_DELAY of it.
     */
    private long lastKeyboardChangeTime = 0;
    /**
     * Last reported state; callbacks fire only when a new result differs from it.
     */
    private boolean isKeyboardVisible = false;
    private OnKeyboardVisibilityChangeListener listener;
    /**
     * Held for forceRefreshKeyboardState, which has no Activity parameter of its own.
     */
    private Activity activity;
    
    /**
     * 软键盘可见性变化监听器
     */
    public interface OnKeyboardVisibilityChangeListener {
        /**
         * 键盘显示时调用
         */
        void onKeyboardShow();
        
        /**
         * 键盘隐藏时调用
         */
        void onKeyboardHide();
    }
    
    public KeyboardUtils(Activity activity) {
        this.activity = activity;
        init(activity);
    }
    
    /**
     * 初始化工具类
     * @param activity 上下文
     */
    private void init(Activity activity) {
        // 获取屏幕高度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        
        // 计算键盘高度阈值
        keyboardThreshold = (int) (screenHeight * KEYBOARD_THRESHOLD_RATIO);
    }
    
    /**
     * 设置键盘可见性变化监听器
     * @param listener 监听器
     */
    public void setOnKeyboardVisibilityChangeListener(OnKeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }
    
    /**
     * 开始监听键盘变化
     * @param activity Activity上下文
     */
    public void startKeyboardListener(Activity activity) {
        // WindowInsets.Type and isVisible exist only from API 30, which is why older releases use
        // the height-only listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 使用 WindowInsets 与 ViewTreeObserver 混合方案
            startHybridKeyboardListener(activity);
        } else {
            // 使用传统的ViewTreeObserver
            startViewTreeObserverListener(activity);
        }
    }
    
    /**
     * 混合方案：同时使用WindowInsets和ViewTreeObserver进行验证
     * @param activity Activity上下文
     */
    private void startHybridKeyboardListener(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        // Single-element arrays let the lambda and the anonymous class share and mutate state,
        // since captured locals must be effectively final.
        final int[] initialHeight = {0};
        final boolean[] windowInsetsDetected = {false};
        
        // 首先尝试使用WindowInsets
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            boolean keyboardVisible = insets.isVisible(WindowInsets.Type.ime());
            // Once this flag is set, the layout listener stops deciding and only logs its own
            // result.
            windowInsetsDetected[0] = true;
            
            android.util.Log.d("KeyboardUtils", "WindowInsets检测到键盘状态: " + keyboardVisible);
            updateKeyboardState(keyboardVisible);
            
            // The insets are returned as received, without consuming them.
            return insets;
        });
        
        // 同时设置ViewTreeObserver作为备用和验证
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int currentVisibleHeight = rect.height();
                
                // 记录初始高度
                if (initialHeight[0] == 0) {
                    initialHeight[0] = currentVisibleHeight;
                }
                
                // 如果WindowInsets没有检测到，使用ViewTreeObserver作为备用
                if (!windowInsetsDetected[0]) {
                    android.util.Log.d("KeyboardUtils", "WindowInsets未检测到，使用ViewTreeObserver");
                    checkKeyboardVisibilityWithInitialHeight(rootView, currentVisibleHeight, initialHeight[0]);
                } else {
                    // 验证WindowInsets的结果
                    boolean viewTreeResult = isKeyboardVisibleByHeightDiff(initialHeight[0] - currentVisibleHeight, currentVisibleHeight);
                    android.util.Log.d("KeyboardUtils", "ViewTreeObserver验证结果: " + viewTreeResult);
                }
            }
        });
    }
    
    /**
     * 使用传统的ViewTreeObserver监听键盘变化
     */
    private void startViewTreeObserverListener(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        // Baseline shared across layout callbacks, captured on the first one.
        final int[] initialHeight = {0};
        
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int currentVisibleHeight = rect.height();
                
                if (initialHeight[0] == 0) {
                    initialHeight[0] = currentVisibleHeight;
                }
                
                checkKeyboardVisibilityWithInitialHeight(rootView, currentVisibleHeight, initialHeight[0]);
            }
        });
    }
    
    /**
     * 基于初始高度检查键盘可见性
     * @param rootView 根视图
     * @param currentVisibleHeight 当前可见高度
     * @param initialHeight 初始可见高度
     */
    private void checkKeyboardVisibilityWithInitialHeight(View rootView, int currentVisibleHeight, int initialHeight) {
        // 计算视图高度差（相对于初始高度）
        int heightDiff = initialHeight - currentVisibleHeight;
        
        // 使用新的检测逻辑
        boolean keyboardVisible = isKeyboardVisibleByHeightDiff(heightDiff, currentVisibleHeight);
        
        // Example: on a 2400 px screen, baseline 2340 and current 1400 give diff 940. Then 940 >
        // 360, 940 > 150, 1400 < 2040 and 940 > 240, so all four conditions hold and the state
        // becomes visible.
        updateKeyboardState(keyboardVisible);
    }
    
    /**
     * 检查键盘可见性（传统方式）
     */
    private void checkKeyboardVisibility(View rootView) {
        // Measures against the full screen height rather than a baseline; reached only through
        // forceRefreshKeyboardState.
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        
        // 计算视图高度
        int visibleHeight = rect.height();
        
        // 计算高度差
        int heightDiff = screenHeight - visibleHeight;
        
        // 使用新的检测逻辑
        boolean keyboardVisible = isKeyboardVisibleByHeightDiff(heightDiff, visibleHeight);
        
        updateKeyboardState(keyboardVisible);
    }
    
    /**
     * 根据高度差判断键盘是否可见
     * @param heightDiff 高度差
     * @param visibleHeight 可见高度
     * @return 键盘是否可见
     */
    private boolean isKeyboardVisibleByHeightDiff(int heightDiff, int visibleHeight) {
        // 多重验证条件，提高准确性
        
        // 条件1: 高度差超过阈值
        boolean condition1 = heightDiff > keyboardThreshold;
        
        // 条件2: 高度差超过最小高度
        boolean condition2 = heightDiff > MIN_KEYBOARD_HEIGHT;
        
        // 条件3: 可见区域小于屏幕高度的指定比例
        boolean condition3 = visibleHeight < screenHeight * VISIBLE_HEIGHT_RATIO;
        
        // 条件4: 高度差大于屏幕高度的10%（额外的安全验证）
        boolean condition4 = heightDiff > screenHeight * 0.1;
        
        // 综合判断：至少满足4个条件中的3个
        int satisfiedConditions = 0;
        if (condition1) satisfiedConditions++;
        if (condition2) satisfiedConditions++;
        if (condition3) satisfiedConditions++;
        if (condition4) satisfiedConditions++;
        
        // At least three of the four must hold. For example, on a 1920 px screen a diff of 200
        // with 1720 visible passes only conditions 2 and 4 (threshold 288, 85% is 1632), so it
        // reads as hidden. With the default threshold, condition 1 implies condition 4.
        return satisfiedConditions >= 3;
    }
    
    /**
     * 更新键盘状态并通知监听器
     * @param keyboardVisible 键盘是否可见
     */
    private void updateKeyboardState(boolean keyboardVisible) {
        // 防抖处理
        long currentTime = System.currentTimeMillis();
        // A result inside the 100 ms window is dropped, not deferred, so a change arriving then is
        // picked up only by a later call.
        if (currentTime - lastKeyboardChangeTime < DEBOUNCE_DELAY) {
            return;
        }
        
        // The timestamp moves only on a transition, so repeated calls with the same state do not
        // extend the window.
        if (keyboardVisible && !isKeyboardVisible) {
            // 键盘刚显示
            lastKeyboardChangeTime = currentTime;
            isKeyboardVisible = true;
            if (listener != null) {
                listener.onKeyboardShow();
            }
        } else if (!keyboardVisible && isKeyboardVisible) {
            // 键盘刚隐藏
            lastKeyboardChangeTime = currentTime;
            isKeyboardVisible = false;
            if (listener != null) {
                listener.onKeyboardHide();
            }
        }
    }
    
    /**
     * 获取当前键盘可见状态
     * @return 键盘是否可见
     */
    public boolean isKeyboardVisible() {
        return isKeyboardVisible;
    }
    
    /**
     * 静态方法：检查键盘是否可见
     * @param activity 上下文
     * @return 键盘是否可见
     */
    public static boolean isKeyboardVisible(Activity activity) {
        // Static check, independent of any instance's listener state or thresholds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return isKeyboardVisibleModern(activity);
        } else {
            return isKeyboardVisibleLegacy(activity);
        }
    }
    
    /**
     * Android 11+ 使用WindowInsets检测键盘可见性
     */
    private static boolean isKeyboardVisibleModern(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Null insets count as hidden.
        return insets != null && insets.isVisible(WindowInsets.Type.ime());
    }
    
    /**
     * Android 10及以下使用传统方法检测键盘可见性
     */
    private static boolean isKeyboardVisibleLegacy(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        
        int visibleHeight = rect.height();
        int heightDiff = screenHeight - visibleHeight;
        
        // 多重验证条件
        boolean condition1 = heightDiff > screenHeight * KEYBOARD_THRESHOLD_RATIO;
        boolean condition2 = heightDiff > MIN_KEYBOARD_HEIGHT;
        boolean condition3 = visibleHeight < screenHeight * VISIBLE_HEIGHT_RATIO;
        
        // Stricter than the instance vote: all three conditions must hold, and the height is
        // measured against the full screen rather than a baseline.
        return condition1 && condition2 && condition3;
    }
    
    /**
     * 隐藏键盘
     * @param activity 上下文
     */
    public static void hideKeyboard(Activity activity) {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
    
    /**
     * 显示键盘
     * @param activity 上下文
     * @param view 需要获取焦点的视图
     */
    public static void showKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_IMPLICIT marks the request as not explicitly made by the user.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
    
    /**
     * 获取键盘高度
     * @param activity 上下文
     * @return 屏幕高度与可见区域高度之差（像素）
     */
    public static int getKeyboardHeight(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        
        int visibleHeight = rect.height();
        int heightDiff = screenHeight - visibleHeight;
        
        // This is a raw difference, so any other reduction of the visible frame also counts toward
        // the returned height.
        return heightDiff;
    }
    
    /**
     * 获取键盘检测的详细信息（用于调试）
     * @param activity 上下文
     * @return 检测信息字符串
     */
    public static String getKeyboardDebugInfo(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int visibleHeight = rect.height();
        int heightDiff = screenHeight - visibleHeight;
        
        StringBuilder info = new StringBuilder();
        info.append("屏幕高度: ").append(screenHeight).append("\n");
        info.append("可见高度: ").append(visibleHeight).append("\n");
        info.append("高度差: ").append(heightDiff).append("\n");
        info.append("键盘阈值: ").append((int)(screenHeight * KEYBOARD_THRESHOLD_RATIO)).append("\n");
        info.append("最小键盘高度: ").append(MIN_KEYBOARD_HEIGHT).append("\n");
        // Float division, so a zero screen height yields a non-numeric ratio rather than an
        // exception.
        info.append("可见区域比例: ").append(String.format("%.2f", (float)visibleHeight / screenHeight)).append("\n");
        info.append("Android版本: ").append(Build.VERSION.SDK_INT).append("\n");
        
        return info.toString();
    }
    
    /**
     * 强制刷新键盘状态检测
     */
    public void forceRefreshKeyboardState() {
        if (activity != null) {
            View rootView = activity.getWindow().getDecorView();
            // Uses the screen height rather than the live listeners' baseline, so its verdict can
            // differ from theirs; it still passes through the debounce.
            checkKeyboardVisibility(rootView);
        }
    }
    
    /**
     * 设置自定义键盘阈值
     * @param customThreshold 自定义阈值比例 (0.0-1.0)
     */
    public void setCustomThreshold(float customThreshold) {
        // The ratio is not range-checked. For example, 0.2 on a 2400 px screen gives 480. It
        // affects only the instance vote, not the static checks.
        this.keyboardThreshold = (int) (screenHeight * customThreshold);
    }
    
    /**
     * 获取键盘检测方法信息
     */
    public static String getDetectionMethodInfo(Activity activity) {
        StringBuilder info = new StringBuilder();
        info.append("Android版本: ").append(Build.VERSION.SDK_INT).append("\n");
        
        // The reported method depends only on the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            info.append("检测方法: 混合方案 (WindowInsets + ViewTreeObserver)\n");
            info.append("WindowInsets API: 可用\n");
        } else {
            info.append("检测方法: ViewTreeObserver\n");
            info.append("WindowInsets API: 不可用\n");
        }
        
        info.append("推荐度: ").append(getRecommendationLevel()).append("\n");
        return info.toString();
    }
    
    /**
     * 获取推荐程度
     */
    private static String getRecommendationLevel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return "⭐⭐⭐⭐⭐ (最佳)";
        } else {
            return "⭐⭐⭐⭐ (良好)";
        }
    }
    
    /**
     * 测试键盘检测的可靠性
     * @param activity Activity上下文
     */
    public void testReliability(Activity activity) {
        // Logs a summary and the static result; it registers no listener itself.
        android.util.Log.d("KeyboardUtils", "开始可靠性测试...");
        android.util.Log.d("KeyboardUtils", getDetectionMethodInfo(activity));
        android.util.Log.d("KeyboardUtils", "静态检测结果: " + isKeyboardVisible(activity));
        android.util.Log.d("KeyboardUtils", "动态检测已启动，请操作键盘进行测试");
    }
}
