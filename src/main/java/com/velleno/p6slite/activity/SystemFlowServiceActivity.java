/*
 * Lists the devices that DeviceUtils flags as 4G-capable or IMEI-based, and lets each row open its
 * SIM service page. buildDeviceList filters the global FList device list into deviceLists, which
 * backs the adapter. onResume rebuilds that list, then asks SimManager for fresh card info for
 * each device with an ICCID, repainting the list as each answer arrives. Tapping a row forwards
 * its device id and ICCID to SimRoute.
 */
package com.velleno.p6slite.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.SystemFlowServiceAdapter;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.TianJiCardInfo;
import com.velleno.p6slite.model.XunBaoInfo;
import com.velleno.p6slite.model.YiLianCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemFlowServiceActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SystemFlowServiceAdapter adapter;
    private final List<DeviceInfo> deviceLists = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_flow_service;
    }

    @Override
    public void setUpView() {
        recyclerView = findViewById(R.id.recyclerView);
        setLeftImage(R.mipmap.push_left_back);
        // The inherited status-bar placeholder is removed before ImmersionBar sets the status bar
        // color. Unlike the API-gated removal elsewhere, this happens on every API level and
        // without null checks.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white) //状态栏颜色，不写默认透明色
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)  //修改flyme OS状态栏字体颜色
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.traffic_4g), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        // dp2px converts 20 dp to pixels for the current screen density; for example, it gives 40
        // px at density 2.
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20));
        applyAndroid16EdgeToEdge(R.color.bg_page_cctv_setting, true);
        updateAndroid16EdgeToEdgeColors(R.color.white, R.color.bg_page_cctv_setting,true);
        initAdapter();
    }

    @Override
    public void setUpListeners() {
        buildDeviceList();
    }

    private void initAdapter() {
        adapter = new SystemFlowServiceAdapter(this);
        LinearLayoutManager linearLayoutManagerVertical = new LinearLayoutManager(mContext);
        linearLayoutManagerVertical.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManagerVertical);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new SystemFlowServiceAdapter.OnItemClickListener() {
            @Override
            public void onClick(DeviceInfo deviceInfo) {
                SimRoute.jumpExternalToast(mContext, deviceInfo.getDid(), deviceInfo.iccid);
            }
        });
    }

    private void buildDeviceList() {
        // Each rebuild starts from scratch, so devices removed from FList disappear. A null source
        // list and null entries are skipped. For example, [null, a 4G device, a device that is
        // neither 4G nor IMEI] yields one row.
        deviceLists.clear();
        List<DeviceInfo> list = FList.getInstance().list();
        if (list != null) {
            for (DeviceInfo deviceInfo : list) {
                if (deviceInfo == null) {
                    continue;
                }
                if (DeviceUtils.isSupport4G(deviceInfo) || DeviceUtils.isImeiDevice(deviceInfo)) {
                    deviceLists.add(deviceInfo);
                }
            }
        }
        adapter.setList(deviceLists);
        adapter.notifyDataSetChanged();
        // When nothing qualifies, the RecyclerView is hidden with GONE rather than showing an
        // empty list.
        boolean isProgress = deviceLists.isEmpty();
        recyclerView.setVisibility(isProgress ? View.GONE : View.VISIBLE);
    }

    private void refreshSimInfo() {
        for (DeviceInfo deviceInfo : deviceLists) {
            // Devices without an ICCID get no request, and every other device starts its own
            // network lookup. So N listed devices with ICCIDs issue N requests on every resume.
            if (TextUtils.isEmpty(deviceInfo.iccid)) {
                continue;
            }
            SimManager.getInstance().getCardInfoFromNetwork(deviceInfo.did, deviceInfo.iccid, new SimCallback() {
                @Override
                public void onJinRui(boolean isHaveSurplusFlow) {
                    notifyAdapter();
                }

                @Override
                public void onBeiWei(BeiWeiInfo info) {
                    notifyAdapter();
                }

                @Override
                public void onXunBao(XunBaoInfo info) {
                    notifyAdapter();
                }

                @Override
                public void onYiLian(YiLianCardInfo info) {
                    notifyAdapter();
                }

                @Override
                public void onTianJi(TianJiCardInfo info) {
                    notifyAdapter();
                }

                @Override
                public void onCommonSim(CommonSimInfo commonSimInfo) {
                    notifyAdapter();
                }
            });
        }
    }

    private void notifyAdapter() {
        // Callbacks can arrive after the user leaves, so repaints are skipped once the activity is
        // finishing.
        if (!isFinishing() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter check skips the work if resume happens before setUpView has created the
        // adapter. Otherwise the list is rebuilt before refreshSimInfo, so requests go out for the
        // current device set.
        if (adapter != null) {
            buildDeviceList();
            refreshSimInfo();
        }
    }
}
