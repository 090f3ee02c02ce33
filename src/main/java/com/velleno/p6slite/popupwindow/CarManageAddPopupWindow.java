/*
 * Bottom popup offering two photo choices that are forwarded to the caller's callback, with cancel
 * and close views that only dismiss it.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;

public class CarManageAddPopupWindow extends BasePopupWindow {
    private OnClickCallback callback;

    public void setCallback(OnClickCallback callback) {
        this.callback = callback;
    }

    public CarManageAddPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected void initData() {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        // These rows call the callback directly and do not dismiss the popup, so setCallback must
        // be called before the popup is shown.
        findViewById(R.id.ll_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onTakePhoto();
            }
        });
        findViewById(R.id.ll_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onTakePic();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_car_manage_add;
    }

    /**
     * onTakePhoto is bound to ll_take_photo and onTakePic to ll_take_pic.
     */
    public interface OnClickCallback {
        void onTakePhoto();

        void onTakePic();
    }
}
