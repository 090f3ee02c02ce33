/*
 * Lists playback channel names in a RecyclerView and marks one as selected. The selected row gets
 * a view_bg background and the others get white. selectItem holds that row's index; a tap updates
 * it and reports the position and the channel name to the listener.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;

import java.util.List;

public class PlaybackChannelListAdapter extends RecyclerView.Adapter<PlaybackChannelListAdapter.ChannelsHolder> {
    private List<String> mList;
    private OnChannelClickListener mListener;
    private Context mContext;

    /**
     * Starts at 0, so the first channel is highlighted until another index is set.
     */
    private int selectItem = 0;

    public PlaybackChannelListAdapter(Context context, List<String> list) {
        mList = list;
        mContext = context;
    }

    public void setData(List<String> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Only stores the index; the backgrounds change when rows are next bound, for example after
     * setData.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public ChannelsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playback_channel, parent, false);
        return new ChannelsHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChannelsHolder holder, final int position) {
        String channel = mList.get(position);
        holder.channelName.setText(channel);
        if(selectItem == position){
            holder.item.setBackground(mContext.getResources().getDrawable(R.color.view_bg));
        }else {
            holder.item.setBackground(mContext.getResources().getDrawable(R.color.white));
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only records the index here; backgrounds are redrawn only when rows are rebound.
                selectItem = position;
                if (mListener != null) {
                    mListener.onChannelClick(position, mList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // mList must not be null, because size is called without a guard.
        return mList.size();
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        mListener = listener;
    }

    class ChannelsHolder extends RecyclerView.ViewHolder {
        View item;
        TextView channelName;

        public ChannelsHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.layout_channel_item);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);


        }
    }

    public interface OnChannelClickListener {
        /**
         * Receives the tapped position and that row's channel string.
         */
        void onChannelClick(int position, String chanelId);
    }
}
