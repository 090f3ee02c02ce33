/*
 * A threshold selection popup. It reuses SelectPopupWindow, turns on text selection mode, supplies
 * its own layout, and builds a SelectThresholdDialogAdapter keyed by the tag given at
 * construction.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectDialogAdapter;
import com.velleno.p6slite.adapter.select.SelectThresholdDialogAdapter;

public class SelectThresholdPopupWindow extends SelectPopupWindow {

    /**
     * Stays -1 until the constructor assigns it; it is passed unchanged to the adapter.
     */
    private int tag = -1;

    public SelectThresholdPopupWindow(Context context, View anchor, int tag) {
        super(context, anchor);
        setTextSelMode(true);
        this.tag = tag;
    }

    @Override
    protected SelectDialogAdapter getAdapter() {
        // A new adapter is built on each call, and it receives whatever tag holds at that moment.
        return new SelectThresholdDialogAdapter(mContext, tag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_new;
    }
}
