/*
 * Binds CountryBean rows for an indexable list. The base class asks for two kinds of holder: a
 * padded TextView for each index title and an inflated item_search_area row for each country. It
 * then calls the bind methods with either the title string or the country. The holders only cache
 * their views, and all text is set at bind time.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.view.indexablerv.IndexableAdapter;

/**
 * Countries in the area picker: a section title row per index and one row per country with its
 * dialling code.
 */
public class CountryAdapter extends IndexableAdapter<CountryBean> {
    private final Context mContext;
    private final LayoutInflater mInflater;

    public CountryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        TextView tv = new TextView(mContext);
        // 16dp converted to pixels for this screen; at density 3.0 that is 48px at the sides and
        // 24px above and below.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mContext.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TitleVH(tv);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        // Inflated against parent without attaching it, because RecyclerView attaches the row
        // itself.
        return new ContentVH(mInflater.inflate(R.layout.item_search_area, parent, false));
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TitleVH) holder).tvTitle.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CountryBean entity) {
        ContentVH vh = (ContentVH) holder;
        vh.tvArea.setText(entity.getCountryName());
        // The code gets a plus sign in front, so an area code of 1 reads "+1".
        vh.tvAreaCode.setText("+" + entity.getAreaCode());
    }

    private static class TitleVH extends RecyclerView.ViewHolder {
        TextView tvTitle;

        TitleVH(TextView itemView) {
            super(itemView);
            tvTitle = itemView;
        }
    }

    private static class ContentVH extends RecyclerView.ViewHolder {
        TextView tvArea;
        TextView tvAreaCode;

        ContentVH(android.view.View itemView) {
            super(itemView);
            tvArea = itemView.findViewById(R.id.tv_area);
            tvAreaCode = itemView.findViewById(R.id.tv_area_code);
        }
    }
}
