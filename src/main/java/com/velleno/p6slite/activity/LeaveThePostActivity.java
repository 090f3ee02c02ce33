/*
 * Shows, for one chosen day within the last seven, the device's off-duty detection statistics and
 * a paged list of locally stored push records of type "602". setUpView reads the device id, sets
 * the date to today, loads the first page from the database and requests the statistics, whose
 * reply fills the two counters. The arrow buttons move a day offset between 0 and 6 and reload
 * both sources for the new date. showList holds what the adapter displays and historyList holds
 * the records not yet shown, which load-more hands out 20 at a time. Pull-to-refresh merges in
 * newer records, and any duplicate found while paging or merging is deleted from the database
 * instead of being shown.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.LeaveThePostAdapter;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AIOffDutyQueryOutput;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.ToastUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LeaveThePostActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code posted 1200 ms after a refresh or load-more so the layout's spinner is stopped.
     */
    private static final int LV_UPDATE = 1001;
    private String mDid = "";
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private LeaveThePostAdapter recyclerViewAdapter;
    private TextView tv_Num, tv_Dura, tv_time;
    private AIOffDutyQueryOutput mODStatInfo;
    private ImageView iv_left, iv_right;
    /**
     * Selected date with a 1-based month; getTime recomputes it from today each time the offset
     * changes.
     */
    private int year, month, day;
    /**
     * Days back from today: 0 is today, and the button enabling in onClick keeps it within 0..6.
     */
    private int tag = 0;
    private RelativeLayout rl, rl_left, rl_right;
    /**
     * yyyyMMdd string of the last statistics request; UpdateUI matches response entries against
     * it.
     */
    String time;
    /**
     * historyList is consumed from the front: each page moves up to 20 entries into showList and
     * then drops them.
     */
    private List<PushBean> showList = new ArrayList<>(), historyList = new ArrayList<>();
    private DatabaseManager dm;
    /**
     * Bound to the main looper so the refresh layout is touched on the UI thread; both states are
     * checked because one message serves refresh and load-more.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case LV_UPDATE:
                    if (mRefreshLayout.isRefreshing()){
                        mRefreshLayout.finishRefresh();
                    }
                    if (mRefreshLayout.isLoading()){
                        mRefreshLayout.finishLoadMore();
                    }
                    break;
            }
        }
    };

    @Override
    public void setUpView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.leave_the_post_recyclerView);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.link_play_back_SmartRefreshLayout);
        tv_Num = (TextView) findViewById(R.id.tv_Num);
        tv_Dura = (TextView) findViewById(R.id.tv_Dura);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        rl = (RelativeLayout) findViewById(R.id.rl);
        setCommonTitle(R.string.ai_query_departure);
        dm = new DatabaseManager(this);
        mDid = getIntent().getStringExtra("did");
        recyclerViewAdapter = new LeaveThePostAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置层次,这个方法默认的是垂直格式
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(recyclerViewAdapter);
        // Calendar months are 0-based, hence the +1 below, so the formatted strings read 01..12.
        Calendar a = Calendar.getInstance();
        year = a.get(Calendar.YEAR);//年
        month = a.get(Calendar.MONTH) + 1;//月
        day = a.get(Calendar.DATE);//日
        // The database page loads synchronously; the dialog stays up until the statistics callback
        // dismisses it or the request times out.
        getPushData();
        showCommonDialog();
        getOffDutyDetectStatistics();
    }

    @Override
    public void setUpListeners() {
        rl_left.setOnClickListener(this);
        rl_right.setOnClickListener(this);
        // Offset 0 is today, so moving forward starts disabled and is only enabled after stepping
        // back.
        iv_right.setEnabled(false);
        rl_right.setEnabled(false);
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // refresh() runs synchronously; the delayed message is what ends the pull
                // animation, which the library otherwise keeps waiting for.
                refresh();
                //注意：一定需要触发下拉刷新成功或失败，否则下拉刷新接口一直不会回调
                mHandler.sendEmptyMessageDelayed(LV_UPDATE,1200);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //注意：一定需要触发下拉刷新成功或失败，否则下拉刷新接口一直不会回调
                getDateFromHistory();
                mHandler.sendEmptyMessageDelayed(LV_UPDATE,1200);
            }
        });
    }

    private void getOffDutyDetectStatistics() {
        // Zero padding makes month 3 and day 7 produce "03" and "07"; the dashed form is what the
        // screen shows.
        time = String.format(Locale.ENGLISH, "%04d%02d%02d", year, month, day);
        tv_time.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day));
        CmdOffDutyDetectUIDesignCfg cmdOffDutyDetectUIDesignCfg = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
        String str = PutXMLString.getOffDutyDetectStatistics(time);
        cmdOffDutyDetectUIDesignCfg.getOffDutyDetectStatistics(mDid, 0, str, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                // If the reply does not convert, mODStatInfo is null and UpdateUI falls back to
                // showing "0" for both values.
                mODStatInfo = ModelConverter.convertXml(response, AIOffDutyQueryOutput.class);
                UpdateUI();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                ToastUtil.showToast(getString(R.string.request_timeout));
                dismissCommonDialog();
            }
        });
    }

    private void UpdateUI() {
        String departureNum = "0";
        String departureDura = "0";
        // Both values default to "0" when there are no entries or none match the selected day.
        if (mODStatInfo != null && mODStatInfo.pFStatD != null && mODStatInfo.pFStatD.size() > 0) {

            for (AIOffDutyQueryOutput.PFStatDDTO pfStatDDTO : mODStatInfo.pFStatD) {
                // Only the part of date before "T" is compared, so it must be in the same yyyyMMdd
                // form as time; if several entries match, the last one wins.
                if (pfStatDDTO != null && !TextUtils.isEmpty(pfStatDDTO.date) && pfStatDDTO.date.split("T").length > 0 && pfStatDDTO.date.split("T")[0].equals(time) && pfStatDDTO.data != null) {
                    departureNum = TextUtils.isEmpty(pfStatDDTO.data.on) ? "0" : pfStatDDTO.data.on;
                    departureDura = TextUtils.isEmpty(pfStatDDTO.data.od) ? "0" : pfStatDDTO.data.od;
                }
            }
        }
        tv_Num.setText(departureNum);
        tv_Dura.setText(departureDura);
    }

    /**
     * Counts i days back from the current date, not from the selected one; Calendar.add rolls over
     * months and years, so i = 1 on the first of a month gives the previous month's last day.
     */
    private void getTime(int i) {
        Calendar a = Calendar.getInstance();
        a.add(Calendar.DATE, -i);
        year = a.get(Calendar.YEAR);//年
        month = a.get(Calendar.MONTH) + 1;//月
        day = a.get(Calendar.DATE);//日
        showCommonDialog();
        getOffDutyDetectStatistics();
    }

    @Override
    public void onClick(View v) {
        // Right steps toward today (tag--) and left steps back a day (tag++); each disables itself
        // at its end of the range and re-enables the other.
        switch (v.getId()) {
            case R.id.rl_right:
                tag--;
                getTime(tag);
                // Called after getTime so the database query uses the newly set year, month and
                // day.
                getPushData();
                if (!rl_left.isEnabled()){
                    iv_left.setEnabled(true);
                    rl_left.setEnabled(true);
                }
                if (tag == 0){
                    iv_right.setEnabled(false);
                    rl_right.setEnabled(false);
                }
                break;
            case R.id.rl_left:
                tag++;
                getTime(tag);
                getPushData();
                if (!rl_right.isEnabled()){
                    iv_right.setEnabled(true);
                    rl_right.setEnabled(true);
                }
                if (tag == 6) {
                    iv_left.setEnabled(false);
                    rl_left.setEnabled(false);
                }
            break;
        }
    }

    /**
     * Reloads the selected day from scratch: clears showList, puts up to 20 records in it and
     * keeps the remainder in historyList for load-more.
     */
    private void getPushData() {
        String sub = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
        showList.clear();
        // Date is passed as yyyy-MM-dd and the last argument as 0; refresh passes the newest shown
        // record's DBID there instead.
        historyList = dm.getPushData(mDid,"602",sub,0);
        // Reversed so paging takes records from the end of the order the database returns.
        Collections.reverse(historyList);
        // With 45 records, 20 are shown and 25 remain; two load-mores then add 20 and the last 5.
        // Exactly 20 goes to the else branch and is shown at once.
        if (historyList.size() > 20){
            for (int j = 0; j < 20; j++) {
                // contains relies on PushBean equality; a repeat within the page is deleted from
                // the database by its DBID.
                if (!showList.contains(historyList.get(j))){
                    showList.add(historyList.get(j));
                }else {
                    dm.removePushData(mDid, historyList.get(j).DBID, historyList.get(j).DBID);
                }
            }
            // Drops the 20 entries just handled, duplicates included, so the next page starts at
            // the right place.
            for (int j = 0; j < 20; j++){
                historyList.remove(0);
            }
        }else {
            if (historyList.size() > 0){
                for (PushBean pushBean : historyList){
                    if (!showList.contains(pushBean)){
                        showList.add(pushBean);
                    }else {
                        dm.removePushData(mDid, pushBean.DBID, pushBean.DBID);
                    }
                }
            }
            historyList.clear();
        }
        recyclerViewAdapter.setList(showList);
        // The list container is hidden when the day has no records.
        if (showList.size() > 0){
            rl.setVisibility(View.VISIBLE);
        }else {
            rl.setVisibility(View.GONE);
        }
        recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts the list in place, newest first, by parsing each time field as yyyy-MM-dd HH:mm:ss,
     * and returns the same list; every comparison re-parses both strings.
     */
    private List<PushBean> invertOrderList(List<PushBean> list) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        PushBean temp = new PushBean();
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = i + 1; j < list.size(); j++) {
                Date d1 = simpleDateFormat.parse(list.get(i).time, new ParsePosition(0));
                Date d2 = simpleDateFormat.parse(list.get(j).time, new ParsePosition(0));
                // Swaps when the earlier slot holds the older time, which moves later times to the
                // front.
                if (d1.before(d2)) {
                    temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }
        return list;
    }

    // 刷新
    private void refresh() {
        // With records shown, fetches the ones tied to the first shown DBID, merges them with
        // showList, sorts and de-duplicates; historyList is left untouched in this branch.
        String sub = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
        if (showList.size() > 0){
            List<PushBean> refreshList = new ArrayList<>();
            // DBID is stored as a string and must parse as a long here.
            List<PushBean> refresh = dm.getPushData(mDid, "602", sub, Long.parseLong(showList.get(0).DBID));
            if (refresh.size() > 0){
                // New records mean the day's counters may have changed, so the statistics are
                // requested again.
                showCommonDialog();
                getOffDutyDetectStatistics();
            }
            refreshList.addAll(refresh);
            refreshList.addAll(showList);
            invertOrderList(refreshList);
            showList.clear();
            if (refreshList.size() > 0){
                for (PushBean pushBean : refreshList){
                    if (!showList.contains(pushBean)){
                        showList.add(pushBean);
                    }else {
                        dm.removePushData(mDid, pushBean.DBID, pushBean.DBID);
                    }
                }
            }
            recyclerViewAdapter.setList(showList);
            recyclerViewAdapter.notifyDataSetChanged();
        }else {
            // With nothing shown this repeats getPushData's first-page load, but leaves the
            // container's visibility as it was.
            historyList.clear();
            historyList = dm.getPushData(mDid,"602",sub,0);
            Collections.reverse(historyList);
            if (historyList.size() > 20){
                for (int j = 0; j < 20; j++) {
                    if (!showList.contains(historyList.get(j))){
                        showList.add(historyList.get(j));
                    }else {
                        dm.removePushData(mDid, historyList.get(j).DBID, historyList.get(j).DBID);
                    }
                }
                for (int j = 0; j < 20; j++){
                    historyList.remove(0);
                }
            }else {
                if (historyList.size() > 0){
                    for (PushBean pushBean : historyList){
                        if (!showList.contains(pushBean)){
                            showList.add(pushBean);
                        }else {
                            dm.removePushData(mDid, pushBean.DBID, pushBean.DBID);
                        }
                    }
                }
                historyList.clear();
            }
            recyclerViewAdapter.setList(showList);
            recyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Load-more: appends the next page of up to 20 from historyList; when it is empty nothing is
     * added, yet the adapter is still notified.
     */
    private void getDateFromHistory() {
        if (historyList.size() > 20){
            for (int j = 0; j < 20; j++) {
                if (!showList.contains(historyList.get(j))){
                    showList.add(historyList.get(j));
                }else {
                    dm.removePushData(mDid, historyList.get(j).DBID, historyList.get(j).DBID);
                }
            }
            for (int j = 0; j < 20; j++){
                historyList.remove(0);
            }
        }else {
            if (historyList.size() > 0){
                for (PushBean pushBean : historyList){
                    if (!showList.contains(pushBean)){
                        showList.add(pushBean);
                    }else {
                        dm.removePushData(mDid, pushBean.DBID, pushBean.DBID);
                    }
                }
            }
            historyList.clear();
        }

        recyclerViewAdapter.setList(showList);
        recyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_leave_the_post;
    }
}
