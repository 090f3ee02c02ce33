/*
 * A variant of the list popup that builds a SelectNVRNewDialogAdapter for its rows and uses the
 * dialog_select_new layout.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectDialogAdapter;
import com.velleno.p6slite.adapter.select.SelectNVRNewDialogAdapter;

public class SelectNVRNameNewPopupWindow extends SelectPopupWindow {
    public SelectNVRNameNewPopupWindow(Context context, View anchor) {
        super(context, anchor);
        // setTextSelMode affects only an adapter that already exists at this point.
        setTextSelMode(true);
    }

    @Override
    protected SelectDialogAdapter getAdapter() {
        return new SelectNVRNewDialogAdapter(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_new;
    }
}
