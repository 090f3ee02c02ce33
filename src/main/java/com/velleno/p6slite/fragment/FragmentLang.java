/*
 * Lets the user pick the app language from a list and restarts the app to apply it. The saved
 * index under "system_lang" is loaded as `mIndex`, and `LangAdapter` marks that row with a check.
 * Tapping a row only moves `mIndex` and redraws the list. The confirm button saves the index and
 * applies it through `LocalManageUtil`, then relaunches `MainActivity` in a fresh task.
 */
package com.velleno.p6slite.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentLang extends BaseFragment {

    private ListView lvLang;
    private Button btnSure;
    /**
     * The position in this list is the value stored under "system_lang", so reordering or
     * inserting entries changes what existing saved values mean.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Index of the highlighted row; it is written to preferences only when confirm is pressed.
     */
    private int mIndex = 0;
    private LangAdapter mAdapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lang, null);
        lvLang = view.findViewById(R.id.lang_lv);
        btnSure = view.findViewById(R.id.lang_sure);
        mIndex = SharedPreferenceUtil.getInt(mActivity, "system_lang");
        initList();
        mAdapter = new LangAdapter(mActivity);
        lvLang.setAdapter(mAdapter);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the index must be saved before `setApplicationLanguage` runs and
                // before the restart.
                SharedPreferenceUtil.putInt(mActivity, "system_lang", mIndex);
                LocalManageUtil.setApplicationLanguage(mActivity);
                Intent intent = new Intent(mActivity, MainActivity.class);
                // `NEW_TASK` together with `CLEAR_TASK` removes the existing activities, so the
                // relaunched `MainActivity` starts with no older screens behind it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("refresh", true);
                mActivity.startActivity(intent);
            }
        });
        return view;
    }

    private void initList() {
        // Index 0 is the localized `default_language` entry, and each later entry is a fixed
        // language name.
        mList.add(getString(R.string.default_language));
        mList.add("简体中文");
        mList.add("繁體中文");
        mList.add("English");
        mList.add("Suomi");
        mList.add("한국어");
        mList.add("Français");
        mList.add("Português");
        mList.add("ภาษาไทย");
        mList.add("Español");
        mList.add("Polski");
        mList.add("Bahasa Indonesia");
        mList.add("العربية");
        mList.add("Deutsch");
        mList.add("Italian");
        mList.add("P\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a");
        mList.add("日本語");
        mList.add("Tiếng Việt");
        mList.add("Türkçe");
        mList.add("فارسی");
        mList.add("עברית");
    }


    @Override
    protected void initData() {

    }

    /**
     * Lists `mList` and marks the row whose index equals `mIndex`.
     */
    class LangAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public LangAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View view;
            String name = mList.get(i);
            // Recycled rows reuse the holder stored in the view's tag, so `findViewById` runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_listview_lang, null, false);
                holder.tvLang = view.findViewById(R.id.item_lang_tv);
                holder.ivSelect = view.findViewById(R.id.item_lang_iv);
                holder.layoutItem = view.findViewById(R.id.item_lang_layout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.tvLang.setText(name);
            // Visibility is set on both branches because a recycled row may still show the check
            // from an earlier position.
            if (mIndex == i) {
                holder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelect.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so it captures the current position. A tap
            // sets `mIndex` and refreshes the list so only that row shows the check; nothing is
            // saved at this point.
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIndex = i;
                    mAdapter.notifyDataSetChanged();
                }
            });

            return view;
        }


        class ViewHolder {
            TextView tvLang;
            ImageView ivSelect;
            LinearLayout layoutItem;
        }

    }
}
