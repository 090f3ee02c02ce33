/*
 * Clears InputMethodManager's references to views that belong to a given context, reading hidden
 * fields by name through reflection so each one present on the running platform is checked.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 修复 InputMethodManager 持有已销毁 Activity 的 View 导致的内存泄漏（在 onDestroy 中调用）
 */
public class FixMemLeak {
    private static final String[] FIELDS = {"mLastSrvView", "mCurRootView", "mServedView", "mNextServedView"};

    public static void fixLeak(Context context) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        for (String name : FIELDS) {
            try {
                // Each name is looked up on its own, so a field missing on one platform version
                // does not stop the others from being tried.
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object obj = field.get(imm);
                // Only non-null View values are touched; the identity check below means passing
                // the Activity itself clears views created with it, while views of other contexts
                // stay referenced.
                if (obj instanceof View) {
                    View view = (View) obj;
                    // 只清除属于当前 Context 的 View
                    if (view.getContext() == context) {
                        field.set(imm, null);
                    }
                }
            } catch (Throwable ignored) {
                // 不同系统版本字段不同，找不到时忽略
            }
        }
    }
}
