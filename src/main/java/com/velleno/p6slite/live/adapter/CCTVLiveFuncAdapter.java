/*
 * Binds live function items like its parent adapter, but colors each label by its selection state
 * and gives the item tagged tag_nvr_screen the icon and label of the current screen-count choice.
 * The choice is kept in curType. setChangeSrceenSel updates curType and redraws only position 0,
 * so the screen-count item is expected first in this adapter's list. In onBindViewHolder the
 * screen-count override runs after the generic image, text and quality status are set, so its
 * values win for that item.
 */
package com.velleno.p6slite.live.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.model.LiveFuncInfo;

/**
 * 第一项替换为屏数选择
 */
public class CCTVLiveFuncAdapter extends LiveFuncAdapter {

    /**
     * Current screen count. showChangeScreen handles only 1, 4, 9 and 16; any other value leaves
     * the item's normal icon and name. It starts at 4.
     */
    private int curType = 4;

    public CCTVLiveFuncAdapter(Context context) {
        super(context);
    }

    public void setChangeSrceenSel(int type) {
        curType = type;
        notifyItemChanged(0);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LiveFuncInfo info = mList.get(position);
        if (info.imgId != 0) holder.ivFunc.setImageResource(info.imgId);
        // The selected name is used only when the item is selected and has a non-zero
        // selected-name id. For example, isSel true with selectedNameId 0 keeps nameId and also
        // the unselected text color.
        boolean sel = (info.isSel && info.selectedNameId != 0);
        int textResId = sel ? info.selectedNameId : info.nameId;
        if (textResId != 0) holder.tvFunc.setText(textResId);
        holder.ivFunc.setSelected(info.isSel);
        holder.tvFunc.setSelected(false);
        if (sel)
            holder.tvFunc.setTextColor(ContextCompat.getColor(mContext, R.color.rocker_color));
        else
            holder.tvFunc.setTextColor(ContextCompat.getColor(mContext, R.color.color_passenger_flow_tv));
        // 显示视频质量
        showVideoQuality(holder, info);
        //屏数选择
        showChangeScreen(holder, info);

        // The listener is read when the tap happens, so one set after binding still gets the tag
        // and icon view.
        holder.layout.setOnClickListener(v -> {
            if (null != mListener) mListener.onItemClick(info.tag, holder.ivFunc);
        });
    }


    /**
     * Only the tag_nvr_screen item is affected. It takes the mipmap and string that match curType,
     * e.g. curType 9 gives preview_nvr_9 and nvr_9_screen.
     */
    protected void showChangeScreen(ViewHolder holder, LiveFuncInfo info) {
        if (info.tag.equals("tag_nvr_screen")) {
            if (curType == 1) {
                holder.ivFunc.setImageResource(R.mipmap.preview_nvr_1);
                holder.tvFunc.setText(R.string.nvr_1_screen);
            } else if (curType == 4) {
                holder.ivFunc.setImageResource(R.mipmap.preview_nvr_4);
                holder.tvFunc.setText(R.string.nvr_4_screen);
            } else if (curType == 9) {
                holder.ivFunc.setImageResource(R.mipmap.preview_nvr_9);
                holder.tvFunc.setText(R.string.nvr_9_screen);
            } else if (curType == 16) {
                holder.ivFunc.setImageResource(R.mipmap.preview_nvr_16);
                holder.tvFunc.setText(R.string.nvr_16_screen);
            }
        }
    }
}
