/*
 * Shows face entries as fixed-width tiles, each with a name and a circular image. The name comes
 * from notedFeatureNameList and the image key from notNotedFeatureList at the same position. The
 * item count is taken from notNotedFeatureList, so the name list must be set and be at least as
 * long before any row binds. Images come only from the in-memory bitmap cache. Tile clicks report
 * the holder's current position. Neither setter notifies the adapter, so the caller has to refresh
 * it after replacing data.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.utils.BitmapLruCacheMemoryReuse;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.ArrayList;

public class RemarkFaceNameAdapter extends RecyclerView.Adapter<RemarkFaceNameAdapter.MyHolder> {
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public boolean isEdit = false;
    public ArrayList<String> notNotedFeatureList = new ArrayList<>();
    private ArrayList<String> notedFeatureNameList;

    private RequestOptions options;

    public RemarkFaceNameAdapter(Context context) {
        this.context = context;
        options = new RequestOptions();
        // The first RequestOptions is discarded; circleCropTransform makes every loaded image a
        // circle.
        options = RequestOptions.circleCropTransform();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remark_face_name, parent, false);
        MyHolder holder = new MyHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, int position) {
        holder.textView.setText(notedFeatureNameList.get(position));
        // Three tiles fit across the screen after subtracting 60dp. For example, on a 1080 px wide
        // screen at density 3, (1080 - 180) / 3 = 300 px per tile. Height follows the parent.
        int Width = (ScreenUtils.getScreenWidth(context) - (int) BannerUtils.dp2px(60)) / 3;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Width, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.item.setLayoutParams(layoutParams);
        // An empty key skips the load and leaves the image view untouched.
        String notedImage = notNotedFeatureList.get(position);
        if (!TextUtils.isEmpty(notedImage)) {
            setImageView2(notedImage, holder.iamgeView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reads the position at click time, so it stays correct after items move, but
                    // it can be NO_POSITION (-1) while the layout is being updated.
                    int layoutPosition = holder.getAdapterPosition();
                    onItemClickListener.onItemClick(v, layoutPosition);
                }
            }
        });
    }

    /**
     * Loads only a bitmap already in the shared LRU cache, keyed by the given string. On a cache
     * miss nothing is fetched and the image view keeps its current content.
     */
    private void setImageView2(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            Bitmap bitmapFromLruCache = BitmapLruCacheMemoryReuse.getInstance().getBitmapFromLruCache(url);
            if (bitmapFromLruCache != null) {
                Glide.with(context).load(bitmapFromLruCache)
                        .apply(options)
                        .into(imageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return notNotedFeatureList.size();
    }

    /**
     * Replacing the list does not redraw; the new size is seen only after the caller notifies the
     * adapter.
     */
    public void setNotNotedFeatureList(ArrayList<String> notNotedFeatureList) {
        this.notNotedFeatureList = notNotedFeatureList;
    }

    public void setNotedFeatureNameList(ArrayList<String> notedFeatureNameList) {
        this.notedFeatureNameList = notedFeatureNameList;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView iamgeView;
        ImageView ivSelect;
        LinearLayout item;

        public MyHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.face_noted_tv);
            iamgeView = (ImageView) itemView.findViewById(R.id.face_noted_iv);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
            item = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * An empty array returns null without decoding. BitmapFactory also returns null when the bytes
     * are not a decodable image.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }
}
