/*
 * Feeds a banner carousel with device activity pictures. Each page is a full-size image loaded
 * from the picture URL. A tap hands the picture's redirect URL and home name to the dialog's
 * listener. onCreateHolder builds the bare page view and onBindView fills it for each picture, so
 * nothing picture-specific is kept in the holder beyond its image view.
 */
package com.velleno.p6slite.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;
import com.velleno.p6slite.mall.dialog.AiAlgorithmActivityDialog;
import com.velleno.p6slite.mall.model.DeviceActivityPage;

import java.util.List;

public class AiAlgorithmActivityAdapter extends BannerAdapter<DeviceActivityPage.PictureData, AiAlgorithmActivityAdapter.BannerViewHolder> {
    private Context mContext;
    private AiAlgorithmActivityDialog.ClickOpenObsActiListener mListener;

    public AiAlgorithmActivityAdapter(Context context, List<DeviceActivityPage.PictureData> mDatas, AiAlgorithmActivityDialog.ClickOpenObsActiListener listener) {
        super(mDatas);
        mContext = context;
        mListener = listener;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Created in code rather than inflated, with MATCH_PARENT on both axes so every page fills
        // the banner.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new AiAlgorithmActivityAdapter.BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(AiAlgorithmActivityAdapter.BannerViewHolder holder, DeviceActivityPage.PictureData data, int position, int size) {
        // The load is asynchronous, so the page may show briefly empty before the picture arrives.
        Glide.with(mContext).load(data.pictureUrl).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebound per position, so a recycled page reports its current picture; the middle
                // argument is always an empty string here.
                mListener.onClick(data.redirectUrl,"",data.homeName);
            }
        });
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(ImageView view) {
            super(view);
            this.imageView = view;
        }
    }
}
