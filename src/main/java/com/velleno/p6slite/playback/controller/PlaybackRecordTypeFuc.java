/*
 * Lets the user pick a playback record type from a popup opened by the select-record row. The last
 * choice is kept in recordType, so the next popup opens with it, and each choice is forwarded to
 * the optional callback. Subclasses can override createRecordTypePopup to supply a different
 * popup.
 */
package com.velleno.p6slite.playback.controller;

import android.os.Handler;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.popupwindow.SelectRecordTypeNewPopupWindow;

public class PlaybackRecordTypeFuc extends BasePlaybackController {

    private View linearRecordType;
    private int recordType;

    public void setCallback(OnPlaybackRecordTypeCallback callback) {
        this.callback = callback;
    }

    private OnPlaybackRecordTypeCallback callback;

    public PlaybackRecordTypeFuc(View rootView, CmdManager cmdManager, Handler cmdHandler, String did, int recordType) {
        super(rootView, cmdManager, cmdHandler, did);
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
        linearRecordType.setOnClickListener(v -> {
            showRecordTypeDialog();
        });
    }

    protected SelectRecordTypeNewPopupWindow createRecordTypePopup() {
        SelectRecordTypeNewPopupWindow selectRecordTypeNewPopup = new SelectRecordTypeNewPopupWindow(mContext,
                mRootView, recordType);
        return selectRecordTypeNewPopup;
    }

    private void showRecordTypeDialog() {
        // A new popup is built on every tap, seeded with the current recordType.
        SelectRecordTypeNewPopupWindow selectRecordTypeNewPopup = createRecordTypePopup();
        selectRecordTypeNewPopup.setCallback(type -> {
            // The choice is stored before notifying, and a null callback is allowed.
            recordType = type;
            if (callback != null) {
                callback.onPlaybackRecordType(type);
            }
        });
        selectRecordTypeNewPopup.show();
    }

    public interface OnPlaybackRecordTypeCallback {
        void onPlaybackRecordType(int type);
    }
}
