/*
 * Shows a list of images in a RecyclerView, one item for each Point: x is the resource passed to
 * Glide and y picks how it is shown. When y is 0 the image is loaded as a center-cropped animated
 * GIF, and otherwise the ImageView height is set to y dp and the image is loaded as a bitmap.
 * Every load skips Glide's memory cache but uses its disk cache, and recycled views have their
 * loads cleared. registerComponentCallbacks and unregisterComponentCallbacks attach
 * memory-pressure handling to the context.
 */
package com.velleno.p6slite.activity.guide.adapter;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideViewAdapter extends RecyclerView.Adapter<GuideViewAdapter.GuideViewHolder> {

    private Context mContext;
    private List<Point> mList = new ArrayList<>();
    /**
     * When the UI is hidden, Glide's whole memory cache is cleared first and the level is then
     * passed on so that Glide can do its own trimming.
     */
    private final ComponentCallbacks2 componentCallbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                //清除内存缓存
                Glide.get(mContext).clearMemory();
            }
            Glide.get(mContext).onTrimMemory(level);
        }
        @Override
        public void onLowMemory() {
            Glide.get(mContext).clearMemory();
        }
        @Override
        public void onConfigurationChanged(Configuration configuration) {

        }
    };

    public GuideViewAdapter(Context context, List<Point> list) {
        mContext = context;
        // The items are copied into this adapter's own list, so later changes to the caller's list
        // do not change what is shown.
        mList.addAll(list);
    }

    @Override
    public GuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_view_pager, parent, false);
        return new GuideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GuideViewHolder holder, int position) {
        Point point = mList.get(position);
        if (point.y == 0) {
            Glide.with(mContext)
                    .asGif()
                    .load(point.x)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.img);
        }else {
            ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
            // The height comes from y in dp converted to pixels, so y = 200 gives 200 dp at the
            // device's density.
            layoutParams.height = ScreenUtils.dip2px(mContext,point.y);
            holder.img.setLayoutParams(layoutParams);
            Glide.with(mContext)
                    .asBitmap()
                    .load(point.x)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.img);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onViewRecycled(GuideViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView img = holder.img;
        if (img != null) {
            // Clearing cancels any pending load for the view and lets Glide release the image it
            // was holding.
            Glide.with(mContext).clear(img);
        }
    }

    public void registerComponentCallbacks() {
        // Each register call must be matched by unregisterComponentCallbacks, because the context
        // keeps the callbacks, and through them this adapter's context, until they are removed.
        mContext.registerComponentCallbacks(componentCallbacks);
    }

    public void unregisterComponentCallbacks() {
        mContext.unregisterComponentCallbacks(componentCallbacks);
    }

    public class GuideViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        public GuideViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
        }
    }
}
