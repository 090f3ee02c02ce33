/*
 * Binds a list of recorded video items into rows whose caption, icon and time come from parsing
 * each item's file name. The name is split on underscores. Three parts give an event prefix and a
 * time field, while two parts give only a time field under the old-type caption. Each row also
 * loads its thumbnail through Glide with a shared placeholder and shows the item's playing flag
 * through selected states and overlays. It hides the divider under the last row and reports taps
 * to a listener with ID_ITEM_ONCLICK as the view type.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.model.RemoteVideoListItemInfo;
import com.velleno.p6slite.linkwill.widget.RoundedImageView;

import java.util.List;

public class RecyclerViewVthreeRemoteSdAdapter extends RecyclerView.Adapter<RecyclerViewVthreeRemoteSdAdapter.MyViewHolder>{
    private Context context;
    private List<RemoteVideoListItemInfo> mVideoList;
    /**
     * Placeholder read once in the constructor; it is both the error image and the fallback when
     * an item has no thumbnail URL.
     */
    private Drawable mDrawable = null;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Value passed as viewType when the whole row is tapped.
     */
    public static final int ID_ITEM_ONCLICK = 0X1;

    public interface OnItemClickListener {
        /**
         * position:view在数据队列中的位置;
         * viewType:被点击的view的类型
         */
        void onItemClick(int position,int viewType);
    }
    /**
     * Stores the tap callback; until it is set, taps are ignored.
     */
    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    /**
     * Holds the row's child views, looked up once per inflated layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView mRoundedImageView;
        private TextView mTxPlayBackType;
        private TextView mTxPlayBackTime;
        private ImageView mVideoImage;
        private ImageView mHumanImage;
        private LinearLayout mLLCanvas;
        private RelativeLayout mLayoutTitle;
        private View mDriver;

        public MyViewHolder(View itemView) {
            super(itemView);
            mRoundedImageView = (RoundedImageView) itemView.findViewById(R.id.link_play_back_RoundedImageView);
            mTxPlayBackTime = (TextView) itemView.findViewById(R.id.tx_playBack_time);
            mVideoImage = (ImageView) itemView.findViewById(R.id.iv_playing_video_image);
            mHumanImage = (ImageView) itemView.findViewById(R.id.iv_human_run);
            mLLCanvas = itemView.findViewById(R.id.ll_canvas);
            mTxPlayBackType = (TextView) itemView.findViewById(R.id.tx_playBack_type);
            mLayoutTitle = (RelativeLayout) itemView.findViewById(R.id.ll_playBack_title_layout);
            mDriver = itemView.findViewById(R.id.link_play_back_driver);
        }
    }

    public RecyclerViewVthreeRemoteSdAdapter(Context mContext, List<RemoteVideoListItemInfo> mVideoList) {
        context = mContext;
        this.mVideoList = mVideoList;
        mDrawable = mContext.getResources().getDrawable(R.drawable.link_play_back_bg_default);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.link_item_recyclerview_remote_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(rootView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // For example the name ring_x_093015 splits into three parts; ring selects the doorbell
        // caption and icon, and 093015 becomes 09:30:15.
        String[] videoName = mVideoList.get(position).mVideoName.split("_");
        String sHour = "";
        String sMin = "";
        String sSecond = "";
        // A name with any part count other than two or three keeps the time fields empty, so the
        // time shows as two bare colons, and gets the old-type caption.
        if (videoName.length == 3) {
            switch (videoName[0]) {
                case "ring":
                    holder.mTxPlayBackType.setText(context.getString(R.string.link_playback_type_doorbell));
                    holder.mHumanImage.setImageResource(R.drawable.link_doorbell_ring_selector);
                    break;
                case "motion":
                    holder.mTxPlayBackType.setText(context.getString(R.string.link_playback_type_pir));
                    holder.mHumanImage.setImageResource(R.drawable.link_play_back_motion_selector);
                    break;
                case "remove":
                    holder.mTxPlayBackType.setText(context.getString(R.string.link_playback_type_alarm));
                    holder.mHumanImage.setImageResource(R.drawable.link_remove_selector);
                    break;
                default:
                    holder.mTxPlayBackType.setText(context.getString(R.string.link_playback_type_unknown));
                    holder.mHumanImage.setImageResource(R.drawable.link_play_back_motion_selector);
                    break;
            }
            String str = videoName[2];
            // A time field shorter than six characters makes substring throw
            // StringIndexOutOfBoundsException.
            str = str.substring(0, 6); //必须是前六位才是表示事件的时分秒
            sHour = str.substring(0, 2);
            sMin = str.substring(2, 4);
            sSecond = str.substring(4, 6);
        } else {
            // A two-part name carries its time in the second part and has no event prefix to map.
            if (videoName.length == 2) {
                String str = videoName[1];
                str = str.substring(0, 6); //必须是前六位才是表示事件的时分秒
                sHour = str.substring(0, 2);
                sMin = str.substring(2, 4);
                sSecond = str.substring(4, 6);
            }
            holder.mTxPlayBackType.setText(context.getString(R.string.link_playback_type_old));
            holder.mHumanImage.setImageResource(R.drawable.link_play_back_motion_selector);
        }
        holder.mTxPlayBackTime.setText(sHour + ":" + sMin + ":" + sSecond);

        // A non-empty thumbnail URL loads with the placeholder as error image; otherwise the
        // placeholder itself is loaded, replacing whatever a recycled row showed before.
        if (!TextUtils.isEmpty(mVideoList.get(position).getmBitMapUrl())) {
            Glide.with(context)
                    .load(mVideoList.get(position).getmBitMapUrl())
                    .error(mDrawable)
                    .into(holder.mRoundedImageView);
        } else if (mDrawable != null) {
            Glide.with(context)
                    .load(mDrawable)
                    .into(holder.mRoundedImageView);
        }

        // The playing flag sets the selected state of the icon and both texts for their selectors,
        // and shows the play image and canvas overlay.
        holder.mHumanImage.setSelected(mVideoList.get(position).isPlaying());
        holder.mTxPlayBackType.setSelected(mVideoList.get(position).isPlaying());
        holder.mTxPlayBackTime.setSelected(mVideoList.get(position).isPlaying());

        if (mVideoList.get(position).isPlaying()) {
            holder.mVideoImage.setVisibility(View.VISIBLE);
            holder.mLLCanvas.setVisibility(View.VISIBLE);
        } else {
            holder.mVideoImage.setVisibility(View.GONE);
            holder.mLLCanvas.setVisibility(View.GONE);
        }
        // The divider is hidden only on the last row, so no line appears below the list's end.
        if (position == mVideoList.size() - 1 ) {
            holder.mDriver.setVisibility(View.GONE);
        } else {
            holder.mDriver.setVisibility(View.VISIBLE);
        }

        // The position captured at bind time is reported, with ID_ITEM_ONCLICK as the view type.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(position,ID_ITEM_ONCLICK);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }
}
