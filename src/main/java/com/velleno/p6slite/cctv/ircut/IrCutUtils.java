/*
 * Switches the IR-cut settings screen between its six mode panels by visibility alone.
 */
package com.velleno.p6slite.cctv.ircut;

import android.view.View;

import com.velleno.p6slite.R;

/**
 * 夜视模式页切换：每种模式一块设置页，只显示当前模式的那一块。
 */
public class IrCutUtils {

    /**
     * The panels that take part; a pageId not in this list hides every panel found.
     */
    private static final int[] MODE_PAGES = {
            R.id.layout_cctv_ircut_normal_infrared,
            R.id.layout_cctv_ircut_normal_white,
            R.id.layout_cctv_ircut_color,
            R.id.layout_cctv_ircut_intelligent,
            R.id.layout_cctv_ircut_var_infrared,
            R.id.layout_cctv_ircut_var_white
    };

    /**
     * 显示 pageId 对应的模式页，隐藏其余模式页。rootView 中找不到的页跳过。
     */
    public static void showIrCutModePage(View rootView, int pageId) {
        if (rootView == null) return;
        for (int id : MODE_PAGES) {
            View page = rootView.findViewById(id);
            if (page != null) {
                // GONE rather than INVISIBLE, so hidden panels take no space.
                page.setVisibility(id == pageId ? View.VISIBLE : View.GONE);
            }
        }
    }
}
