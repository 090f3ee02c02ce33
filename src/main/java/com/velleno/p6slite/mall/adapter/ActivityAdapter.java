/*
 * Feeds a banner carousel with activity entries, each shown as one full-size picture that hands
 * the entry to a dialog listener when tapped. The banner library asks onCreateHolder for a bare
 * view and then calls onBindView for each entry, so all per-entry state is set in the bind step.
 */
package com.velleno.p6slite.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;
import com.velleno.p6slite.mall.dialog.AcitivtiesDialog;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_HOME;

import java.util.List;

public class ActivityAdapter extends BannerAdapter<OBS_ACTIVE_HOME.DataBean.EntriesBean, ActivityAdapter.BannerViewHolder> {
    private Context mContext;
    private AcitivtiesDialog.ClickOpenObsActiListener mListener;

    public ActivityAdapter(Context context, List<OBS_ACTIVE_HOME.DataBean.EntriesBean> mDatas, AcitivtiesDialog.ClickOpenObsActiListener listener) {
        super(mDatas);
        mContext = context;
        mListener = listener;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // The holder view is built in code rather than inflated, so MATCH_PARENT on both axes is
        // what makes each page fill the banner.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, OBS_ACTIVE_HOME.DataBean.EntriesBean data, int position, int size) {
        // Glide loads the picture URL asynchronously into the page. The click listener is set
        // again on every bind so that a recycled page reports the entry now shown.
        Glide.with(mContext).load(data.getPictureUrl()).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole entry is passed on, with an empty string as the second argument.
                mListener.onClick(data,"");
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
