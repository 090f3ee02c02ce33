/*
 * Lets the user pick exactly one recording type, or all types, by tapping rows; each row maps to
 * one integer code. The class keeps its own selectedType and its own copy of the callback, so
 * confirm reports the value chosen here. Taps on any other id go to the parent's click handling.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;

public class SelectNVRRecordTypePopupWindow extends SelectRecordTypeNewPopupWindow {
    private SelectRecordTypeNewPopupWindow.OnSelectRecordTypeCallback selectCallback;
    private int selectedType;

    public SelectNVRRecordTypePopupWindow(Context context, View anchor, int selectedType) {
        super(context, anchor, selectedType);
        this.selectedType = selectedType;
    }

    @Override
    public void setCallback(SelectRecordTypeNewPopupWindow.OnSelectRecordTypeCallback callback) {
        this.selectCallback = callback;
        // Also passed up, so the parent's own handling keeps working with the same callback.
        super.setCallback(callback);
    }

    @Override
    protected void initData() {
        super.initData();
        updateSingleSelectUi();
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        // The cancel button closes the popup and reports nothing.
        if (v.getId() == R.id.btn_cancel) {
            dismissPopupWindow();
            return;
        }

        if (v.getId() == R.id.btn_confirm) {
            // Dismisses first, then reports the current code. For example, tapping the pet row and
            // then confirm reports 128.
            dismissPopupWindow();
            if (selectCallback != null) {
                selectCallback.onSelect(selectedType);
            }
            return;
        }

        int id = v.getId();
        if (id == R.id.rl_all) {
            // Each row replaces the previous choice rather than adding to it.
            selectedType = 4095;
        } else if (id == R.id.rl_plan) {
            selectedType = 1;
        } else if (id == R.id.rl_move) {
            selectedType = 2;
        } else if (id == R.id.rl_alarm) {
            selectedType = 4;
        } else if (id == R.id.rl_pir) {
            selectedType = 8;
        } else if (id == R.id.rl_people) {
            selectedType = 16;
        } else if (id == R.id.rl_face) {
            selectedType = 32;
        } else if (id == R.id.rl_face_know) {
            selectedType = 64;
        } else if (id == R.id.rl_pet) {
            selectedType = 128;
        } else if (id == R.id.rl_fall) {
            selectedType = 256;
        } else if (id == R.id.rl_stranger) {
            selectedType = 1024;
        } else if (id == R.id.rl_fire) {
            selectedType = 2048;
        } else {
            // Ids not handled here are left to the parent, and the icons are not refreshed.
            super.onClick(v);
            return;
        }
        updateSingleSelectUi();
    }

    private void updateSingleSelectUi() {
        // 4095 表示全部类型
        boolean all = selectedType == 4095;
        // Because values are compared with ==, only one row's icon is lit at a time, except for
        // 4095, which lights every icon.
        setSelected(R.id.img_all, all);
        setSelected(R.id.img_plan, all || selectedType == 1);
        setSelected(R.id.img_move, all || selectedType == 2);
        setSelected(R.id.img_alarm, all || selectedType == 4);
        setSelected(R.id.img_pir, all || selectedType == 8);
        setSelected(R.id.img_people, all || selectedType == 16);
        setSelected(R.id.img_face, all || selectedType == 32);
        setSelected(R.id.img_face_know, all || selectedType == 64);
        setSelected(R.id.img_pet, all || selectedType == 128);
        setSelected(R.id.img_fall, all || selectedType == 256);
        setSelected(R.id.img_stranger, all || selectedType == 1024);
        setSelected(R.id.img_fire, all || selectedType == 2048);
    }

    private void setSelected(int viewId, boolean selected) {
        // Each id must exist in the layout as an ImageView, or the cast or the setSelected call
        // fails.
        ImageView view = (ImageView) findViewById(viewId);
        view.setSelected(selected);
    }
}
