/*
 * A variant of the list popup that builds a SelectNewDialogAdapter for its rows and uses the
 * dialog_select_new layout.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectDialogAdapter;
import com.velleno.p6slite.adapter.select.SelectNewDialogAdapter;

public class SelectNewPopupWindow extends SelectPopupWindow {
    public SelectNewPopupWindow(Context context, View anchor) {
        super(context, anchor);
        // setTextSelMode is forwarded only to an adapter that already exists.
        setTextSelMode(true);
    }

    @Override
    protected SelectDialogAdapter getAdapter() {
        return new SelectNewDialogAdapter(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_select_new;
    }
}
