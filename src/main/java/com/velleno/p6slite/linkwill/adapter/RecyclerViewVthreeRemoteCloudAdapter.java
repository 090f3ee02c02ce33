/*
 * Binds a list of cloud event entries into rows that show an event caption and icon, a start time,
 * a clip length and a thumbnail. The constructor keeps the entry list and loads one placeholder
 * drawable, which stands in whenever an image fails or is absent. onBindViewHolder reads each
 * entry by position. It maps the entry's event code to text and an icon, formats its millisecond
 * duration and timestamp, and picks how to load the image: with request headers, plainly, from
 * cache only, or the placeholder. Taps are passed on by index to a listener set through
 * setOnClickItemListener.
 */
package com.velleno.p6slite.linkwill.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.model.LinkTsPictureBean;
import com.velleno.p6slite.linkwill.widget.RoundedImageView;
import com.velleno.p6slite.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RecyclerViewVthreeRemoteCloudAdapter extends RecyclerView.Adapter<RecyclerViewVthreeRemoteCloudAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<LinkTsPictureBean.DataBean.EntriesBean> mList;
    /**
     * Placeholder read once in the constructor; it is the error image for every thumbnail load and
     * the image shown when an entry has no URL.
     */
    private Drawable mDrawable = null;
    private OnClickItemListener onClickItemListener;
    /**
     * Callback for row taps; Click receives the adapter position the row was bound at.
     */
    public interface OnClickItemListener {
        void Click(int index);
    }

    /**
     * Caches the row's child views once per inflated layout so each rebind skips findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView roundedImageView;
        private final TextView mTxCloudType;
        private final TextView mTxCloudTime;
        private final ImageView mImageMeesageType;
        private final TextView mTxTimeCloudLen;
        private final LinearLayout mLLCanvas;
        private final LinearLayout mTimeIconLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            roundedImageView = itemView.findViewById(R.id.link_play_back_cloud_RoundedImageView);
            mTxCloudType = itemView.findViewById(R.id.tx_playBack_cloud_type);
            mTxCloudTime = itemView.findViewById(R.id.tx_playBack_time);
            mImageMeesageType = itemView.findViewById(R.id.iv_human_run);
            mTxTimeCloudLen = itemView.findViewById(R.id.tx_time_cloud_len);
            mLLCanvas = itemView.findViewById(R.id.ll_canvas);
            mTimeIconLayout = itemView.findViewById(R.id.ll_time_icon_layout);
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
    /**
     * Keeps the caller's list object itself, so later changes to it appear once the caller
     * notifies the adapter.
     */
    public RecyclerViewVthreeRemoteCloudAdapter(Context mContext, ArrayList<LinkTsPictureBean.DataBean.EntriesBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mDrawable = mContext.getResources().getDrawable(R.drawable.link_play_back_bg_default);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.link_item_recyclerview_remote_cloud_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The event code picks a caption and icon selector; any unrecognised code gets the
        // other-event caption with the motion icon. An empty or null code leaves both views as
        // they were last bound.
        if (!TextUtils.isEmpty(mList.get(position).getT())) {
            String eventType = mList.get(position).getT();
            switch (eventType) {
                case "04":
                    holder.mTxCloudType.setText(mContext.getString(R.string.link_somebody_pressed_doorbell));
                    holder.mImageMeesageType.setImageResource(R.drawable.link_doorbell_ring_selector);
                    break;
                case "05":
                    holder.mTxCloudType.setText(mContext.getString(R.string.link_playback_type_pir));
                    holder.mImageMeesageType.setImageResource(R.drawable.link_play_back_motion_selector);
                    break;
                case "06":
                    holder.mTxCloudType.setText(mContext.getString(R.string.link_cloud_type_alarm));
                    holder.mImageMeesageType.setImageResource(R.drawable.link_remove_selector);
                    break;
                default:
                    holder.mTxCloudType.setText(mContext.getString(R.string.link_other_event));
                    holder.mImageMeesageType.setImageResource(R.drawable.link_play_back_motion_selector);
                    break;
            }
        }
        // The entry's select flag sets the selected state of the icon and both texts, letting
        // their selector resources change look, and swaps the canvas strip in for the time and
        // icon row.
        holder.mImageMeesageType.setSelected(mList.get(position).isSelect());
        holder.mTxCloudType.setSelected(mList.get(position).isSelect());
        holder.mTxCloudTime.setSelected(mList.get(position).isSelect());
        if (mList.get(position).isSelect()) {
            holder.mLLCanvas.setVisibility(View.VISIBLE);
            holder.mTimeIconLayout.setVisibility(View.GONE);
        } else {
            holder.mLLCanvas.setVisibility(View.GONE);
            holder.mTimeIconLayout.setVisibility(View.VISIBLE);
        }
        // The duration string is in milliseconds; a value that is not an integer makes parseInt
        // throw NumberFormatException, and an empty one leaves the length text unchanged.
        String strLength = mList.get(position).getD();
        if (!TextUtils.isEmpty(strLength)) {
            int length = Integer.parseInt(strLength);
            // Whole seconds are split into hours, minutes and seconds marked with ' and ''; for
            // example 3725000 ms gives 3725 s, shown as 1'2'5'', and 125000 ms gives 2'5''.
            if (length >= 1000) {
                int mLength = length / 1000; //将毫秒转成秒
                if (mLength >= 3600) {
                    int mHour = mLength / 3600;
                    int mMin = (mLength % 3600) / 60;
                    int mSecond = (mLength % 3600) % 60;
                    holder.mTxTimeCloudLen.setText(mHour + "'" + mMin + "'" + mSecond + "''");
                } else if (mLength >= 60) {
                    int mMin = mLength / 60;
                    int mSecond = mLength % 60;
                    holder.mTxTimeCloudLen.setText(mMin + "'" + mSecond + "''");
                } else {
                    holder.mTxTimeCloudLen.setText(mLength + "''");
                }
            } else {
                // Under one second the value is shown as a fraction, so 500 ms becomes 0.5''.
                holder.mTxTimeCloudLen.setText(length/1000f + "''");
            }

        }

        // Start time is epoch milliseconds; SimpleDateFormat.format accepts the Long as a Number
        // and renders it in the device's default time zone. A zero or negative value leaves the
        // time text unchanged.
        long startTime = mList.get(position).getS();
        if (startTime > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String formatTime = format.format(startTime);
            holder.mTxCloudTime.setText(formatTime);
        }

        // The image source is chosen in order. A photo-flagged entry with a URL loads from the
        // network. An unflagged entry with a URL loads only from Glide's cache and shows the
        // placeholder on a miss. An entry without a URL gets the placeholder directly.
        if (mList.get(position).isShowPhoto() && !TextUtils.isEmpty(mList.get(position).getU())) {
            LogUtils.e("cloud_adapter", "图片地址：" + mList.get(position).getU());
            if (mList.get(position).getHeaders() != null) {
                // The header map is built each time Glide asks for it, reading the entry's
                // Authorization, Host and x-amz values, so the image request carries them.
                GlideUrl url = new GlideUrl(mList.get(position).getU(), new Headers() {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> map = new HashMap<>();
                        map.put("Authorization", mList.get(position).getHeaders().getAuthorization());
                        map.put("x-amz-content-sha256", mList.get(position).getHeaders().getXamzcontentsha256());
                        map.put("x-amz-expires", mList.get(position).getHeaders().getXamzexpires());
                        map.put("Host", mList.get(position).getHeaders().getHost());
                        map.put("x-amz-date", mList.get(position).getHeaders().getXamzdate());
                        return map;
                    }
                });
                Glide.with(mContext).load(url)
                        .error(mDrawable)
                        .into(holder.roundedImageView);
            } else {
                // Without a headers object the URL is requested as is, with the same placeholder
                // on error.
                LogUtils.e("cloud_adapter", "photo Headers is null");
                Glide.with(mContext).load(mList.get(position).getU())
                        .error(mDrawable)
                        .into(holder.roundedImageView);
            }

        } else if (!TextUtils.isEmpty(mList.get(position).getU())) {
            Glide.with(mContext).load(mList.get(position).getU())
                    .error(mDrawable)
                    .onlyRetrieveFromCache(true)
                    .into(holder.roundedImageView);
        } else {
            Glide.with(mContext).load(mDrawable)
                    .into(holder.roundedImageView);
        }

        // The listener gets the position captured at bind time and is checked for null on each
        // tap, so taps before setOnClickItemListener do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.Click(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
