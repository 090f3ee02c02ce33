/*
 * Binds permission rows through the BaseQuickAdapter library. Each PermissionItem supplies an
 * icon, a name and an isAllowed flag, and the flag picks both the state text and its colour.
 * Tapping the state text passes the row's position to DealCallback, if one was given.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.PermissionItem;

import java.util.List;

public class OneCallPermissionAdapter extends BaseQuickAdapter<PermissionItem, OneCallPermissionAdapter.ViewHolder> {

    private DealCallback dealCallback;

    public OneCallPermissionAdapter(DealCallback dealCallback) {
        this(null, dealCallback);
    }

    public OneCallPermissionAdapter(List<PermissionItem> data, DealCallback dealCallback) {
        this(data);
        this.dealCallback = dealCallback;
    }

    /**
     * This constructor leaves dealCallback null, so taps on the state text are ignored.
     */
    public OneCallPermissionAdapter(List<PermissionItem> data) {
        super(R.layout.one_call_permission_item, data);
    }

    @Override
    protected void convert(ViewHolder viewHolder, PermissionItem permissionItem) {
        viewHolder.ivIcon.setImageResource(permissionItem.icon);
        viewHolder.tvName.setText(permissionItem.name);
        viewHolder.tvState.setText(getContext().getString(permissionItem.isAllowed ? R.string.opened : R.string.push_setting));
        // Allowed items show the opened text in grey; all others show the push_setting text in
        // blue.
        viewHolder.tvState.setTextColor(Color.parseColor(permissionItem.isAllowed ? "#FF898A8C" : "#5B86F6"));
        viewHolder.tvState.setOnClickListener(view -> {
            if (dealCallback != null) {
                // The position is read when the tap happens, not when the row was bound, so it
                // reflects the holder's current layout position.
                dealCallback.onDeal(viewHolder.getLayoutPosition());
            }
        });
    }

    static class ViewHolder extends BaseViewHolder {

        ImageView ivIcon;
        TextView tvName;
        TextView tvState;

        public ViewHolder(View view) {
            super(view);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvState = itemView.findViewById(R.id.tv_state);
        }
    }

    public interface DealCallback {
        void onDeal(int position);
    }

}
