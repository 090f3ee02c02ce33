/*
 * Shows a banner of activity entries, each page a full-size ImageView filled by Glide from the
 * entry's picture URL. A tap on a page hands that page's entry to the listener passed in the
 * constructor.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;
import com.velleno.p6slite.dialog.LiveAcitivtiesDialog;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_SCREEN;

import java.util.List;

public class LiveActivityAdapter extends BannerAdapter<OBS_ACTIVE_SCREEN.DataBean.EntriesBean, LiveActivityAdapter.BannerViewHolder> {
    private Context mContext;

    /**
     * Called on every tap with no null check, so the constructor must receive a non-null listener.
     */
    private LiveAcitivtiesDialog.ClickOpenObsActiListener mListener;

    public LiveActivityAdapter(Context context, List<OBS_ACTIVE_SCREEN.DataBean.EntriesBean> mDatas, LiveAcitivtiesDialog.ClickOpenObsActiListener mListener) {
        super(mDatas);
        mContext = context;
        this.mListener = mListener;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // No scale type is set here, so pictures use ImageView's default scaling rather than being
        // stretched.
        ImageView imageView = new ImageView(parent.getContext());
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, OBS_ACTIVE_SCREEN.DataBean.EntriesBean data, int position, int size) {
        // Loads with the adapter's stored Context rather than the view's, and sets no error image,
        // so a failed load leaves no fallback picture on the page.
        Glide.with(mContext)
                .load(data.getPictureUrl())
                .into(holder.imageView);

        // A fresh click listener is set on every bind and captures that bind's data, so a recycled
        // page reports the entry it currently shows.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClick(data);
            }
        });
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(ImageView itemView) {
            super(itemView);
            this.imageView = itemView;
        }
    }
}
