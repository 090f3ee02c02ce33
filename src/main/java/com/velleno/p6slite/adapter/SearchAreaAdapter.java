/*
 * Backs a ListView of country search results. Each row shows the country name and "+" followed by
 * the area code, with every case-insensitive, non-overlapping occurrence of the search key
 * coloured. updateList replaces the data and the key together, so the highlighting always matches
 * the list being shown. The list is held by reference, and a null list yields zero rows.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.network.bean.CountryBean;

import java.util.List;

public class SearchAreaAdapter extends BaseAdapter {
    private final Context mContext;
    private List<CountryBean> lvList;
    private final LayoutInflater mInflater;
    private String searchKey;

    public SearchAreaAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list without copying; later changes to it show up on the next redraw.
     */
    public void updateList(String keyword, List<CountryBean> data) {
        this.lvList = data;
        searchKey = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (lvList == null) {
            return 0;
        }
        return lvList.size();
    }

    @Override
    public CountryBean getItem(int position) {
        if (lvList == null) {
            return null;
        }
        return lvList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount returns 0 for a null list, so this is reached only when lvList is set.
        final CountryBean item = lvList.get(position);
        final ViewHolder holder;
        // A new row gets its views looked up once and stored as the tag; recycled rows reuse them
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_search_area, null);
            holder.tvArea = convertView.findViewById(R.id.tv_area);
            holder.tvAreaCode = convertView.findViewById(R.id.tv_area_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null element leaves a recycled row's previous text in place.
        if (item != null) {
            holder.tvArea.setText(getHighLightText(item.getCountryName(), searchKey));
            holder.tvAreaCode.setText(getHighLightText("+" + item.getAreaCode(), searchKey));
        }
        return convertView;
    }

    /**
     * Returns an empty span for empty content and unstyled content for an empty key.
     */
    public SpannableString getHighLightText(String content, String target) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableString("");
        }
        if (TextUtils.isEmpty(target)) {
            return new SpannableString(content);
        }
        // A leading "+" is dropped so "+44" matches the digits of "+44"; a key that is just "+" is
        // kept and matches the plus sign itself.
        if (target.startsWith("+") && target.length() > 1) {
            target = target.substring(1);
        }
        // Both sides are lowercased so matching ignores case, while the span is built on the
        // original text.
        String contentLower = content.toLowerCase();
        String targetLower = target.toLowerCase();
        SpannableString spanString = new SpannableString(content);
        int length = target.length();
        int start = 0;
        while (start < contentLower.length()) {
            int pos = contentLower.indexOf(targetLower, start);
            if (pos == -1) {
                break;
            }
            int end = pos + length;
            // Searching resumes after each match, so matches never overlap. For example, key "a"
            // in "Canada" colours positions 1, 3 and 5, and key "aa" in "aaa" colours only 0 to 2.
            start = end;
            spanString.setSpan(new ForegroundColorSpan(mContext.getColor(R.color.blue_text)), pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    static class ViewHolder {
        public TextView tvArea;
        public TextView tvAreaCode;
    }
}
