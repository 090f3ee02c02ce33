/*
 * Shows the live-function buttons as a horizontal list of icon-and-label cells, each two-ninths of
 * the screen wide, built from the LiveFuncInfo entries in mList. Tapping a cell flips its isSel
 * flag and then reports the tag to the listener, which must implement this class's nested
 * OnItemClickListener. The "tag_speak" entry shows a different label while selected and can carry
 * the touch listener given to setOnSpeakTouchListener. That listener must be set before the cell
 * is bound to take effect.
 */
package com.velleno.p6slite.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.ScreenUtils;

public class TriocularFuncAdapter extends LiveFuncAdapter {

    /**
     * Only the "tag_speak" cell gets this listener, and only when it is bound after the listener
     * is set.
     */
    private View.OnTouchListener mSpeakTouchListener;
    public TriocularFuncAdapter(Context context) {
        super(context);
    }


    public void setOnSpeakTouchListener(View.OnTouchListener onTouchListener) {
        mSpeakTouchListener = onTouchListener;
    }

    /**
     * Linear search that returns the first entry whose tag matches, or null when none matches.
     */
    public  LiveFuncInfo getLiveFuncInfo(String tag){
        for (int i = 0; i < mList.size(); i++) {
            LiveFuncInfo info = mList.get(i);
            if (CommonUtils.isEquals(info.tag, tag)) {
                return info;
            }
        }
       return  null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_triocular_live_func, parent, false);
        ViewHolder holder = new ViewHolder(view);
        int width = ScreenUtils.getScreenWidth(mContext);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.layout.getLayoutParams();
        // The width is computed in floating point and then truncated, so a 1080 px screen gives
        // 1080 / 9 * 2 = 240 px per cell, about four and a half cells across.
        lp.width = (int) (width / 9d * 2);
        holder.layout.setLayoutParams(lp);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LiveFuncInfo info = mList.get(position);

        // A zero id means no resource, so a recycled holder keeps its previous icon.
        if (info.imgId != 0) {
            holder.ivFunc.setImageResource(info.imgId);
        }
        if (CommonUtils.isEquals(info.tag, "tag_speak")) {
            if (info.isSel) {
                holder.tvFunc.setText(R.string.click_to_finish_speak);
            } else if (info.nameId != 0) {
                holder.tvFunc.setText(info.nameId);
            }
        } else {
            if (info.nameId != 0) {
                holder.tvFunc.setText(info.nameId);
            }
        }
        holder.ivFunc.setSelected(info.isSel);
        // Only the icon shows the selection state; the label is always drawn unselected.
        holder.tvFunc.setSelected(false);
        holder.layout.setOnClickListener(v -> {
            if (mListener != null) {
                // The flag is flipped before the callback so the callback sees the new state, and
                // it is left unchanged when no listener is set.
                info.isSel = !info.isSel;
                ((OnItemClickListener) mListener).onItemClick(info.tag, holder);
            }
        });
        if (CommonUtils.isEquals(info.tag, "tag_speak") && mSpeakTouchListener != null) {
            holder.layout.setOnTouchListener(mSpeakTouchListener);
        } else {
            // Clearing is needed because holders are recycled; otherwise a cell reused from the
            // speak cell would keep its touch handling.
            holder.layout.setOnTouchListener(null);
        }
    }

    public interface OnItemClickListener extends LiveFuncAdapter.OnItemClickListener {
        void onItemClick(String tag, ViewHolder holder);
    }
}
