/*
 * Shows IR-cut mode choices as a single-choice list. A checked item is drawn in highlight colours
 * with its row selected. Tapping an unchecked item unchecks the first checked item, checks the
 * tapped one, redraws both rows and passes the position and mode to an optional listener. The
 * items' isChecked flags are the only selection state, and the adapter changes them in place.
 */
package com.velleno.p6slite.linkwill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

import java.util.List;

public class LinkNightModeAdapter extends RecyclerView.Adapter<LinkNightModeAdapter.ChannelsHolder> {
    private List<IrCutItem> mList;

    private boolean isShowCheckImage = true;
    private Context mContext;

    public LinkNightModeAdapter(Context mContext, List<IrCutItem> list) {
        mList = list;
        this.mContext = mContext;
    }

    /**
     * Replaces the whole list and redraws every row; the new items' isChecked flags decide the
     * selection.
     */
    public void setData(List<IrCutItem> data) {
        mList = data;
        notifyDataSetChanged();
    }

    public void setShowCheckImage(boolean isShowCheckImage) {
        this.isShowCheckImage = isShowCheckImage;
    }

    @Override
    public ChannelsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_night_mode, parent, false);
        ChannelsHolder h = new ChannelsHolder(v);
        return h;
    }

    @Override
    public void onBindViewHolder(final ChannelsHolder holder, final int position) {
        final IrCutItem item = mList.get(position);
        holder.name.setText(item.name);
        holder.prompt.setText(item.prompt);
        // Both colour branches and setSelected are set each time because holders are reused.
        if (item.isChecked) {
            UIUtils.setTextColor(holder.name,mContext.getResources().getColor(R.color.get_code));
            UIUtils.setTextColor(holder.prompt,mContext.getResources().getColor(R.color.get_code));
            holder.relativeLayout.setSelected(true);

        } else {
            UIUtils.setTextColor(holder.name,mContext.getResources().getColor(R.color.add_device_color));
            UIUtils.setTextColor(holder.prompt,mContext.getResources().getColor(R.color.color_record_tips));
            holder.relativeLayout.setSelected(false);

        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked does nothing and does not call the
                // listener.
                if (!item.isChecked) {
                    // The loop stops at the first checked item, which keeps one selection as long
                    // as at most one item starts checked. Example: A is checked and C is tapped,
                    // so A is cleared and row 0 redrawn, C is checked and row 2 redrawn, and the
                    // listener gets 2 and C's mode.
                    for (int i = 0; i < mList.size(); i++) {
                        IrCutItem ci = mList.get(i);
                        if (ci.isChecked) {
                            ci.isChecked = false;
                            notifyItemChanged(i);
                            break;
                        }
                    }
                    item.isChecked = true;
                    // Uses the position captured at bind time to redraw the tapped row.
                    notifyItemChanged(position);
                    if (mListener != null) {
                        mListener.onItemClick(position, item.irCutMode);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mList == null) return 0;
        return mList.size();
    }

    class ChannelsHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView prompt;
        View layout;
        RelativeLayout relativeLayout;

        public ChannelsHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ircut_item_layout);
            name = (TextView) itemView.findViewById(R.id.param_name);
            prompt = (TextView) itemView.findViewById(R.id.param_prompt);
            // The same id as layout, so clicks and the selected state use one view.
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.ircut_item_layout);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String irCutMode);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Display text, mode value and checked flag for one row; the adapter changes isChecked on
     * taps.
     */
    public static class IrCutItem {
        String name;
        String prompt;
        String irCutMode;
        boolean isChecked;

        public IrCutItem(String name, String prompt, String irCutMode, boolean isChecked) {
            this.name = name;
            this.prompt = prompt;
            this.irCutMode = irCutMode;
            this.isChecked = isChecked;
        }
    }
}
