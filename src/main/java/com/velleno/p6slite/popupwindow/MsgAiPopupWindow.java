/*
 * Shows a popup with three actions (AI help search, take a photo, pick a picture), each forwarded
 * to a callback, plus a close icon that only dismisses it.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;

public class MsgAiPopupWindow extends BasePopupWindow {

    public interface OnClickCallback {
        void onSearchAiHelp();

        void onTakePhoto();

        void onTakePic();
    }

    private OnClickCallback callback = null;

    public void setCallback(OnClickCallback callback) {
        this.callback = callback;
    }

    public MsgAiPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected void initData() {

        //直接拍照
        findViewById(R.id.ll_take_photo).setOnClickListener(new View.OnClickListener() {
            // None of the action rows dismisses the popup, and the callback must be set before any
            // row is tapped, since it is called without a null check.
            @Override
            public void onClick(View view) {
                callback.onTakePhoto();
            }
        });

        //从相册选择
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

        // Like the photo rows, this leaves closing the popup to the callback or the close icon.
        findViewById(R.id.tv_search_ai_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSearchAiHelp();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_msg_ai;
    }
}
