/*
 * Reuses all of SelectDialogAdapter's binding and click handling, changing only the row layout to
 * item_select_new_box.
 */
package com.velleno.p6slite.adapter.select;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;

public class SelectNewDialogAdapter extends SelectDialogAdapter {
    public SelectNewDialogAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // SelectThresholdDialogAdapter inflates this same layout.
        return new ViewHolder(inflater.inflate(R.layout.item_select_new_box, parent, false));
    }
}
