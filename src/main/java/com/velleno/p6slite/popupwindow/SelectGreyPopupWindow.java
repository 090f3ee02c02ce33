/*
 * A variant of the list popup that builds a SelectGreyDialogAdapter for its rows and uses the
 * dialog_select_new layout.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectDialogAdapter;
import com.velleno.p6slite.adapter.select.SelectGreyDialogAdapter;

public class SelectGreyPopupWindow extends SelectPopupWindow {
    public SelectGreyPopupWindow(Context context, View anchor) {
        super(context, anchor);
        // setTextSelMode reaches the adapter only if it already exists when this constructor runs.
        setTextSelMode(true);
    }

    @Override
    protected SelectDialogAdapter getAdapter() {
        return new SelectGreyDialogAdapter(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_new;
    }
}
