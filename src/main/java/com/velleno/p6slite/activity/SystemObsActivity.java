/*
 * Lists cloud-storage plans for the user's cloud-capable devices and opens the matching purchase
 * page when a row's button is tapped. initGetObsList filters the device list by server region and
 * device traits, joins the remaining ids with commas and sends them to one of two ObsServerApi
 * calls, chosen by region, along with mHandler. The handler waits for message 622 carrying a
 * "data" string, parses it into ObsPlanBean rows and rebuilds the adapter. Ids that LinkDeviceType
 * recognises open LinkObsOfflineWebViewActivity, all others ObsOfflineWebviewActivity, and a
 * RESULT_OK return triggers a fresh fetch.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.SystemObsAdapter;
import com.velleno.p6slite.helper.HideCloudStorage;
import com.velleno.p6slite.linkwill.Obs.LinkObsOfflineWebViewActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;

import java.util.List;

public class SystemObsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private List<DeviceInfo> deviceLists;


    /**
     * Created during construction without a Looper, so it runs on the main thread; only what code
     * 622 is acted on, and a null or empty parse result keeps the old rows.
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
                        if(mList!=null && mList.size()>0){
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
        // Unlike the message list, this title is fixed to the obs string.
        setCommonTitle(getResources().getString(R.string.obs),getResources().getColor(R.color.color_passenger_flow_tv),18);
        setLeftImage(R.mipmap.push_left_back);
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
        initGetObsList();
    }


    /**
     * Each call replaces both the adapter and the layout manager, so every reload rebuilds the
     * list from scratch.
     */
    private void initAdapter(List<ObsPlanBean> mList){
        SystemObsAdapter adapter = new SystemObsAdapter(this);
        adapter.setList(mList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setListener(new SystemObsAdapter.OnObsListClickListener() {
            @Override
            public void onClickBuyObs(ObsPlanBean bean) {
                    // Link ids get their own web page and return early; both branches send
                    // OBS_TYPE 0 and the same page name, and neither sets isObsPush.
                    String did = bean.getDid();
                    if (LinkDeviceType.isLinkUid(did)) {
                        Intent intent = new Intent(mContext, LinkObsOfflineWebViewActivity.class);

                        intent.putExtra("did", bean.getDid());
                        intent.putExtra("OBS_TYPE",0);
                        QtPageUtil.collectRefPageName(intent, "my_cloud_storage_pg");

                        startActivityForResult(intent,999);
                        return;
                    }
                    Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                    intent.putExtra("did",bean.getDid());
                    intent.putExtra("OBS_TYPE",0);
                    QtPageUtil.collectRefPageName(intent, "my_cloud_storage_pg");
                    startActivityForResult(intent,999);
            }

            @Override
            public void onClickBuyPlan(ObsPlanBean bean1) {
                    // Same split as onClickBuyObs, but with OBS_TYPE 1 for the plan page.
                    String did = bean1.getDid();
                    if (LinkDeviceType.isLinkUid(did)) {
                        Intent intent = new Intent(mContext, LinkObsOfflineWebViewActivity.class);

                        intent.putExtra("did", bean1.getDid());
                        intent.putExtra("OBS_TYPE",1);
                        QtPageUtil.collectRefPageName(intent, "my_cloud_storage_pg");

                        startActivityForResult(intent,999);
                        return;
                    }
                    Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                    intent.putExtra("did",bean1.getDid());
                    intent.putExtra("OBS_TYPE",1);
                    QtPageUtil.collectRefPageName(intent, "my_cloud_storage_pg");
                    startActivityForResult(intent,999);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void initGetObsList() {
        // Here the device list is read before the context check, the reverse of the message
        // screen; either early return skips the network call entirely.
        deviceLists = FList.getInstance().list();
        if (deviceLists == null || deviceLists.size() == 0) return;
        if (mContext == null) return;
        StringBuilder didsStringBuilder = new StringBuilder();
        for (DeviceInfo device : deviceLists) {
            // On the China or Singapore servers Link ids are dropped from the query.
            if ((ErpCustom.isServerChina() || ErpCustom.isServerSgp()) && LinkDeviceType.isLinkUid(device.getDid())) continue;
            // Outside China, a device with a non-empty iccid that isCloudCard accepts is skipped.
            if(!ErpCustom.isServerChina() &&!TextUtils.isEmpty(device.iccid) && DeviceUtils.isCloudCard(device)) {
                continue;
            }
            // A device is kept only if it supports cloud and HideCloudStorage does not hide its
            // did; all three filters must pass.
            if(DeviceUtils.getSupportCloud(device) && !HideCloudStorage.isHide(device.did)){
                didsStringBuilder.append(device.getDid()).append(",");
            }
        }
        // Removes the last comma, so "A,B," becomes "A,B"; with no kept devices an empty id string
        // is still sent.
        if(didsStringBuilder.length()>0){
            didsStringBuilder.deleteCharAt(didsStringBuilder.length()-1);
        }
        // Europe, YL and America servers use getObsEuropeList, which also takes the context; every
        // other region uses getObsList with just the ids and handler.
        if(ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()){
            ObsServerApi.getObsEuropeList(mContext, didsStringBuilder.toString(), mHandler);
        }else {
            ObsServerApi.getObsList(didsStringBuilder.toString(), mHandler);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child returning RESULT_OK reloads the list.
        if (resultCode == RESULT_OK) {
            initGetObsList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_obs;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page interval that onPause closes with the same page name.
        QtInitConfig.getInstance().onPageStart("my_cloud_storage_pg");
    }

    @Override
    protected void onPause() {
        super.onPause();
        QtInitConfig.getInstance().onPageEnd("my_cloud_storage_pg");
    }
}
