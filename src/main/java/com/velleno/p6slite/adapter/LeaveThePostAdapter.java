/*
 * Lists alarm push records (PushBean), each row showing an event label, a time, a display name and
 * a thumbnail. onBindViewHolder looks for the thumbnail first under one file name, then under a
 * second, inside the app's external files "p6slite/alarm/<did>/" folder. If neither file exists,
 * it falls back to the record's url when that looks like a web address. setList swaps in the
 * caller's list without notifying the RecyclerView, so whoever calls it must request the refresh.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.adapter.RecyclerViewVthreeRemoteSdAdapter;
import com.velleno.p6slite.linkwill.widget.RoundedImageView;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.notify.NotifyBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LeaveThePostAdapter extends RecyclerView.Adapter<LeaveThePostAdapter.MyViewHolder> {

    public static final int ID_ITEM_ONCLICK = 1;

    private Context context;

    private List<PushBean> list = new ArrayList<>();

    private RecyclerViewVthreeRemoteSdAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Loaded once in the constructor and reused as the Glide error image for every row.
     */
    private Drawable mDrawable = null;

    public void setmOnItemClickListener(RecyclerViewVthreeRemoteSdAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public LeaveThePostAdapter(Context mContext) {
        context = mContext;
        mDrawable = mContext.getResources().getDrawable(R.drawable.link_play_back_bg_default);
    }

    /**
     * Keeps the caller's list reference and does not notify the RecyclerView. Rows only change
     * after the caller triggers a refresh.
     */
    public void setList(List<PushBean> mlist) {
        list = mlist;
    }

    public List<PushBean> getList() {
        return list;
    }


    @Override
    public LeaveThePostAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.leave_the_post_item_recyclerview_layout, parent, false);
        LeaveThePostAdapter.MyViewHolder holder = new LeaveThePostAdapter.MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(LeaveThePostAdapter.MyViewHolder holder, final int position) {
        PushBean pushBean = list.get(position);
        // NotifyBean.getEventName turns the event code into the text shown for the type.
        holder.push_tv_type.setText(NotifyBean.getEventName(context, pushBean.event));
        holder.tvTime.setText(pushBean.time);
        String show = pushBean.show;
        // When show contains "&", only the piece after the first "&" is kept and square brackets
        // are removed. For example "cam&[Door]" splits into "cam" and "[Door]" and ends up as
        // "Door", while "a&b&c" gives "b". Text without "&" is shown unchanged.
        if (pushBean.show.contains("&")) {
            show = pushBean.show.split("&")[1];
            show = show.replace("[", "").replace("]", "");
        }

        holder.tvName.setText(show);

        // getExternalFilesDir(null) is app-specific external storage, and each device gets its own
        // subfolder named by did.
        String storage = context.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/" + "alarm/";
        // The first candidate puts url before DBID, while the second uses DBID alone. With did
        // "X1", url "u" and DBID "7" they are ".../alarm/X1/u7.jpg" and ".../alarm/X1/7.jpg".
        String path = storage + pushBean.did + "/" + pushBean.url + pushBean.DBID + ".jpg";
        String path1 = storage + pushBean.did + "/" + pushBean.DBID + ".jpg";
        File file = new File(path);
        if (file.exists()) {
            Glide.with(context)
                    .load(path)
                    .error(mDrawable)
                    .into(holder.mRoundedImageView);
        } else {
            File file1 = new File(path1);
            if (file1.exists()) {
                Glide.with(context)
                        .load(path1)
                        .error(mDrawable)
                        .into(holder.mRoundedImageView);
            } else {
                // Reached only when neither local file exists. If url contains neither "http" nor
                // "https", no load is started and the image view is left as it is.
                if (pushBean.url.contains("http") || pushBean.url.contains("https")) {

                    Glide.with(context)
                            .load(pushBean.url)
                            .error(mDrawable)
                            .into(holder.mRoundedImageView);

                }
            }
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the four row views once per holder so binding does no lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView push_tv_type;
        private TextView tvTime;
        private TextView tvName;
        private RoundedImageView mRoundedImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            push_tv_type = itemView.findViewById(R.id.push_tv_type);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvName = itemView.findViewById(R.id.tv_name);
            mRoundedImageView = itemView.findViewById(R.id.link_play_back_RoundedImageView);
        }
    }

    // item点击事件
    public interface OnItemClickListener {
        /**
         * 条目被点击
         *
         * @param position 当前点击的位置
         * @param id       被点击的控件的id
         */
        void onItemClick(int position, int id);
    }
}
