/*
 * Feeds a banner carousel with one full-size picture per BannerEntry. onCreateHolder builds a bare
 * ImageView for each page, with no layout inflation. onBindView loads the entry's pictureUrl into
 * that view through Glide and attaches exposure tracking to it.
 */
package com.velleno.p6slite.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.youth.banner.adapter.BannerAdapter;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.BannerEntry;
import com.velleno.p6slite.umeng.qtconfig.AdQtEvent;

import java.util.List;

public class HomeBannerAdapter extends BannerAdapter<BannerEntry, HomeBannerAdapter.ViewHolder> {
    public HomeBannerAdapter(List<BannerEntry> mDatas) {
        super(mDatas);
    }

    @Override
    public HomeBannerAdapter.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new HomeBannerAdapter.ViewHolder(imageView);
    }



    @Override
    public void onBindView(HomeBannerAdapter.ViewHolder holder, BannerEntry data, int position, int size) {
        // The load uses the view's own context. R.drawable.zhanwei is shown only when the load
        // fails.
        Glide.with(holder.imageView.getContext())
                .load(data.pictureUrl)
                .error(R.drawable.zhanwei)//加载失败
                .into(holder.imageView);

        // Exposure tracking is attached on every bind. setRepeated(false) asks the exposure config
        // not to report the same view repeatedly. When an exposure is reported, the callback also
        // sends the separate custom home-banner event.
        AdQtEvent.homeBannerExpEvent(holder.imageView, new QTExposureConfig.Builder().setRepeated(false).setCallback(new QTExposureConfig.ExposureCallback() {
            @Override
            public void onExposure(View view) {
                AdQtEvent.customHomeBannerExpEvent();
            }
        }).build());
    }

    /**
     * Keeps the ImageView that was passed in, so onBindView reaches it directly without any
     * findViewById lookup.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(ImageView itemView) {
            super(itemView);
            this.imageView = itemView;
        }
    }
}
