/*
 * Shows album entries in a RecyclerView as date header rows and photo or video tiles, chosen by
 * each entry's object type: type 0 inflates a header and any other type inflates a media tile.
 * setData supplies the list, and onAttachedToRecyclerView makes headers span a full grid row.
 * setEditMode switches tiles between toggling a selection and opening the pager. Selection state
 * lives in selectMap, keyed by adapter position, and every bind reads it, so setEditMode clears it
 * and redraws all rows. In normal mode a tap sends only the type 1 entries that share the tapped
 * entry's date to AlbumPagerActivity.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.album.AlbumPagerActivity;
import com.velleno.p6slite.model.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ClassName : AlbumAdapter
 * Description : 相册列表适配器
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<Album> mList;
    /**
     * Tint laid over the thumbnail of a selected tile. SRC_ATOP draws the color only where the
     * image has pixels, and all tiles share this one instance.
     */
    private final PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Color.parseColor("#77000000"), PorterDuff.Mode.SRC_ATOP);
    /**
     * Maps an adapter position to its selected flag, and a position with no entry counts as not
     * selected. The field is public, so callers can read the chosen positions from it.
     */
    public Map<Integer, Boolean> selectMap = new HashMap<>();
    /**
     * Decides on each bind whether the select mark shows and what a tap on a tile does.
     */
    private boolean isEditMode = false;

    /**
     * The list stays null until setData runs, so setData must be called before the RecyclerView
     * asks for the item count.
     */
    public AlbumAdapter(Context context){
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types come from getItemViewType, which returns the entry's object type. A value of 0
        // gives a date header and every other value gives a media tile.
        if(viewType==0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_title, parent, false);
            return new DateHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_pic, parent, false);
            return new PhotoHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof DateHolder){
            DateHolder viewHolder = (DateHolder) holder;
            viewHolder.textView.setText(mList.get(position).getTimeStr());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first header gets no top margin so the list starts flush. Later headers get 10dp
            // above and below to separate the date groups.
            if(position==0){
                params.setMargins(0,0,0,(int) BannerUtils.dp2px(10));
            }else{
                params.setMargins(0,(int) BannerUtils.dp2px(10),0,(int) BannerUtils.dp2px(10));
            }
            viewHolder.layoutContent.setLayoutParams(params);
        }else if(holder instanceof PhotoHolder){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // getIndex() mod 3 picks the column. Remainder 0 is the left column, with a 12dp outer
            // left margin. Remainder 2 is the right column, with 12dp on the right. Remainder 1 is
            // the middle, with 3dp on every side. For example, index 5 gives 5 % 3 = 2, so that
            // tile sits in the right column.
            if(mList.get(position).getIndex()%3==0){
                params.setMargins((int) BannerUtils.dp2px(12),(int) BannerUtils.dp2px(3),(int) BannerUtils.dp2px(3),(int) BannerUtils.dp2px(3));
            }else if(mList.get(position).getIndex()%3==2){
                params.setMargins((int) BannerUtils.dp2px(3),(int) BannerUtils.dp2px(3),(int) BannerUtils.dp2px(12),(int) BannerUtils.dp2px(3));
            }else{
                params.setMargins((int) BannerUtils.dp2px(3),(int) BannerUtils.dp2px(3),(int) BannerUtils.dp2px(3),(int) BannerUtils.dp2px(3));
            }
            PhotoHolder viewHolder = (PhotoHolder) holder;
            viewHolder.layoutContent.setLayoutParams(params);
            // Videos load from their video URI and images from their image URI, and Glide puts
            // either one into the same thumbnail view.
            if(mList.get(position).isVideo()) {
                Glide.with(mContext).load(mList.get(position).getVideoUri()).into(viewHolder.ivPic);
            }else{
                Glide.with(mContext).load(mList.get(position).getImageUri()).into(viewHolder.ivPic);
            }
            //控制播放按钮
            if(mList.get(position).isVideo()){
                viewHolder.ivPlay.setVisibility(View.VISIBLE);
            }else{
                viewHolder.ivPlay.setVisibility(View.GONE);
            }
            //处理选中
            if(selectMap.get(position)!=null&&selectMap.get(position)&&isEditMode){
                viewHolder.ivSelect.setSelected(true);
                viewHolder.ivPic.setColorFilter(porterDuffColorFilter);
            }else{
                viewHolder.ivSelect.setSelected(false);
                viewHolder.ivPic.setColorFilter(null);
            }
            //控制编辑状态
            if(isEditMode){
                viewHolder.ivSelect.setVisibility(View.VISIBLE);
                viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the tile in place and records the new flag without notifying the
                        // adapter, so the visible state and the map change together.
                        if(selectMap.get(position)!=null&&selectMap.get(position)){
                            ((PhotoHolder) holder).ivSelect.setSelected(false);
                            ((PhotoHolder) holder).ivPic.setColorFilter(null);
                            selectMap.put(position,false);
                        }else{
                            ((PhotoHolder) holder).ivSelect.setSelected(true);
                            ((PhotoHolder) holder).ivPic.setColorFilter(porterDuffColorFilter);
                            selectMap.put(position,true);
                        }
                    }
                });
            }else {
                viewHolder.ivSelect.setVisibility(View.GONE);
                viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AlbumPagerActivity.class);
                        // Builds the pager list from the type 1 entries whose date string matches
                        // the tapped entry's. It then finds the tapped entry in that list by image
                        // path to choose the start page.
                        ArrayList<Album> imageList = getImages(mList, mList.get(position).getTimeStr());
                        intent.putParcelableArrayListExtra("album", imageList);
                        intent.putExtra("image_index", getImageIndex(mList.get(position).getImagePath(), imageList));
                        mContext.startActivity(intent);
                    }
                });
            }

        }
    }

    /**
     * Returns every type 1 entry in list order, regardless of date.
     */
    private ArrayList<Album> getImages(ArrayList<Album> srcList){
        ArrayList<Album> destList = new ArrayList<>();
        for(Album album: srcList){
            if(album.getObjType()==1){
                destList.add(album);
            }
        }
        return destList;
    }

    /**
     * Keeps the type 1 entries whose date string equals dateStr, in list order, so header rows
     * (type 0) are always dropped. equals is called on each type 1 entry's date, so each of those
     * entries needs a non-null date.
     */
    private ArrayList<Album> getImages(ArrayList<Album> srcList, String dateStr){
        ArrayList<Album> destList = new ArrayList<>();
        for(Album album: srcList){
            if(album.getObjType()==1&&album.getTimeStr().equals(dateStr)){
                destList.add(album);
            }
        }
        return destList;
    }

    /**
     * Searches the list in order by image path and returns the first match. It returns 0 when
     * nothing matches, so the pager then opens on its first page.
     */
    private int getImageIndex(String imgPath,ArrayList<Album> destList){
        for(int i=0;i<destList.size();i++){
            if(destList.get(i).getImagePath().equals(imgPath)){
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value serves both as the view type and as the key for span sizes, so object type 0
        // must remain the header type.
        return mList.get(position).getObjType();
    }

    /**
     * 外部调用设置数据
     * @param list
     */
    public void setData(ArrayList<Album> list){
        // Stores a reference to the caller's list and then rebinds every row.
        mList = list;
        this.notifyDataSetChanged();
    }

    /**
     * Holds one media tile: the thumbnail, the selection mark and the play icon, inside a card
     * whose margins set the tile's column spacing.
     */
    class PhotoHolder extends RecyclerView.ViewHolder{
        ImageView ivPic,ivSelect,ivPlay;
        CardView layoutContent;

        public PhotoHolder(@NonNull View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.item_album_pic_iv);
            layoutContent = (CardView) itemView.findViewById(R.id.item_album_pic_content);
            ivSelect = (ImageView) itemView.findViewById(R.id.item_album_pic_select);
            ivPlay = (ImageView) itemView.findViewById(R.id.item_album_pic_play);
        }
    }

    class DateHolder extends RecyclerView.ViewHolder{
        TextView textView;
        LinearLayout layoutContent;
        public DateHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_album_title_tv);
            layoutContent = (LinearLayout) itemView.findViewById(R.id.item_album_title_content);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is installed only if the layout manager is already a GridLayoutManager when
        // the adapter attaches, so the manager has to be set first.
        if(manager instanceof GridLayoutManager){
            GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // 日期标题占满整行
                    if(type==0){
                        return gridManager.getSpanCount();
                    }else{
                        // Every non-header type takes one span, so a full row holds spanCount
                        // tiles.
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * 外部调用设置编辑模式
     * @param isEditMode
     */
    public void setEditMode(boolean isEditMode){
        // Clearing on every mode change means that re-entering edit mode starts with nothing
        // selected. The full refresh updates the select marks and click handlers on all tiles.
        this.isEditMode = isEditMode;
        selectMap.clear();
        notifyDataSetChanged();
    }
}
