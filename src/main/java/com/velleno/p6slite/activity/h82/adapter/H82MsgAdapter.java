/*
 * A RecyclerView adapter that lists pushed event messages, showing on each row the formatted time,
 * an unread marker, the event name and a capture thumbnail. The row that was last tapped shows a
 * playback animation instead of the play icon. A tap records that row's position and hands the
 * position and bean to the listener. The owner later calls setLastPosition to keep or clear the
 * animation, which rebinds every row. setList stores the caller's list without notifying, so the
 * caller must trigger the refresh.
 */
package com.velleno.p6slite.activity.h82.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class H82MsgAdapter  extends RecyclerView.Adapter<H82MsgAdapter.ViewHolder>  {
    /**
     * Holds the list instance that setList passes, so later changes to that list appear after the
     * next notify call.
     */
    private List<PushBean> mList=new ArrayList<>();
    private Context mContext;
    /**
     * -1 means no row shows the playback animation. A row click sets this to its position, and
     * setLastPosition(false) resets it.
     */
    private  int lastPosition=-1;
    /**
     * Defaults to true, so the camera label is appended to each event name unless setH82(false) is
     * called.
     */
    private boolean isH82=true;
    private onItemClickListener listener;
    public void  setListener(onItemClickListener listener){
        this.listener=listener;
    }
    public void setH82(boolean isH82) {
        this.isH82 = isH82;
    }
    /**
     * Keeps the clicked position only when isSuss is true. Both outcomes rebind all rows, so the
     * animation either stays on that row or disappears.
     */
    public void setLastPosition(boolean isSuss) {
        if (!isSuss) {
            lastPosition = -1;
        }
       notifyDataSetChanged();
    }

    public H82MsgAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View  view=LayoutInflater.from(mContext).inflate(R.layout.item_h82_dual_obs_msg,parent,false);
        return new ViewHolder(view);
    }
   /**
    * Does not notify; the caller calls notifyDataSetChanged after handing over the list.
    */
   public  void setList(List<PushBean> list){
        this.mList=list;
   }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PushBean bean=mList.get(position);
        // eventTime must be a decimal long string, otherwise Long.parseLong throws during binding.
        holder.tvTime.setText(TimeUtils.formatDualTime(Long.parseLong(bean.eventTime)));
        // The selected state marks the message as unread, which is readState 0.
        holder.imgRead.setSelected(bean.readState==0);
        String event = NotifyBean.getEventName(mContext,bean.event);
        if (isH82){
            // channel "1" is the tracking ball camera, the rest the panoramic gun camera
            event+=" ("+("1".equalsIgnoreCase(bean.channel)? mContext.getString(R.string.tracking_ball_machine) : mContext.getString(R.string.panoramic_gun_machine))+")";
        }
        holder.tvEvent.setText(event);
        // Both branches set both views because a recycled holder keeps the visibility from its
        // previous binding.
        if (lastPosition == position) {
            holder.imgPlay.setVisibility(View.GONE);
            holder.llGif.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.push_playback_gif)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.imgGif);
        } else {
            holder.llGif.setVisibility(View.GONE);
            holder.imgPlay.setVisibility(View.VISIBLE);

        }

        // When the primary url fails, the listener posts a second load of spareUrl to the view's
        // queue, so it starts after the failed request's callback returns. Returning true from
        // onLoadFailed marks the failure as handled. Returning false from onResourceReady lets
        // Glide set the drawable itself.
        Glide.with(mContext).load(bean.url)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.tvEvent.post(() -> Glide.with(mContext).load(bean.spareUrl).placeholder(R.drawable.zhanwei).into(holder.imgCapture));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).placeholder(R.drawable.zhanwei).into(holder.imgCapture);

        // The lambda uses the position captured at bind time. lastPosition is written before the
        // listener runs, so a later setLastPosition call from the owner can confirm or clear it.
        holder. layout.setOnClickListener(view -> {
            lastPosition = position;
            if (null!=listener){
                listener.onItemClickListener(position,bean);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgCapture,imgGif,imgRead,imgPlay;
        private TextView tvEvent,tvTime;
        private View llGif,layout;
        public ViewHolder(View itemView) {
            super(itemView);
            llGif = itemView.findViewById(R.id.ll_gif);
            imgGif = itemView.findViewById(R.id.iv_gif);
            imgPlay = itemView.findViewById(R.id.push_item_play);
            layout=itemView.findViewById(R.id.layout_item_msg);
            imgCapture = itemView.findViewById(R.id.push_iv);
            imgRead=itemView.findViewById(R.id.img_read);
            tvEvent = itemView.findViewById(R.id.tv_event);
            tvTime = itemView.findViewById(R.id.tv_time);
        }


    }
    /**
     * Receives the tapped row's position and its bean.
     */
    public interface onItemClickListener{
        void onItemClickListener(int position,PushBean pushBean);
    }
}
