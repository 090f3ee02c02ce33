/*
 * Lets the user pick one algorithm type to buy from a list of cards, each given an icon, title and
 * description by its algoType. Selection is a single index, selectPosition, which starts at 0, so
 * the first card is selected before any tap. Tapping a different card moves the index, rebinds
 * every row to move the highlight, then reports the position to a listener of the
 * RecyclerViewVthreeRemoteSdAdapter.OnItemClickListener type. The list must not be null, because
 * getItemCount reads its size directly.
 */
package com.velleno.p6slite.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.adapter.RecyclerViewVthreeRemoteSdAdapter;
import com.velleno.p6slite.mall.model.AlgoMallInfo;

import java.util.List;

public class BuyingAlgorithmAdapter extends RecyclerView.Adapter<BuyingAlgorithmAdapter.MyViewHolder> {
    private List<AlgoMallInfo.AlgoTypeBean> list;
    private RecyclerViewVthreeRemoteSdAdapter.OnItemClickListener mOnItemClickListener;
    private Context context;
    public BuyingAlgorithmAdapter( Context mContext, List<AlgoMallInfo.AlgoTypeBean> algoType){
        this.context = mContext;
        list = algoType;
    }

    /**
     * Optional; without a listener, taps still move the selection.
     */
    public void setmOnItemClickListener(RecyclerViewVthreeRemoteSdAdapter.OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.buying_algorithm_item_recyclerview_layout,parent,false);
        return new MyViewHolder(view);
    }
    /**
     * Public so a caller can preselect a card, but a direct change only shows after the caller
     * refreshes the adapter.
     */
    public int selectPosition = 0;
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        final AlgoMallInfo.AlgoTypeBean algoTypeBean = list.get(position);
        // The highlight is applied before the null check, so even a null entry shows the correct
        // selected or unselected background.
        if(position == selectPosition){
            holder.ivSelect.setVisibility(View.VISIBLE);
            holder.layout.setBackground(context.getResources().getDrawable(R.drawable.bg_add_device_select));
        }else {
            holder.ivSelect.setVisibility(View.GONE);
            holder.layout.setBackground(context.getResources().getDrawable(R.drawable.bg_add_device_no_select));
        }

        if(algoTypeBean == null){
            return;
        }
        // Only four types are mapped; any other value leaves the icon and texts from the previous
        // binding.
        switch (algoTypeBean.algoType){
            case "TUMBLE":
                holder.ivType.setBackground(context.getResources().getDrawable(R.mipmap.fall_detection));
                holder.tvType.setText(context.getResources().getString(R.string.fall_detection));
                holder.tvDescribe.setText(context.getResources().getString(R.string.lookafer_old_people));
                break;
            case "FACE":
                holder.ivType.setBackground(context.getResources().getDrawable(R.mipmap.face_identification));
                holder.tvType.setText(context.getResources().getString(R.string.face_identification));
                holder.tvDescribe.setText(context.getResources().getString(R.string.identify_followers_and_strangers));
                break;
            case "FLAME":
                holder.ivType.setBackground(context.getResources().getDrawable(R.mipmap.fire_detection));
                holder.tvType.setText(context.getResources().getString(R.string.push_flame_detect));
                holder.tvDescribe.setText(context.getResources().getString(R.string.al_fire_introduce));
                break;
            case "ANIMAL":
                holder.ivType.setBackground(context.getResources().getDrawable(R.mipmap.pet_identification));
                holder.tvType.setText(context.getResources().getString(R.string.pet_identification));
                holder.tvDescribe.setText(context.getResources().getString(R.string.know_cat_dog));
                break;
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card that is already selected does nothing, so the listener fires
                // only on a real change. For example, with selectPosition 0, tapping card 2 sets
                // it to 2, rebinds every card so cards 0 and 2 swap styles, and sends (2, 0).
                if(selectPosition != position){
                    selectPosition = position;
                    // A full rebind is used because both the old and the new selected rows must
                    // redraw.
                    notifyDataSetChanged();
                    if (mOnItemClickListener != null) {
                        // The item tag is always 0 here.
                        mOnItemClickListener.onItemClick(position,0);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the card's views that onBindViewHolder updates.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivType,ivSelect;
        private TextView tvType, tvDescribe;
        private RelativeLayout layout;
        public MyViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            ivType = itemView.findViewById(R.id.iv_type);
            tvType = itemView.findViewById(R.id.tv_type);
            tvDescribe = itemView.findViewById(R.id.tv_describe);
            ivSelect = itemView.findViewById(R.id.iv_select);
        }
    }

    public interface OnItemClickListener {
        /**
         *
         * @param position 当前位置
         * @param itemTag 点击的item标识（根据自己需要区分）
         */
        void onItemClick(int position, int itemTag);
    }





}
