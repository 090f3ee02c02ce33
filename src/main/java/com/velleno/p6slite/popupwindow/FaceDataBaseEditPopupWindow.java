/*
 * Shows a popup with two actions: its edit and modify rows forward to a callback and its cancel
 * button only closes it; neither row closes the popup itself.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;

public class FaceDataBaseEditPopupWindow extends BasePopupWindow {

    public interface OnSelectCallback {
        void onEdit();

        void onModify();
    }

    private OnSelectCallback callback = null;

    public void setCallback(OnSelectCallback callback) {
        this.callback = callback;
    }

    public FaceDataBaseEditPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        findViewById(R.id.btn_cancel).setOnClickListener(view -> dismissPopupWindow());


        // The callback must be set before these rows are tapped, as it is called without a null
        // check.
        findViewById(R.id.ll_edit).setOnClickListener(view -> callback.onEdit());

        //修改人脸库
        findViewById(R.id.ll_modify).setOnClickListener(view -> callback.onModify());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_face_data_base_edit;
    }
}
