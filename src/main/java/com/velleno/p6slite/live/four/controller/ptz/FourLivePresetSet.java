/*
 * Adapts the inherited preset controller: its cancel control comes from a separate title view, and
 * preset numbers are accepted only from 1 to 256.
 */
package com.velleno.p6slite.live.four.controller.ptz;

import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.controller.ptz.LivePresetSet;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

public class FourLivePresetSet extends LivePresetSet {
    protected View layoutTitle;

    public FourLivePresetSet(View content, View title, View view, DatabaseManager db, BasePopupWindow popup) {
        super(content, view, db, popup);
        layoutTitle = title;
    }

    @Override
    protected void initView() {
        super.initView();
        // Runs after super.initView(), so this lookup replaces any tvCancel the parent set up.
        tvCancel = layoutTitle.findViewById(R.id.btn_back);
    }

    /**
     * Returns -1 as the rejection value, after showing the input tip.
     */
    @Override
    protected int getPresetNum(String strNum) {
        if (TextUtils.isEmpty(strNum)) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        int numb = Integer.parseInt(strNum);
        // Example: "256" returns 256, while "0" or "257" falls through to the tip and -1.
        if (numb > 0 && numb < 257) {
            return numb;
        }
        showToast(R.string.input_preset_point_num_tips);
        return -1;
    }
}
