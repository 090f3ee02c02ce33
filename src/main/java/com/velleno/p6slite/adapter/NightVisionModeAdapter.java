/*
 * Lists night-vision (IR-cut) modes in a RecyclerView with single selection. Each IrCutItem
 * carries its own isChecked flag, and binding styles the row from that flag. Tapping an unchecked
 * row clears the first checked item, checks the tapped one, refreshes both rows and reports the
 * item's irCutMode to the registered listener. The adapter keeps the caller's list by reference,
 * so the caller also sees the flags changed here.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.IrCutItem;
import com.velleno.p6slite.utils.UIUtils;

import java.util.List;

public class NightVisionModeAdapter extends RecyclerView.Adapter<NightVisionModeAdapter.ChannelsHolder> {
    private List<IrCutItem> mList;
    private Context mContext;
    private OnItemClickListener mListener;

    public NightVisionModeAdapter(Context context, List<IrCutItem> list) {
        mList = list;
        mContext = context;
    }

    /**
     * Replaces the whole list and redraws every row; the new list is held by reference, like the
     * one given to the constructor.
     */
    public void setData(List<IrCutItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ChannelsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ircut_mode_view, parent, false);
        return new ChannelsHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChannelsHolder holder, final int position) {
        final IrCutItem item = mList.get(position);
        holder.name.setText(item.name);
        holder.prompt.setText(item.prompt);
        // The check image is hidden on every row, so selection shows only through the background
        // and text colours.
        UIUtils.setVisibility(holder.checkImage, false);
        if (item.isChecked) {
            holder.layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_item_night_mode_checked));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.get_code));
            holder.prompt.setTextColor(mContext.getResources().getColor(R.color.get_code));
        } else {
            holder.layout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_item_night_mode));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.add_device_color));
            holder.prompt.setTextColor(mContext.getResources().getColor(R.color.color_record_tips));
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked does nothing, so the UI can never leave
                // zero modes selected once one is checked.
                if (!item.isChecked) {
                    // The loop stops at the first checked item it finds, clears it and refreshes
                    // only that row.
                    for (int i = 0; i < mList.size(); i++) {
                        IrCutItem temp = mList.get(i);
                        if (temp.isChecked) {
                            temp.isChecked = false;
                            notifyItemChanged(i);
                            break;
                        }
                    }
                    item.isChecked = true;
                    notifyItemChanged(position);
                    // The listener is optional; without one, the selection still changes on
                    // screen.
                    if(mListener!= null){
                        mListener.onItemClick(position, item.irCutMode);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    class ChannelsHolder extends RecyclerView.ViewHolder {
        View layout;
        TextView name;
        TextView prompt;
        ImageView checkImage;

        public ChannelsHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ircut_item_layout);
            name = (TextView) itemView.findViewById(R.id.param_name);
            prompt = (TextView) itemView.findViewById(R.id.param_prompt);
            checkImage = (ImageView) itemView.findViewById(R.id.check_image);
        }
    }

    public interface OnItemClickListener{
        /**
         * Receives the adapter position and the irCutMode string of the newly selected item.
         */
        void onItemClick(int position, String mode);
    }
}
