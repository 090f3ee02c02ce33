/*
 * Shows channel names in a RecyclerView and passes each tap on a row to an optional listener,
 * along with the row's position and name. setData swaps the list and refreshes every row.
 */
package com.velleno.p6slite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;

import java.util.List;

/**
 * ClassName : ChannelListAdapter
 * Description : 通道列表适配器
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelsHolder> {
    /**
     * Must be non-null before the RecyclerView counts items, because getItemCount reads its size
     * directly.
     */
    private List<String> mList;
    private OnChannelClickListener mListener;

    public ChannelListAdapter(List<String> list) {
        mList = list;
    }

    /**
     * 外部调用设置数据
     * @param list
     */
    public void setData(List<String> list){
        mList = list;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChannelsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
            return new ChannelsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelsHolder holder, final int position) {

        final String name = (mList.get(position));
        holder.channelName.setText(name);
        // The listener is read when the tap happens, so a listener set after binding still
        // receives taps. With no listener set, taps are ignored.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onChannelClick(position, mList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ChannelsHolder extends RecyclerView.ViewHolder{
        TextView channelName;
        View item;

        public ChannelsHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.layout_channel_item);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
        }
    }

    public void setOnChannelClickListener (OnChannelClickListener listener){
        mListener = listener;
    }

    /**
     * Receives the tapped row's position and its name, read from the list at the moment of the
     * tap.
     */
    public interface OnChannelClickListener {
        public void onChannelClick(int position, String detail);
    }
}
