/*
 * Shows PTZ preset points as rows with a name, an optional image, selection marks and a delete
 * button. Selection is stored in each point's select flag rather than in the adapter, so
 * getSelectPoint and any other holder of the same list objects see the same state. Outside edit
 * mode a tap leaves exactly the tapped point selected and reports it through onItemSelect. In edit
 * mode a tap toggles the point on its own and reports nothing. A delete tap is always forwarded to
 * the listener.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;

import java.util.ArrayList;
import java.util.List;

public class PtzPresetPointListAdapter extends RecyclerView.Adapter<PtzPresetPointListAdapter.MyHolder>{
    private List<PtzPresetPoint> mList;
    private Context mContext;
    private OnItemActionListener onItemActionListener;
    private boolean isEdit = false;

    /**
     * The list is stored as given, not copied, and must not be null because getItemCount calls
     * size on it.
     */
    public PtzPresetPointListAdapter(Context context, List list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_preset_point_list, viewGroup, false);
        MyHolder holder = new MyHolder(v);
        return holder;
    }

    public void setList(List<PtzPresetPoint> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Only changes how later taps behave; no rows are rebound here.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Sets every point's flag to the same value and redraws all rows.
     */
    public void selectAll(boolean isSelectAll) {
        for (PtzPresetPoint item : mList) {
            item.select = isSelectAll;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder( MyHolder holder, int i) {
        PtzPresetPoint point = mList.get(i);
        holder.tvName.setText(point.name);
        holder.ivBorder.setSelected(point.select);
        holder.ivSel.setSelected(point.select);

        // An empty URL starts no load and leaves the image view as it is; a failed load shows the
        // default device background instead.
        if(!TextUtils.isEmpty(point.imgUrl)){
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.device_bg_default);

            Glide.with(mContext).load(point.imgUrl).apply(options).into(holder.ivImage);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all flags first means the toggle below always yields true here. Tapping
                // an already selected point keeps it selected rather than deselecting it.
                if(!isEdit){
                    for (PtzPresetPoint item : mList) {
                        item.select = false;
                    }
                }
                point.select = !point.select;
                // Every row is redrawn because other rows may have just lost their selection.
                notifyDataSetChanged();
                // Edit-mode toggles are deliberately not reported; callers read them later through
                // getSelectPoint.
                if(onItemActionListener != null && !isEdit){
                    onItemActionListener.onItemSelect(point);
                }
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemActionListener != null){
                    onItemActionListener.onItemDelete(point);
                }
            }
        });

    }


    /**
     * Builds a new list of the flagged points in list order; it is empty when none are selected.
     */
    public List<PtzPresetPoint> getSelectPoint(){
        List<PtzPresetPoint> selectPointList = new ArrayList<>();
        for (PtzPresetPoint item : mList) {
            if(item.select){
                selectPointList.add(item);
            }
        }
        return selectPointList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    class MyHolder extends RecyclerView.ViewHolder {
        ImageView ivBorder;
        View itemLayout;
        ImageView ivImage;
        TextView tvName;
        ImageView ivSel;
        TextView btnDelete;
        public MyHolder(View itemView) {
            super(itemView);
            ivBorder = (ImageView) itemView.findViewById(R.id.border_preset_point_item);
            itemLayout = itemView.findViewById(R.id.preset_point_item_layout);
            ivImage = (ImageView) itemView.findViewById(R.id.preset_point_image);
            tvName = (TextView)itemView.findViewById(R.id.preset_point_name);
            btnDelete = (TextView) itemView.findViewById(R.id.preset_point_delete_btn);
            ivSel = (ImageView)itemView.findViewById(R.id.ptz_scene_sel_icon);
        }
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    /**
     * onItemSelect fires only for taps outside edit mode. onItemDelete fires for every delete tap,
     * in either mode.
     */
    public interface OnItemActionListener{
        void onItemSelect(PtzPresetPoint item);
        void onItemDelete(PtzPresetPoint item);
    }

}
