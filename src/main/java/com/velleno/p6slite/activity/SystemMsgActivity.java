/*
 * Lists the cloud-storage push messages for the user's devices and routes each row's buy actions
 * to an offline web page. initGetObsList collects the qualifying device ids and hands them, with
 * mHandler, to ObsServerApi.getObsPushList. The handler waits for message 622 carrying a "data"
 * string, parses it into ObsPlanBean rows and builds a fresh adapter through initAdapter. A web
 * page that returns RESULT_OK starts the same fetch again, so the list reloads after a purchase.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.SystemObsMsgAdapter;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;

import java.util.List;

public class SystemMsgActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Refilled from FList on every initGetObsList call, so it reflects the device list as it was
     * at the last fetch.
     */
    private List<DeviceInfo> deviceLists;


    /**
     * Built without a Looper argument during activity construction, so it is bound to the main
     * thread and initAdapter may touch views directly. Only what code 622 is handled; any other
     * message is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 622:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String data = bundle.getString("data");
                        List<ObsPlanBean> mList = ObsParser.parseObsPlanBean(data);
                        // A null or empty parse result leaves the current adapter untouched, so a
                        // failed reload keeps showing the previous rows instead of clearing them.
                        if(mList != null && mList.size() > 0){
                            initAdapter(mList);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setUpView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The ai_cloud title is used only when both checks are true; if either is false the title
        // falls back to cloud_server.
        setCommonTitle(getString(DeviceUtils.isObsMessage()&& DeviceUtils.hasCloudAiDevice()?R.string.ai_cloud:R.string.cloud_server),getResources().getColor(R.color.color_passenger_flow_tv),18);
        setLeftImage(R.mipmap.push_left_back);
        // The base class's status bar view is removed before ImmersionBar colours the real status
        // bar, so the bar is not drawn twice.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20));
        applyAndroid16EdgeToEdge(R.color.bg_page_cctv_setting, true);
        updateAndroid16EdgeToEdgeColors(R.color.white, R.color.bg_page_cctv_setting, true);
    }

    @Override
    public void setUpListeners() {
        // The first fetch starts here; later fetches come only from onActivityResult.
        initGetObsList();
    }


    /**
     * Every call creates a new adapter and layout manager and replaces the old ones, so a reload
     * rebuilds the list rather than updating it in place.
     */
    private void initAdapter(List<ObsPlanBean> mList){
        SystemObsMsgAdapter adapter = new SystemObsMsgAdapter(this);
        adapter.setList(mList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setListener(new SystemObsMsgAdapter.OnObsListClickListener() {
            @Override
            public void onClickBuyObs(ObsPlanBean bean) {
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did",bean.getDid());
                // OBS_TYPE starts at 0. For example, a non-NVR device with messageAi 1 and
                // historyOpenAi 0 is switched to 4 below; an NVR, or any device whose
                // historyOpenAi is not 0, keeps 0.
                intent.putExtra("OBS_TYPE",0);
                intent.putExtra("isObsPush",true);
                if(!isNVR(bean) && ObsServerApi.messageAi == 1 && bean.historyOpenAi == 0){
                    intent.putExtra("OBS_TYPE", 4);
                }
                QtPageUtil.collectRefPageName(intent, "my_cloud_message_pg");
                // Request code 999 is sent, but onActivityResult reloads on RESULT_OK without
                // checking it.
                startActivityForResult(intent,999);
            }

            @Override
            public void onClickBuyPlan(ObsPlanBean bean) {
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did",bean.getDid());
                intent.putExtra("OBS_TYPE",1);
                // Unlike onClickBuyObs, the plan path sends historyOpenAi as an extra and never
                // changes OBS_TYPE from 1.
                intent.putExtra("historyOpenAi",bean.historyOpenAi);
                intent.putExtra("isObsPush",true);
                QtPageUtil.collectRefPageName(intent, "my_cloud_message_pg");
                startActivityForResult(intent,999);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void initGetObsList(){
        // With no context or no devices the method returns before any network call, so mHandler
        // gets nothing and the list stays as it was.
        if(mContext == null) return;
        deviceLists = FList.getInstance().list();
        if(deviceLists == null || deviceLists.size() == 0) return;
        StringBuilder didsStringBuilder = new StringBuilder();
        for (DeviceInfo devicec : deviceLists) {
            // Only devices that pass isObsMessageDev and fail isZTEDevice are sent to the server.
            if(DeviceUtils.isObsMessageDev(devicec) && !DeviceUtils.isZTEDevice(devicec)) {
                didsStringBuilder.append(devicec.getDid()).append(",");
            }
        }
        // Drops the trailing comma: ids A and B give "A,B," and then "A,B". If no device passed
        // the filter, an empty string is still sent.
        if(didsStringBuilder.length()>0){
            didsStringBuilder.deleteCharAt(didsStringBuilder.length()-1);
        }
        ObsServerApi.getObsPushList(mContext, didsStringBuilder.toString(), mHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            initGetObsList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_obs;
    }

    /**
     * 校验是否NVR
     */
    public boolean isNVR(ObsPlanBean bean) {
        // An unknown id, or a device with fewer than two channels, is never treated as NVR,
        // whatever its type strings say.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(bean.getDid());
        if (deviceInfo == null  || deviceInfo.channelSize < 2) {
            return false;
        }
        // dtype is checked first, without regard to case; any string containing "IPC" is rejected
        // here even if it also contains "NVR", so "NVR-IPC" falls through to the attr5 check.
        if(deviceInfo.dtype != null && !deviceInfo.dtype.toUpperCase().contains("IPC")){
            if(deviceInfo.dtype.toUpperCase().contains("NVR") || deviceInfo.dtype.toUpperCase().contains("NBD")){
                return true;
            }
        }
        // Second chance using the attr5 type with the same rules, so a match in either string is
        // enough to return true.
        String type = deviceInfo.getAttr5DevType();
        if(type != null && !type.toUpperCase().contains("IPC")){
            if(type.toUpperCase().contains("NVR") || type.toUpperCase().contains("NBD")){
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visit is recorded as one page interval under
        // the same page name.
        QtInitConfig.getInstance().onPageStart("my_cloud_message_pg");
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("my_cloud_message_pg");
    }
}
