/*
 * Shows a scan-help dialog on BasePopupWindow with an image loaded through Glide, a back button
 * that dismisses it, and an optional "add by other" row. The row's visibility comes from a flag
 * that may be set before or after initData. Tapping the row only calls the callback; the dialog
 * stays open.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;

public class WifiDeviceScanNotTipsPopupWindow extends BasePopupWindow {
    private LinearLayout linear_add_by_other;
    /**
     * The row starts hidden unless showLinearAddByOther(true) is called.
     */
    private boolean isShowAddByOther = false;
    private OnDeviceScanNotCallback callback;

    public WifiDeviceScanNotTipsPopupWindow(Context context, View layout) {
        super(context, layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_scan_not_tips;
    }


    public interface OnDeviceScanNotCallback {
        void onAddByOther();
    }

    public void setCallback(OnDeviceScanNotCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.qr_scan_anim);
        // Glide loads the drawable into the image view tied to mContext's lifecycle.
        Glide.with(mContext).load(R.drawable.qr_can).into(imageView);
        linear_add_by_other = (LinearLayout) findViewById(R.id.linear_add_by_other);
        // The dialog is not dismissed here, so the callback must close it if needed.
        linear_add_by_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAddByOther();
                }
            }
        });
        // Applies any flag set before the views existed.
        if (linear_add_by_other != null) {
            linear_add_by_other.setVisibility(isShowAddByOther ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Before initData runs, only the flag is stored, and initData applies it later.
     */
    public void showLinearAddByOther(boolean isShow) {
        isShowAddByOther = isShow;
        if (linear_add_by_other != null) {
            linear_add_by_other.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
