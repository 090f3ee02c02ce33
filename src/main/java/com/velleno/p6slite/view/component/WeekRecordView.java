/*
 * Shows a week-by-hour grid of on/off records. A selector grid holds an all entry and seven day
 * names, and a record grid is backed by a map from cell keys to two-character values. Keys are
 * hour * 8 + column, where column 0 is the all column and columns 1 to 7 are Sunday to Saturday,
 * giving 192 keys for 24 hours. initRecordList decodes per-day strings into the map, selector
 * clicks edit it, and getRecordList encodes it back into seven strings.
 */
package com.velleno.p6slite.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.WeekRecordAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeekRecordView extends LinearLayout {
    private Context mContext;
    private WeekRecordAdapter mAdapter;
    private Map<Integer, String> mRecordMap = new LinkedHashMap<>();
    private GridView gvWeek, gvRecord;
    private boolean isSelectAll;

    public WeekRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    protected void initView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.component_week_record_view,
                this, true);
        gvWeek = rootView.findViewById(R.id.gv_week);
        gvRecord = rootView.findViewById(R.id.gv_value);
        initData();
    }

    private void initData() {
        initWeekColumn();
        mAdapter = new WeekRecordAdapter(mContext);
        mAdapter.setRecordMap(mRecordMap);
        gvRecord.setAdapter(mAdapter);
    }

    public void initRecordList(List<String> recordList) {
        for (int i = 0; i < recordList.size(); i++) {
            getString2Map(i + 1, recordList.get(i));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the first character of each two-character pair as one hour. For value "1100" at key 1,
     * hour 0 stores "11" at key 1 and hour 1 stores "00" at key 9. Characters other than 0 or 1
     * leave that cell untouched, and an odd trailing character is ignored.
     */
    private void getString2Map(Integer key, String value) {
        if (value != null) {
            for (int i = 0; i < value.length() / 2; i++) {
                char record = value.substring(i * 2, i * 2 + 1).charAt(0);
                if ('0' == record) {
                    mRecordMap.put(key + 8 * i, "00");
                } else if ('1' == record) {
                    mRecordMap.put(key + 8 * i, "11");
                }
            }
        }
    }

    public List<String> getRecordList() {
        List<StringBuilder> record = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            record.add(new StringBuilder());
        }

        // Each day's string follows LinkedHashMap insertion order, where replacing a value keeps
        // the key's first position. A day with all 24 hours yields 48 characters; hours never
        // stored are left out rather than filled with zeros.
        for (Map.Entry<Integer, String> entry : mRecordMap.entrySet()) {
            int key = entry.getKey() % 8;
            if (key > 0) {
                record.get(key - 1).append(entry.getValue());
            }
        }

        List<String> result = new ArrayList<>();
        for (int i = 0; i < record.size(); i++) {
            result.add(record.get(i).toString());
        }
        return result;
    }

    private void initWeekColumn() {
        List<String> weekList = new ArrayList<>();
        weekList.add(mContext.getString(R.string.record_all));
        weekList.add(mContext.getString(R.string.Sun));
        weekList.add(mContext.getString(R.string.Mon));
        weekList.add(mContext.getString(R.string.Tue));
        weekList.add(mContext.getString(R.string.Wed));
        weekList.add(mContext.getString(R.string.Thu));
        weekList.add(mContext.getString(R.string.Fri));
        weekList.add(mContext.getString(R.string.Sat));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.item_grid_record_week, R.id.item_gv_record_week_tv, weekList);
        gvWeek.setAdapter(adapter);
        gvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position==0){
                    // The all entry alternates between setting every non-selector cell to "11" and
                    // to "00". isSelectAll starts false, so the first tap turns all cells on.
                    for (int key = 0; key < 192; key++) {
                        if(key%8 != 0){
                            if(isSelectAll){
                                mRecordMap.put(key, "00");
                            }else{
                                mRecordMap.put(key, "11");
                            }
                        }
                    }
                    isSelectAll = !isSelectAll;

                }else{
                    for (int hour = 0; hour < 24; hour++) {
                        // A day tap only switches that day's 24 cells on, e.g. position 2 (Monday)
                        // sets keys 2, 10, ..., 186; it never switches them off.
                        mRecordMap.put(hour * 8  + position, "11");
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
