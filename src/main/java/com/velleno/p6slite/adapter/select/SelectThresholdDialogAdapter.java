/*
 * Runs the base binding on the new box layout, then rewrites the box text so that the row whose
 * integer value equals tag gets the record_reset string appended in full-width parentheses.
 */
package com.velleno.p6slite.adapter.select;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;

public class SelectThresholdDialogAdapter extends SelectDialogAdapter {
    private int tag;

    public SelectThresholdDialogAdapter(Context context, int tag) {
        super(context);
        this.tag = tag;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_select_new_box, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SelectBean bean = list.get(position);
        // Every value must parse as a decimal int or this bind throws; for example, with tag 30,
        // the value "30" shows "30（", then the reset text, then "）".
        int threshold = Integer.parseInt(bean.value);
        holder.tvBoxValue.setText(tag == threshold ? bean.value + "（" + mContext.getResources().getString(R.string.record_reset) + "）" : bean.value);
    }
}
