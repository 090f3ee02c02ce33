/*
 * Binds each ImageStateBean to one grid cell: a Glide thumbnail loaded from imageUri, a short
 * label cut from imagePath, a play badge for paths containing "video", and, in edit mode, a check
 * mark. Tapping the image in edit mode flips the bean's isSelected flag, updates the check mark at
 * once and reports the new state through OnEditImageItemClickListener, which FileAdapter forwards
 * with its row position.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ImageStateBean;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private List<ImageStateBean> mImgPaths;
    private LayoutInflater mInfalter;
    private boolean isEdit = false;
    /**
     * Replaces each "_" in the cut label, so "10_20_30" is shown as "10:20:30".
     */
    private static final String TIME_SPRIT =":";

    private OnEditImageItemClickListener mListener;

    public ImageGridAdapter(Context context, List<ImageStateBean> imgPaths, boolean isEdit) {
        super();
        this.mImgPaths = imgPaths;
        this.isEdit = isEdit;
        mInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return mImgPaths == null ? 0 : mImgPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static final PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Color.parseColor("#77000000"), PorterDuff.Mode.SRC_ATOP);
    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        // Final so the click listener below can update this cell's check mark.
        final ViewHolder viewHolder;
        if (view == null) {
            view = mInfalter.inflate(R.layout.item_images_gridview, null);
            viewHolder = new ViewHolder();
            viewHolder.mCheck = (ImageView) view.findViewById(R.id.id_item_select);
            viewHolder.mImg = (ImageView) view.findViewById(R.id.id_item_image);
            viewHolder.play = (ImageView) view.findViewById(R.id.id_item_image_Play);
            viewHolder.time = (TextView) view.findViewById(R.id.id_item_image_time);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        String src = mImgPaths.get(position).imagePath;
        Uri uri = mImgPaths.get(position).imageUri;
        // Glide loads asynchronously into the recycled ImageView, replacing any earlier image for
        // that cell.
        Glide.with(context).load(uri).into(viewHolder.mImg);
        int indextLink = src.indexOf(FileAdapter.LINK);
        // Takes the eight characters from 12 to 20 past the first "_"; paths shorter than that
        // make substring throw.
        String substring = src.substring(indextLink + 12, indextLink + 20);
        String time = substring.replace("_",TIME_SPRIT);
        viewHolder.time.setText(time);
        if (isEdit) {
            {
                // Selection lives on the bean, so it survives scrolling and rebinding as long as
                // the same list is kept.
                if (mImgPaths.get(position).isSelected) {
                    viewHolder.mCheck.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mCheck.setVisibility(View.GONE);
                }
                // Toggles the bean and the check mark directly instead of calling
                // notifyDataSetChanged, so only this cell redraws.
                viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mImgPaths.get(position).isSelected) {
                            mImgPaths.get(position).isSelected = false;
                            viewHolder.mCheck.setVisibility(View.GONE);
                        } else {
                            mImgPaths.get(position).isSelected = true;
                            viewHolder.mCheck.setVisibility(View.VISIBLE);
                        }
                        // Reports the state after the toggle, so listeners see true when a cell
                        // has just become selected.
                        if (mListener != null) {
                            mListener.onEditItemClicked(position, mImgPaths.get(position).isSelected);
                        }
                    }
                });
            }
        } else {
            viewHolder.mCheck.setVisibility(View.GONE);
        }

        // Uses the same "video" substring test as FileAdapter, so the badge marks exactly the
        // items it plays as video.
        if (src.contains("video")){
            viewHolder.play.setVisibility(View.VISIBLE);
        }else{
            viewHolder.play.setVisibility(View.GONE);
        }
        return view;
    }

    private class ViewHolder {
        TextView time;
        ImageView mCheck;
        ImageView mImg;
        ImageView play;
    }

    public interface OnEditImageItemClickListener {
        /**
         * position is the cell index within this grid and isSelect is the new selection state.
         */
        void onEditItemClicked(int position, boolean isSelect);
    }

    public void setOnEditImageItemClickListener(OnEditImageItemClickListener listener) {
        mListener = listener;
    }
}
