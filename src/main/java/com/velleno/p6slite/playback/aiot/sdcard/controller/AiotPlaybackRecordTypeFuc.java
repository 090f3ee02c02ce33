/*
 * Lets the user pick a playback record type from a popup that opens when the record-type row is
 * tapped. The current recordType is passed to the popup. The chosen tag replaces recordType, so
 * the next popup receives the latest choice, and it is forwarded to the callback when one is set.
 * setCallback can be called at any time, because the callback is read only when a selection is
 * made.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.popupwindow.SelectRecordTypeNewPopupWindow;

public class AiotPlaybackRecordTypeFuc extends BaseAiotPlaybackController {
    protected View linearRecordType;//录像类型布局
    protected int recordType;
    protected OnPlaybackRecordTypeCallback callback;

    public void setCallback(OnPlaybackRecordTypeCallback callback) {
        this.callback = callback;
    }

    public AiotPlaybackRecordTypeFuc(View mRootView, int recordType) {
        super(mRootView);
        this.recordType = recordType;
    }

    @Override
    protected void initView() {
        super.initView();
        linearRecordType = findViewById(R.id.linear_select_record);
    }

    @Override
    protected void initData() {
        super.initData();
        linearRecordType.setOnClickListener(v -> showRecordTypeDialog());
    }

    protected void showRecordTypeDialog() {
        SelectRecordTypeNewPopupWindow popupWindow = new SelectRecordTypeNewPopupWindow(mContext, mRootView, recordType);
        popupWindow.setDrawUnderSystemBars(true);
        popupWindow.setCallback(tag -> {

            // The field is updated even when no callback is registered, so the selection is kept
            // without a listener.
            recordType = tag;
            if (callback!=null){
                callback.onPlaybackRecordType(tag);
            }
        });
        popupWindow.show();
    }

    public interface OnPlaybackRecordTypeCallback{
        void onPlaybackRecordType(int recordType);
    }
}
