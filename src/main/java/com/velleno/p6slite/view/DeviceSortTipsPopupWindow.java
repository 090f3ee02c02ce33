/*
 * Shows a hint popup anchored under the second visible row of a RecyclerView and closes it when
 * its acknowledge button is tapped. The two static methods read and set one shared-preference flag
 * under a single key, so callers can check hasTipsShown before show and call saveTipsKnown once
 * the hint has been seen.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

public class DeviceSortTipsPopupWindow {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private RecyclerView mRecyclerView;

    public DeviceSortTipsPopupWindow(Context context,RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    public void show() {
        LogUtils.e("rzk","mRecyclerView.getChildCount(): " + mRecyclerView.getChildCount());
        // getChildCount counts only row views currently attached, not adapter items, so with fewer
        // than two rows on screen nothing is shown.
        if (mRecyclerView.getChildCount()<2){
            return;
        }
        View childView = mRecyclerView.getChildAt(1);

        // 计算弹出窗口的位置和大小
        int statusBarHeight = (int) mContext.getResources().getDimension(R.dimen.common_margin_10);
        int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The same margin dimension is subtracted on both sides; e.g. a 1080-px screen with a
        // 10-px margin gives a 1060-px popup.
        int popupWidth = ScreenUtils.getScreenWidth(mContext) - statusBarHeight*2;  // 屏幕宽度减去两侧边距

        // 创建布局填充器
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View popupView = inflater.inflate(R.layout.layout_device_sort_tips, null);

        // 创建弹出窗口
        mPopupWindow = new PopupWindow(popupView, popupWidth, popupHeight);
        // An empty background together with outside-touchable lets a tap outside the popup close
        // it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // The margin is reused as offsets: the popup starts one margin right of the row's left
        // edge and overlaps its bottom by one margin.
        mPopupWindow.showAsDropDown(childView,statusBarHeight,-statusBarHeight);

        // 初始化弹出窗口中的控件
        View knownBtn = popupView.findViewById(R.id.device_sort_tips_known_btn);
        knownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismissPopupWindow() {
        // Does nothing if show never built a window or the window is already closed.
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public static boolean hasTipsShown(Context context){
        return SharedPreferenceUtil.getBoolean(context,"show_device_sort_tips");
    }

    public static void saveTipsKnown(Context context){
        SharedPreferenceUtil.putBoolean(context,"show_device_sort_tips",true);
    }
}
