/*
 * Changes the function item layout so each button has a fixed width of two ninths of the screen
 * width, which suits a single horizontal scrolling row.
 */
package com.velleno.p6slite.live.aiot.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;

public class RealThreeLiveFuncAdapter extends AiotLiveFuncAdapter {
    /**
     * mContext is already set because the superclass constructor runs before field initializers;
     * for example, a screen width of 1080 gives 240 pixels, so four and a half items fit across.
     */
    private int width = (int) (ScreenUtils.getScreenWidth(mContext) / 9.0 * 2);

    public RealThreeLiveFuncAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_triocular_live_func, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.layout.getLayoutParams();
        layoutParams.width = width;
        holder.layout.setLayoutParams(layoutParams);
        return holder;
    }
}
