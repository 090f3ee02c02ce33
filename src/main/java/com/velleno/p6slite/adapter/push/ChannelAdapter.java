/*
 * Shows the channel names from the activity's channelList as rows built from item_push_channel.
 * The row whose index equals controller.channelClick gets a check icon and the get_code text
 * color. A tap only reports its position to the ClickListener. This adapter never changes
 * channelClick, so whoever handles the tap must update it and refresh the adapter for the mark to
 * move.
 */
package com.velleno.p6slite.adapter.push;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.control.push.PushDataController;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    /**
     * Held as PushImgActivityNew so that bind and count can read its public channelList directly.
     */
    private PushImgActivityNew activity;
    private PushDataController controller;
    private ClickListener listener = null;

    public interface ClickListener {
        void onClicked(int position);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public ChannelAdapter(Activity context, PushDataController controller) {
        // The cast needs the caller to pass a PushImgActivityNew; any other Activity throws
        // ClassCastException here.
        activity = (PushImgActivityNew) context;
        this.controller = controller;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false keeps the row's layout params, and
        // RecyclerView attaches the row itself.
        LayoutInflater from = activity.getLayoutInflater();
        ViewHolder viewHolder = new ViewHolder(from.inflate(R.layout.item_push_channel, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String string = activity.channelList.get(position);
        holder.tv.setText(string);
        // The al_face_follow entry never shows as selected. For example, with channelClick 2 and
        // item 2 equal to that string, the icon stays GONE and the text keeps date_text_color.
        if (controller.channelClick == position && !activity.getResources().getString(R.string.al_face_follow).equals(string)) {
            holder.iv.setVisibility(View.VISIBLE);
            holder.tv.setTextColor(activity.getResources().getColor(R.color.get_code));
        } else {
            holder.iv.setVisibility(View.GONE);
            holder.tv.setTextColor(activity.getResources().getColor(R.color.date_text_color));
        }
        // A new listener is made on every bind, and it captures the position from that bind.
        // setListener must have been called before any row can be tapped.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the activity's list, so that list must not change without a notify
        // call on this adapter.
        return activity.channelList.size();
    }

    /**
     * Caches the row's child views so binding does not call findViewById again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll;
        ImageView iv;
        TextView tv;
        ImageView iv_go_to;
        TextView tv_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            iv = itemView.findViewById(R.id.iv);
            ll = itemView.findViewById(R.id.ll);
            iv_go_to = itemView.findViewById(R.id.iv_go_to);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
