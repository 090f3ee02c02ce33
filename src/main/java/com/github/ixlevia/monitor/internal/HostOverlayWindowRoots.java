/*
 * Finds the root view of a dialog, popup or other window drawn above an Activity. It reads the
 * process's window root list by reflection on WindowManagerGlobal and scans it from the newest
 * root to the oldest. It returns the first visible, sized root that shares the Activity's window
 * token or whose context chain leads to the Activity. If the reflection fails the list is empty,
 * so the search returns null.
 */
package com.github.ixlevia.monitor.internal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找显示在宿主 Activity 之上的其他窗口（对话框、PopupWindow 等）的根 View。
 */
final class HostOverlayWindowRoots {

    private HostOverlayWindowRoots() {
    }

    /**
     * 最上层的、属于该 Activity、可见且有尺寸的非宿主窗口根；没有时为 null。
     */
    static View resolveOverlayRoot(Activity activity, View excludeHost) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        List<View> roots = windowRoots();
        // Walking backwards takes the most recently added window first, which is the topmost in
        // the order windows were added.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root == null || root == decor || root == excludeHost) {
                continue;
            }
            // A hidden root or one not yet laid out is skipped because it has nothing to capture.
            if (!root.isShown() || root.getWidth() <= 0 || root.getHeight() <= 0) {
                continue;
            }
            if (belongsTo(root, activity, decor)) {
                return root;
            }
        }
        return null;
    }

    private static boolean belongsTo(View root, Activity activity, View decor) {
        // A dialog shares the Activity's window token and a sub-window's application token matches
        // it; this test needs an attached decor, or else the context walk below decides.
        if (decor != null && decor.getWindowToken() != null
                && (root.getWindowToken() == decor.getWindowToken()
                || root.getApplicationWindowToken() == decor.getWindowToken())) {
            return true;
        }
        android.content.Context c = root.getContext();
        // Unwraps ContextWrapper layers, such as a themed wrapper, until it reaches the Activity
        // or a base that is not a wrapper.
        while (c instanceof android.content.ContextWrapper) {
            if (c == activity) {
                return true;
            }
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return false;
    }

    /** 进程内所有窗口的根 View，按添加顺序；读取失败时为空列表 */
    @SuppressWarnings("unchecked")
    private static List<View> windowRoots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = global.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            Object value = views.get(instance);
            if (value instanceof List) {
                // Copied so that the backward scan is not affected by windows added or removed
                // while it runs.
                return new ArrayList<>((List<View>) value);
            }
        } catch (Throwable t) {
            // Any reflection failure, such as a missing or blocked field, is logged and treated as
            // having no windows.
            LogUtil.w("[frame]", "window roots unavailable", t);
        }
        return new ArrayList<>();
    }
}
