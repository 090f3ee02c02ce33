/*
 * Shows a full-width tips popup at the bottom of the screen, three quarters of the screen tall,
 * dims the host window while it is open and restores it on dismiss. Its button or a touch outside
 * closes it.
 */
package com.velleno.p6slite.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velleno.p6slite.R;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.ScreenUtils;

public class WifiTipsPopupWindow {

    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mAnchor;

    public WifiTipsPopupWindow(Context mContext, View mAnchor) {
        this.mContext = mContext;
        this.mAnchor = mAnchor;
    }

    /**
     * Each call builds a new PopupWindow and replaces the previous reference.
     */
    public void show(){
        int height = ScreenUtils.getScreenHeight(mContext);
        int k = 3;
        // Multiplies before dividing: a 2000 px screen gives 6000 / 4 = 1500 px.
        height *= k;
        height /= 4;
        View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_wifi_tips, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The returned value, negated, is the y offset from the bottom edge.
        int bottomNavBarHeight = BasePopupWindow.prepareBottomPopupForAndroid16(mContext, mPopupWindow, view, mAnchor);
        mPopupWindow.showAtLocation(mAnchor, Gravity.BOTTOM, 0, -bottomNavBarHeight);
        view.findViewById(R.id.wifi_tips_known_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        // Casting mContext requires an Activity context; the dismiss listener undoes the dimming
        // however the popup closes.
        ScreenUtils.dimWindow(((Activity)mContext).getWindow());
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(((Activity)mContext).getWindow());
            }
        });
    }

    /**
     * False before the first show.
     */
    public boolean isShowing(){
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismissPopupWindow() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
