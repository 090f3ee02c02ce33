/*
 * Shows the AI algorithms available to a device as equal-width tiles, each with an icon, a title,
 * a usage text and a configure button. What a tile shows depends on the bean's algoType and
 * statusCode, on the adapter's isUpgrade flag and height overrides, and, for the HUMAN type, on
 * isUpgradeInit and hasUpgrade read from the owning AiAlgorithmActivity at bind time. A tap on the
 * configure button reaches the OnItemClickListener as the item position. setList and setUpgrade
 * only store values, so the caller refreshes the view afterwards.
 */
package com.velleno.p6slite.mall.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.List;

public class AvailableAlgorithmAdapter extends RecyclerView.Adapter<AvailableAlgorithmAdapter.MyViewHolder> {
    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private List<AiAlgoInfo.AvailableBean> list;
    private OnItemClickListener mListener;
    private AiAlgorithmActivity activity;
    private boolean isUpgrade = false;
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public AvailableAlgorithmAdapter( AiAlgorithmActivity mContext, List<AiAlgoInfo.AvailableBean> availableAlgoInfoList){
        this.activity = mContext;
        list = availableAlgoInfoList;

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.available_algorithm_item_recyclerview_layout,parent,false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The width is the screen width less a 24 dp margin, split four ways; for example, a 1080
        // px screen with a 72 px margin gives (1080 − 72) / 4 = 252 px per tile.
        layoutParams.width = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity,24))/4;
        view.setLayoutParams(layoutParams);
        return new MyViewHolder(view);
    }

    /**
     * Fixed heights set from outside for the title and usage text; 0 keeps the height from the
     * layout.
     */
    public int itemHeight = 0;
    public int usingHeight = 0;
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final AiAlgoInfo.AvailableBean availableAlgoInfo = list.get(position);
        // A null entry is skipped entirely, so the recycled views keep what they showed before.
        if (availableAlgoInfo == null){
            return;
        }
        // The upgrade marker shows only when upgrade mode is on and this algorithm is in use; the
        // HUMAN case below overrides it.
        if(isUpgrade&&availableAlgoInfo.using){
            //升级状态
            holder.view_update.setVisibility(View.VISIBLE);
        }else {
            holder.view_update.setVisibility(View.GONE);
        }

        if(itemHeight!=0){
            // Replacing the title's layout params keeps its width in step with the tile width set
            // in onCreateViewHolder and adds a 10 dp top gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity,24))/4,itemHeight);
            layoutParams.topMargin = ScreenUtils.dip2px(activity,10);
            holder.tv_type.setLayoutParams(layoutParams);
        }

        if(usingHeight!=0){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity,24))/4,usingHeight);
            holder.tv_using.setLayoutParams(layoutParams);
        }

        // Each known type sets its icon, title and config-button visibility; any other algoType
        // leaves these views as the recycled holder last had them.
        switch (availableAlgoInfo.algoType){
            case "TUMBLE":
                holder.iv_algoType.setBackground(activity.getResources().getDrawable(R.mipmap.fall_detection));
                holder.tv_type.setText(activity.getResources().getString(R.string.fall_detection));
                holder.tv_config.setVisibility(View.VISIBLE);
                break;
            case "FACE":
                holder.iv_algoType.setBackground(activity.getResources().getDrawable(R.mipmap.face_identification));
                holder.tv_type.setText(activity.getResources().getString(R.string.face_identification));
                holder.tv_config.setVisibility(View.VISIBLE);
                break;
            case "FLAME":
                holder.iv_algoType.setBackground(activity.getResources().getDrawable(R.mipmap.fire_detection));
                holder.tv_type.setText(activity.getResources().getString(R.string.push_flame_detect));
                holder.tv_config.setVisibility(View.VISIBLE);
                break;
            case "ANIMAL":
                holder.iv_algoType.setBackground(activity.getResources().getDrawable(R.mipmap.pet_identification));
                holder.tv_type.setText(activity.getResources().getString(R.string.pet_identification));
                holder.tv_config.setVisibility(View.VISIBLE);
                break;
            case "HUMAN":
                holder.iv_algoType.setBackground(activity.getResources().getDrawable(R.mipmap.motion_people));
                holder.tv_type.setText(activity.getResources().getString(R.string.dev_motion_people));
                // The HUMAN config button keeps its space but stays hidden until the activity
                // reports isUpgradeInit. Its upgrade marker follows the activity's hasUpgrade
                // rather than isUpgrade.
                if(activity.isUpgradeInit){
                    holder.tv_config.setVisibility(View.VISIBLE);
                }else {
                    holder.tv_config.setVisibility(View.INVISIBLE);
                }
                if(activity.hasUpgrade){
                    holder.view_update.setVisibility(View.VISIBLE);
                }else {
                    holder.view_update.setVisibility(View.GONE);
                }
                break;
        }

        // HUMAN always gets the in-use text. Other types get a usage text only when in use with a
        // non-empty statusCode: exactly 66052 selects the in-use text and any other code the
        // installing text.
        if("HUMAN".equals(availableAlgoInfo.algoType)){
            holder.tv_using.setText(activity.getResources().getString(R.string.useing));
        }else if(availableAlgoInfo.using&&!TextUtils.isEmpty(availableAlgoInfo.statusCode)){
            if("66052".equals(availableAlgoInfo.statusCode)){
                holder.tv_using.setText(activity.getResources().getString(R.string.useing));
            }else {
                holder.tv_using.setText(activity.getResources().getString(R.string.being_installed));

            }

        }else {
            holder.tv_using.setText("");
        }


        holder.tv_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // The listener receives the position captured when this row was bound.
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (list == null) ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_config,tv_type,tv_using;
        private ImageView iv_algoType;
        private View view_update;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_config = itemView.findViewById(R.id.tv_config);
            tv_type = itemView.findViewById(R.id.tv_type);
            iv_algoType = itemView.findViewById(R.id.iv_algoType);
            view_update = itemView.findViewById(R.id.view_update);
            tv_using = itemView.findViewById(R.id.tv_using);
        }
    }

    public void setOnItemClickListener( OnItemClickListener listener){
        mListener = listener;
    }

    public void setList(List<AiAlgoInfo.AvailableBean> list){
        this.list = list;
    }

    public void setUpgrade(boolean upgrade){
        isUpgrade = upgrade;
    }
}
