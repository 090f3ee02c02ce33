/*
 * Shows the control lists for one group, read from a serialized list of maps in the Intent bundle.
 * controlType decides which of the white, black and visitor sections may be filled, and each
 * section takes the entries stored under the pid key at its index. A section becomes visible only
 * when it has at least one entry, and only white-list rows respond to taps.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cctv.adapter.WhiteNameAdapter;
import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.model.SonInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class CCTVControlSetActivity extends BaseActivity {
    private RecyclerView whiteNameRecyclerView;
    private RecyclerView visitorRecyclerView;
    private RecyclerView blackRecyclerView;
    /**
     * Index 0 holds white-list entries, index 1 black-list and index 2 visitor, each map keyed by
     * group id.
     */
    private ArrayList<HashMap<Integer, ArrayList<SonInfo>>> sonMapList;
    private ArrayList<HashMap<Integer, ArrayList<PersonInfo>>> personMapList;
    private int controlType;
    private int pid;
    private LinearLayout llWhite;
    private LinearLayout llBlack;
    private LinearLayout llVisitor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_control_set;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.control_set), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        whiteNameRecyclerView = findViewById(R.id.white_name_recyclerView);
        visitorRecyclerView = findViewById(R.id.visitor_recyclerView);
        blackRecyclerView = findViewById(R.id.black_recyclerView);
        llWhite = findViewById(R.id.ll_white);
        llBlack = findViewById(R.id.ll_black);
        llVisitor = findViewById(R.id.ll_visitor);
    }

    @Override
    public void setUpListeners() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        sonMapList = (ArrayList<HashMap<Integer, ArrayList<SonInfo>>>) bundle.getSerializable("sonMapList");
        personMapList = (ArrayList<HashMap<Integer, ArrayList<PersonInfo>>>) bundle.getSerializable("personMapList");
        controlType = getIntent().getIntExtra("controlType", 0);
        // Group id used as the key into each map; it defaults to 0 when the extra is missing.
        pid = getIntent().getIntExtra("pid", 0);
        // controlType 1 allows only the white section, 2 only the black section, 3 only the
        // visitor section, and any other value, such as the default 0, allows all three. The size
        // checks skip indexes the list lacks, so a two-element list never fills the visitor
        // section.
        if (controlType != 2 && controlType != 3 && sonMapList.size() > 0)
            initWhiteAdapter(sonMapList.get(0).get(pid));
        if (controlType != 1 && controlType != 3 && sonMapList.size() > 1)
            initBlackAdapter(sonMapList.get(1).get(pid));
        if (controlType != 1 && controlType != 2 && sonMapList.size() > 2)
            initVisitorAdapter(sonMapList.get(2).get(pid));
    }

    private void initWhiteAdapter(ArrayList<SonInfo> whiteList) {
        // A null or empty list returns before anything is touched, leaving the section's
        // visibility as the layout sets it.
        if (whiteList == null || whiteList.size() < 1) return;
        llWhite.setVisibility(View.VISIBLE);
        WhiteNameAdapter adapter = new WhiteNameAdapter(mContext);
        adapter.setList(whiteList);
        adapter.notifyDataSetChanged();
        // Vertical scrolling is turned off so the RecyclerView does not scroll on its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        whiteNameRecyclerView.setLayoutManager(layoutManager);
        // Not focusable, so the list does not take focus when it is filled.
        whiteNameRecyclerView.setFocusable(false);
        whiteNameRecyclerView.setAdapter(adapter);
        adapter.setmOnItemClickListener(new WhiteNameAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                // Every row opens the same screen; the tapped position is not used and no extras
                // are passed.
                startActivity(new Intent(mContext, CCTVControlSetNodeActivity.class));
            }
        });
    }

    /**
     * Same setup as the white list, but the rows have no click listener.
     */
    private void initBlackAdapter(ArrayList<SonInfo> blackList) {
        if (blackList == null || blackList.size() < 1) return;
        llBlack.setVisibility(View.VISIBLE);
        WhiteNameAdapter adapter = new WhiteNameAdapter(mContext);
        adapter.setList(blackList);
        adapter.notifyDataSetChanged();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        blackRecyclerView.setLayoutManager(layoutManager);
        blackRecyclerView.setFocusable(false);
        blackRecyclerView.setAdapter(adapter);
    }

    /**
     * Same setup as the black list, for the visitor entries at index 2.
     */
    private void initVisitorAdapter(ArrayList<SonInfo> visitorList) {
        if (visitorList == null || visitorList.size() < 1) return;
        llVisitor.setVisibility(View.VISIBLE);
        WhiteNameAdapter adapter = new WhiteNameAdapter(mContext);
        adapter.setList(visitorList);
        adapter.notifyDataSetChanged();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        visitorRecyclerView.setLayoutManager(layoutManager);
        visitorRecyclerView.setFocusable(false);
        visitorRecyclerView.setAdapter(adapter);
    }
}
