/*
 * Switches the bottom area of the live screen between the PTZ control panel and the function
 * button list. show(isPtz) passes opposite flags to the two sides, for both visibility and the
 * selected state of each tab's icon and text. The PTZ tab opens only when the user has PTZ access
 * and the stream is playing, while the function tab opens on any tap.
 */
package com.velleno.p6slite.live.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.UIUtils;

/**
 * 直播界面底部按钮切换
 */
public class LiveBottomSwitch extends BaseLiveController {

    //组件
    protected ViewGroup vgPtz;
    protected RecyclerView rvFuncList;

    protected ViewGroup layoutPtz;
    protected ImageView ivPtz;
    protected TextView tvPtz;

    protected ViewGroup layoutFunc;
    protected ImageView ivFunc;
    protected TextView tvFunc;


    protected boolean isCollapsed = true;

    public LiveBottomSwitch(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        rvFuncList = findViewById(R.id.live_func_btn_list);
        vgPtz = findViewById(R.id.layout_live_ptz);

        layoutPtz = findViewById(R.id.live_ptz_btn_layout);
        ivPtz = findViewById(R.id.live_ptz_btn_icon);
        tvPtz = findViewById(R.id.live_ptz_btn_text);
        layoutFunc = findViewById(R.id.live_func_btn_layout);
        ivFunc = findViewById(R.id.live_func_btn_icon);
        tvFunc = findViewById(R.id.live_func_btn_text);
    }

    @Override
    protected void initData() {
        // Users with PTZ access start on the PTZ panel, others on the function list.
        boolean hasPtzAccess = AccessUtils.hasPtzAccess(mContext, mDeviceInfo);
        if (hasPtzAccess) {
            show(true);
        } else {
            show(false);
        }
        layoutPtz.setOnClickListener(v -> showPtz());
        layoutFunc.setOnClickListener(v -> show(false));
    }

    protected void showPtz() {
        // Access is checked again on every tap rather than cached.
        if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
            showToast(R.string.permission_no_access);
            return;
        }
        if (!isPlay()) {
            return;
        }
        show(true);
    }

    protected void show(boolean isPtz) {
        //云台
        UIUtils.setVisibility(vgPtz, isPtz);
        ivPtz.setSelected(isPtz);
        tvPtz.setSelected(isPtz);
        //功能
        isPtz = !isPtz;
        UIUtils.setVisibility(rvFuncList, isPtz);
        ivFunc.setSelected(isPtz);
        tvFunc.setSelected(isPtz);
    }

}
