/*
 * A SelectDialogAdapter variant whose rows use the box views whatever mode setList was given, and
 * which adds the param line under the value. Selection works as in the base class: a tap marks
 * only that row, refreshes the list and reports its index.
 */
package com.velleno.p6slite.adapter.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;

public class SelectNVRNewDialogAdapter extends SelectDialogAdapter {
    public SelectNVRNewDialogAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_select_nvr_new_box, parent, false));
    }

    /**
     * Replaces the base binding entirely. rlBox, lineText and tvBoxPrompt are never touched, so
     * item_select_nvr_new_box must supply tvBoxValue, tvParam, imgBox, line_item and the divider
     * view.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final int p = position;
        SelectBean bean = list.get(position);

        holder.tvBoxValue.setText(bean.value);
        if (isTextSelMode) {
            holder.tvBoxValue.setSelected(bean.isShow);
        }
        if (!TextUtils.isEmpty(bean.param)) {
            holder.tvParam.setVisibility(View.VISIBLE);
            holder.tvParam.setText(bean.param);
        } else {
            holder.tvParam.setVisibility(View.GONE);
        }

        holder.imgBox.setVisibility(bean.isShow ? View.VISIBLE : View.INVISIBLE);

        if (position == list.size() - 1) {
            holder.divideLine.setVisibility(View.GONE);
        }

        holder.lineItem.setOnClickListener(v -> {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).isShow= p == i;
            }
            notifyDataSetChanged();
            if (callback != null) {
                callback.onSelect(p);
            }
        });
    }
}
