/*
 * Shows a popup offering three playback record types and keeps a label in step with the choice.
 * The popup's list order (intelligent, normal, event) matches the switch in changeTextView. The
 * selected index plus one is reported through the callback, so the listener sees types 1 to 3.
 */
package com.velleno.p6slite.playback.aiot.sdcard.lowpower.controller;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackRecordTypeFuc;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AovAiotPlaybackRecordTypeFuc extends AiotPlaybackRecordTypeFuc {
    private TextView tvRecordType;

    public AovAiotPlaybackRecordTypeFuc(View rootView, int defaultType) {
        super(rootView, defaultType);
    }

    @Override
    protected void initView() {
        super.initView();

        tvRecordType = findViewById(R.id.tv_record_selected);

        // The label starts on the normal-mode string, which is list index 1.
        changeTextView(1);
    }

    @Override
    protected void showRecordTypeDialog() {
        List<SelectBean> selectBeans = new ArrayList<>();
        SelectBean selectBean1 = new SelectBean(mContext.getString(R.string.playback_mode_intelli), false);
        SelectBean selectBean2 = new SelectBean(mContext.getString(R.string.playback_mode_normal), false);
        SelectBean selectBean3 = new SelectBean(mContext.getString(R.string.playback_mode_event), false);
        selectBeans.add(selectBean1);
        selectBeans.add(selectBean2);
        selectBeans.add(selectBean3);

        SelectPopupWindow selectPopupWindow = new SelectPopupWindow(mContext, linearRecordType);
        selectPopupWindow.setDrawUnderSystemBars(true);
        // Every item is added unselected, so the popup highlights none of them.
        selectPopupWindow.setList(false, selectBeans);
        selectPopupWindow.setCallback(position -> {
            selectPopupWindow.dismissPopupWindow();
            changeTextView(position);
            // The listener receives a one-based type: picking event at index 2 reports 3.
            callback.onPlaybackRecordType(position+1);
        });
        selectPopupWindow.show();
    }

    /**
     * Maps a list index from 0 to 2 to its label; any other index leaves the text as it is.
     */
    private void changeTextView(int position) {
        switch (position) {
            case 0:
                tvRecordType.setText(mContext.getString(R.string.playback_mode_intelli));
                break;
            case 1:
                tvRecordType.setText(mContext.getString(R.string.playback_mode_normal));
                break;
            case 2:
                tvRecordType.setText(mContext.getString(R.string.playback_mode_event));
                break;
            default:
                break;
        }
    }

}
