/*
 * Binds a list of cloud recording entries to RecyclerView rows, where each row shows a type label
 * and icon, a start time, a clip length and a thumbnail. onCreateViewHolder inflates a row, and
 * MyViewHolder looks up its views once. onBindViewHolder then reads the entry at the given
 * position and fills those views, so the list passed to the constructor is the only source of row
 * state. Each entry's select flag drives two things: the selected look of its icon, label and
 * time, and which of two sub-layouts is visible. Row taps are passed on as a position to the
 * listener set through setOnClickItemListener, if one is set.
 */
package com.velleno.p6slite.activity.cloud.adapter;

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
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.model.LinkTsPictureBean;
import com.velleno.p6slite.linkwill.widget.RoundedImageView;
import com.velleno.p6slite.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CloudAmericaEuropeAdapter extends RecyclerView.Adapter<CloudAmericaEuropeAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Entries shown as rows, held by the reference given to the constructor. Whoever owns the list
     * must notify the adapter after changing it, and getItemCount reports its current size.
     */
    private ArrayList<LinkTsPictureBean.DataBean.EntriesBean> mList;
    /**
     * Fallback thumbnail, loaded once in the constructor. It is used as Glide's error image, and
     * as the image itself when an entry has no URL.
     */
    private Drawable mDrawable = null;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnClickItemListener onClickItemListener;

    public interface OnClickItemListener {
        /**
         * Receives the adapter position that the tapped row was bound with.
         */
        void Click(int position);
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public CloudAmericaEuropeAdapter(Context context, ArrayList<LinkTsPictureBean.DataBean.EntriesBean> list) {
        mContext = context;
        mList = list;
        mDrawable = context.getResources().getDrawable(R.drawable.link_play_back_bg_default);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Inflated against the parent for layout parameters, but with attachToRoot false, because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.link_item_recyclerview_remote_cloud_layout, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        // The label and icon are set only when the type string is non-empty; otherwise they keep
        // whatever the row view already holds.
        if (!TextUtils.isEmpty(mList.get(position).getT())) {
            int type;
            try {
                type = Integer.parseInt(mList.get(position).getT());
            } catch (Exception e) {
                // A non-numeric type becomes 0. That matches no case, so it falls to the default
                // branch, which shows the continuous recording label and the plan icon.
                type = 0;
            }
            // Each case pairs a label string with a selector drawable. Some icons are shared: the
            // motion selector serves types 4 and 5, and the human selector serves 6 and 11.
            switch (type) {
                case 1:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.cloud_type_manual));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_manual_selector);
                    break;
                case 3:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.cloud_type_alarm));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.link_remove_selector);
                    break;
                case 4:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.cloud_type_motion));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.link_play_back_motion_selector);
                    break;
                case 5:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.cloud_type_pir));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.link_play_back_motion_selector);
                    break;
                case 6:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.cloud_type_people));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.cloud_human_selector);
                    break;
                case 7:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.cloud_type_face_check));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_face_check_selector);
                    break;
                case 8:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.cloud_type_face_know));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_face_know_selector);
                    break;
                case 9:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.electric_fence));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_electric_fence_selector);
                    break;
                case 10:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.leave_post_detect));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_leave_post_selector);
                    break;
                case 11:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.smart_tracking));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.cloud_human_selector);
                    break;
                case 12:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.cross_the_border_detect));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_cross_selector);
                    break;
                case 13:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.link_playback_type_doorbell));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.link_doorbell_ring_selector);
                    break;
                case 14:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.poison_air_detect));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_air_selector);
                    break;
                case 10110:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.stranger_face));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_stranger_face_selector);
                    break;
                case 10116:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.gesture_emergency_assistance));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_gesture_selector);
                    break;
                case 10117:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.flame_alarm));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_flame_selector);
                    break;
                case 10100:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.ai_cry_call_detection));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_cry_selector);
                    break;
                case 10101:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.old_people_fall_check));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_fall_selector);
                    break;
                case 10102:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.pet_detection));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.ae_pet_selector);
                    break;
                default:
                    myViewHolder.mTxCloudType.setText(mContext.getString(R.string.continuous_recording));
                    myViewHolder.mImageMeesageType.setImageResource(R.drawable.cloud_plan_selector);
                    break;
            }
        }
        // The same selected flag is applied to the icon, label and time together, so their
        // state-dependent resources switch as one.
        myViewHolder.mImageMeesageType.setSelected(mList.get(position).isSelect());
        myViewHolder.mTxCloudType.setSelected(mList.get(position).isSelect());
        myViewHolder.mTxCloudTime.setSelected(mList.get(position).isSelect());
        // A selected entry swaps the time-and-icon layout for the canvas layout. The else branch
        // restores it, which matters because row views are recycled.
        if (mList.get(position).isSelect()) {
            myViewHolder.mLLCanvas.setVisibility(View.VISIBLE);
            myViewHolder.mTimeIconLayout.setVisibility(View.GONE);
        } else {
            myViewHolder.mLLCanvas.setVisibility(View.GONE);
            myViewHolder.mTimeIconLayout.setVisibility(View.VISIBLE);
        }
        // The duration string is read as milliseconds. From one second up, it is cut to whole
        // seconds and written with ' between hours, minutes and seconds and '' after the seconds.
        // For example, 3725000 gives 3725 s, so h=1, nr=125, m=2, s=5 and the text 1'2'5''; 95000
        // gives 1'35''.
        if (!TextUtils.isEmpty(mList.get(position).getD())) {
            String d = mList.get(position).getD();
            int t = Integer.parseInt(d);
            if (t >= 1000) {
                // Integer division drops the leftover milliseconds, so 1999 shows as 1''.
                t = t / 1000;
                if (t >= 3600) {//大于1小时
                    int h = t / 3600;
                    int nr = t % 3600;
                    int m = nr / 60;
                    int s = nr % 60;
                    myViewHolder.mTxTimeCloudLen.setText(h + "'" + m + "'" + s + "''");
                } else if (t >= 60) {//1 分钟
                    int nr = t;
                    int m = nr / 60;
                    int s = nr % 60;
                    myViewHolder.mTxTimeCloudLen.setText(m + "'" + s + "''");
                } else {//一分钟以内
                    myViewHolder.mTxTimeCloudLen.setText(t + "''");
                }
            } else {
                // Below one second the value is kept as a fraction of a second: 500 becomes 0.5''.
                float sc = t;
                myViewHolder.mTxTimeCloudLen.setText((sc / 1000f) + "''");
            }
        }
        // Start time in epoch milliseconds. Zero or negative values leave the time text unchanged.
        long s = mList.get(position).getS();
        if (s > 0) {
            // A new formatter is built on each bind. It uses the device's default time zone, with
            // year-month-day and 24-hour time.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String d = sdf1.format(s);
            myViewHolder.mTxCloudTime.setText(d);
        }
        // There are three thumbnail paths: a network load when the entry asks for its photo and
        // has a URL, a cache-only load when it has a URL but no photo request, and the fallback
        // drawable when it has no URL.
        if (mList.get(position).isShowPhoto() && !TextUtils.isEmpty(mList.get(position).getU())) {
            LogUtils.e("alexm", "图片地址：" + mList.get(position).getU());
            if (mList.get(position).getHeaders() != null) {
                // Headers are supplied through GlideUrl's header factory, which Glide calls when
                // it builds the request. Each fetch carries the Authorization, Host and x-amz
                // values read from the entry's header object.
                GlideUrl glideUrl = new GlideUrl(mList.get(position).getU(), () -> {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", mList.get(position).getHeaders().getAuthorization());
                    headers.put("x-amz-content-sha256", mList.get(position).getHeaders().getXamzcontentsha256());
                    headers.put("x-amz-expires", mList.get(position).getHeaders().getXamzexpires());
                    headers.put("Host", mList.get(position).getHeaders().getHost());
                    headers.put("x-amz-date", mList.get(position).getHeaders().getXamzdate());
                    return headers;
                });
                Glide.with(mContext).load(glideUrl)
                        .error(mDrawable)
                        .into(myViewHolder.roundedImageView);
            } else {
                LogUtils.e("alexm", "photo Headers is null");
                // Without headers, the URL string is loaded as it is.
                Glide.with(mContext).load(mList.get(position).getU()).error(mDrawable).into(myViewHolder.roundedImageView);
            }
        } else {
            if (!TextUtils.isEmpty(mList.get(position).getU())) {
                // onlyRetrieveFromCache makes Glide skip the network, so the row shows a
                // previously fetched image if one is cached, and the fallback drawable if not.
                Glide.with(mContext).load(mList.get(position).getU()).onlyRetrieveFromCache(true).error(mDrawable).into(myViewHolder.roundedImageView);
            } else {
                // Loading the drawable through Glide, rather than setting it directly, also
                // replaces any request still pending for this recycled view.
                Glide.with(mContext).load(mDrawable).into(myViewHolder.roundedImageView);
            }
        }
        // A new listener is set on every bind, and it captures this bind's position.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * The row's views are resolved once per holder, so binding does not repeat findViewById.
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
}
