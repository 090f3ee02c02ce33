/*
 * The same selection list as SelectDialogAdapter, with rows inflated from the grey box layout;
 * binding, selection and the callback are all inherited.
 */
package com.velleno.p6slite.adapter.select;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;

public class SelectGreyDialogAdapter extends SelectDialogAdapter {
    public SelectGreyDialogAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_select_box_grey, parent, false));
    }
}
