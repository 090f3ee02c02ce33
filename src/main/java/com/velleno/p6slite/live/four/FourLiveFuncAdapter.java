/*
 * Adapter for the four-channel function buttons. It inflates a quality layout for view type 1 and
 * a standard button layout otherwise. On bind it sets the icon, label and selection state,
 * stretches each item to half the recycler's height, and forwards touches and clicks with the
 * item's tag to the registered listeners.
 */
package com.velleno.p6slite.live.four;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.utils.ScreenUtils;

public class FourLiveFuncAdapter extends LiveFuncAdapter {
    /**
     * Used only to read its measured height when sizing items.
     */
    private RecyclerView recyclerView;
    private OnTouchListener mTouchListener;

    public FourLiveFuncAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_four_live_func_quality, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_four_live_func, parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * 重新调整视图大小
     *
     * @param view
     */
    private void reMeasure(View view) {
        // Splits the recycler into two rows with a 2 dp gap. For example, 400 px high with 2 dp =
        // 6 px gives (400 − 6) / 2 = 197 px. Before layout the measured height is 0, so the result
        // is negative and the item keeps its XML height.
        int height = (recyclerView.getMeasuredHeight() - ScreenUtils.dip2px(mContext, 2.0F)) / 2;
        if (height > ScreenUtils.dip2px(mContext, 89.0F)) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        reMeasure(holder.layout);
        LiveFuncInfo info = mList.get(position);
        // Zero ids are skipped, so a recycled holder keeps whatever icon or text it showed before.
        if (info.imgId != 0)
            holder.ivFunc.setImageResource(info.imgId);
        if (info.nameId != 0)
            holder.tvFunc.setText(info.nameId);

        holder.ivFunc.setSelected(info.isSel);

        showVideoQuality(holder, info);

        // If the touch listener returns true, the view does not run its own touch handling, so the
        // click listener below does not fire.
        holder.layout.setOnTouchListener((view, event) -> {
            if (mTouchListener != null) {
                return mTouchListener.onTouch(view, event, info.tag, holder.ivFunc);
            }
            return false;
        });

        holder.layout.setOnClickListener((view) -> {
            if (mListener != null)
                mListener.onItemClick(info.tag, holder.ivFunc);
        });
    }

    public void setOnTouchListener(OnTouchListener listener) {
        mTouchListener = listener;
    }

    /**
     * Receives the item's tag and icon so the caller can react to press and release by item type.
     */
    public interface OnTouchListener {
        boolean onTouch(View v, MotionEvent event, String type, ImageView icon);
    }
}
