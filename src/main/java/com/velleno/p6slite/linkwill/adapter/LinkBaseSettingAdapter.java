/*
 * Shows a list of setting items by name in a RecyclerView. It hides the divider under the last row
 * and reports row clicks, with their position, to an optional listener.
 */
package com.velleno.p6slite.linkwill.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.model.LinkSettingitemBean;

import java.util.ArrayList;

public class LinkBaseSettingAdapter extends RecyclerView.Adapter<LinkBaseSettingAdapter.myHolder> {

    private Context mContext;

    private ArrayList<LinkSettingitemBean> mSettingItemList;


    public void setmOnItemClickListener(LinkBaseSettingAdapter.onItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    private onItemClickListener mOnItemClickListener;

    /**
     * Keeps the caller's list reference, so later changes to that list appear after a notify call.
     */
    public LinkBaseSettingAdapter(Context mContext, ArrayList mSettingItemList) {
        this.mContext = mContext;
        this.mSettingItemList = mSettingItemList;
    }

    @Override
    public myHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View view=LayoutInflater.from(mContext).inflate(R.layout.recyclerview_link_base_setting_layout,parent,false);
        myHolder holder=new myHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(myHolder holder, final int position) {
        // An empty name leaves the text unset, so a reused holder keeps the previous row's name.
        if (!TextUtils.isEmpty(mSettingItemList.get(position).getItemName())){
            holder.mTxSettingName.setText(mSettingItemList.get(position).getItemName());
        }
        // Visibility is set both ways because holders are reused; only the last row hides its
        // divider.
        if (position == mSettingItemList.size() -1){
            holder.mItemDriver.setVisibility(View.GONE);
        }else {
            holder.mItemDriver.setVisibility(View.VISIBLE);
        }
        // The listener is checked at click time, so it can be set after rows are bound; the
        // position is fixed when the row is bound.
        holder.mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener !=null){
                    mOnItemClickListener.onClickItemView(v,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return Math.max(mSettingItemList.size(),0);
    }

    class myHolder extends RecyclerView.ViewHolder {

        private TextView mTxSettingName;
        private RelativeLayout mSettingLayout;
        private View mItemDriver;

        public myHolder(View itemView) {
            super(itemView);
            mTxSettingName = (TextView) itemView.findViewById(R.id.tx_linK_setting_item_name);
            mSettingLayout = (RelativeLayout) itemView.findViewById(R.id.rl_link_setting_item_layout);
            mItemDriver = itemView.findViewById(R.id.item_setting_item_driver);

        }
    }


    /**
     * Callback for a row click, given the clicked view and its adapter position.
     */
    public interface onItemClickListener {
        void onClickItemView(View v, int position);
    }

}
