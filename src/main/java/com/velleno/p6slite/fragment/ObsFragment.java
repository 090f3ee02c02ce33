/*
 * Shows the user's cloud storage plans per device under a banner, with two tabs for devices that
 * have a plan and devices that do not. A device-id list is built from the global device list and
 * sent to a server API together with mHandler. The API posts the reply back as message 622, which
 * fills ObsListAdapter and restyles the tabs. Tapping a tab or swiping the list flips the
 * adapter's open flag. Row actions start playback, configuration or purchase screens with request
 * code 999. Any RESULT_OK that returns to the fragment fetches the list again.
 */
package com.velleno.p6slite.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.RectangleIndicator;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsConfigurationActivity;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.cloud.CloudAmericaEuropePlayBackActivity;
import com.velleno.p6slite.adapter.ImageAdapter;
import com.velleno.p6slite.adapter.ObsListAdapter;
import com.velleno.p6slite.helper.HideCloudStorage;
import com.velleno.p6slite.linkwill.Obs.LinkObsConfigurationActivity;
import com.velleno.p6slite.linkwill.Obs.LinkObsOfflineWebViewActivity;
import com.velleno.p6slite.linkwill.activity.LinkPlayBackActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.mall.fragment.BaseFragmentNew;
import com.velleno.p6slite.model.BannerBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.umeng.qtconfig.CloudServiceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.SideslipRecyclerView;

import java.util.List;

/**
 * The tab state lives in the adapter (isOpen/setOpen), and the tab styling is redrawn from it in
 * several places, so the two labels and underline views must be updated together to stay
 * consistent.
 */
public class ObsFragment extends BaseFragmentNew implements View.OnClickListener{


    private Banner banner;
    private LinearLayout line_obs_quick_open;
    private TextView tv_obs_quick_open;
    private TextView tv_obs_quick_not_open;
    private LinearLayout line_obs_quick_not_open;
    private ImageView tv_help;
    private SideslipRecyclerView recycler_obs;
    private View view_obs_quick_open,view_obs_quick_not_open;

    /**
     * Replaced on each fetch by the current global device list; it is read only while building the
     * request.
     */
    private List<DeviceInfo> deviceLists;
    private ObsListAdapter adapter;
    /**
     * Stops a second fetch while an entering transition is already handled; it is cleared on pause
     * and on any non-enter animation, so the next entry fetches again.
     */
    private boolean isGetData = false;

    public ObsFragment(){

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_obs, container, false);
        banner = (Banner) view.findViewById(R.id.banner);
        line_obs_quick_open = (LinearLayout) view.findViewById(R.id.line_obs_quick_open);
        tv_obs_quick_open = (TextView) view.findViewById(R.id.tv_obs_quick_open);
        tv_obs_quick_not_open = (TextView) view.findViewById(R.id.tv_obs_quick_not_open);
        line_obs_quick_not_open = (LinearLayout) view.findViewById(R.id.line_obs_quick_not_open);
        view_obs_quick_open = view.findViewById(R.id.view_obs_quick_open);
        view_obs_quick_not_open = view.findViewById(R.id.view_obs_quick_not_open);
        tv_help = (ImageView) view.findViewById(R.id.tv_help);
        recycler_obs = (SideslipRecyclerView) view.findViewById(R.id.recycler_obs);

        return view;
    }

    /**
     * Order matters: initRecyclerView creates the adapter, which selectNotOpen and initQtEvent
     * both read through adapter.isOpen().
     */
    @Override
    protected void initData() {
        initBanner();
        initRecyclerView();
        initListenner();
        selectNotOpen();
        //上报QT事件
        initQtEvent();
    }

    private void initQtEvent() {
        // The plan-state label is read once when the exposure is registered and again inside the
        // callback, so the callback reports whichever tab is active when the list is actually
        // exposed.
        CloudServiceEventUtil.csCsComboPgExpEvent(adapter.isOpen()?"已开通套餐":"未开通套餐", recycler_obs,
                new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        CloudServiceEventUtil.customCsCsComboPgExpEvent(adapter.isOpen()?"已开通套餐":"未开通套餐");
                    }
                }).build()
        );
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // A fetch happens only on an entering transition when no fetch has been done since the
        // last pause or exit. An exit animation resets the flag so the following entry fetches.
        if (enter && !isGetData){
            isGetData = true;
            initGetObsList();
        } else {
            isGetData = false;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so an OK result from any screen started here, all with
        // 999, refreshes the plan list.
        if (resultCode == Activity.RESULT_OK){
            initGetObsList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isGetData = false;
    }

    private void initBanner() {
        // Banner data is chosen in priority order: the Chinese check first, then the exact Turkish
        // language code "tr_TR", otherwise the Europe data set.
        if (LanguageTypeUtils.isChinese2(mActivity)){
            banner.setAdapter(new ImageAdapter(BannerBean.getTestData()));
        } else if ("tr_TR".equals(LanguageTypeUtils.getObsLanguage(mActivity))) {
            banner.setAdapter(new ImageAdapter(BannerBean.getTrData()));
        }else {
            banner.setAdapter(new ImageAdapter(BannerBean.getEuropeData()));
        }
        banner.setIndicator(new RectangleIndicator(mActivity));
        banner.setBannerGalleryMZ(20);
        banner.setIndicatorSelectedColorRes(R.color.get_code);
        banner.setIndicatorSelectedWidth(ScreenUtils.dip2px(mActivity,10));
        banner.setIndicatorNormalColorRes(R.color.gray_bg_80);
        IndicatorConfig.Margins margins = new IndicatorConfig.Margins(10, 0, 10, 0);
        banner.setIndicatorMargins(margins);
        banner.setBannerGalleryEffect(ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
        // Scroll time and loop time are in milliseconds: each page slides for 650 ms, and the
        // banner advances every 2500 ms.
        banner.setScrollTime(650);
        banner.setLoopTime(2500);
    }

    private void initRecyclerView() {
        recycler_obs.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new ObsListAdapter(mActivity);
        adapter.setListener(listClickListener);
        recycler_obs.setAdapter(adapter);
    }

    private void initListenner() {
        line_obs_quick_open.setOnClickListener(this);
        line_obs_quick_not_open.setOnClickListener(this);
        // Swiping left selects the opened-plan tab and swiping right selects the not-opened tab,
        // reusing the same path as tapping the tabs.
        recycler_obs.setListener(new SideslipRecyclerView.OnSideslipListener() {
            @Override
            public void onSlipLeft() {
                onClickObsList(R.id.line_obs_quick_open);
            }

            @Override
            public void onSlipRight() {
                onClickObsList(R.id.line_obs_quick_not_open);
            }
        });
        tv_help.setOnClickListener(this);
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the fragment; replies from ObsServerApi arrive here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // 622 is the only message code handled; the reply text is read from the "data" key
                // of the message bundle.
                case 622:{
                    // The reply is asynchronous, so a fragment that has since been detached or has
                    // lost its activity ignores it rather than touching views.
                    if (mActivity == null || isDetached()){
                        return;
                    }
                    Bundle bundle = msg.getData();
                    if (bundle != null){
                        String data = bundle.getString("data");

                        List<ObsPlanBean> obsPlanBeans = ObsParser.parseObsPlanBean(data);
                        // A null, empty or unparsable reply leaves the previous list and tab
                        // styling untouched.
                        if (obsPlanBeans != null && obsPlanBeans.size() > 0 && adapter != null) {
                            //更新设备列表信息
                            adapter.setList(obsPlanBeans);
                            //刷新adapter
                            adapter.notifyDataSetChanged();

                            // The active tab is highlighted from the adapter's open flag after the
                            // new list is set, using the same colours, bold typeface and underline
                            // visibility as a tab tap.
                            if (adapter.isOpen()){
                                //已开通套餐
                                tv_obs_quick_open.setTextColor(mActivity.getResources().getColor(R.color.get_code));
                                tv_obs_quick_open.setTypeface(Typeface.DEFAULT_BOLD);
                                view_obs_quick_open.setVisibility(View.VISIBLE);
                                //未开通套餐
                                tv_obs_quick_not_open.setTextColor(mActivity.getResources().getColor(R.color.add_device_color));
                                tv_obs_quick_not_open.setTypeface(Typeface.DEFAULT);
                                view_obs_quick_not_open.setVisibility(View.GONE);
                            } else {
                                //未开通套餐
                                tv_obs_quick_not_open.setTextColor(mActivity.getResources().getColor(R.color.get_code));
                                view_obs_quick_not_open.setVisibility(View.VISIBLE);
                                tv_obs_quick_not_open.setTypeface(Typeface.DEFAULT_BOLD);
                                //已开通套餐
                                tv_obs_quick_open.setTextColor(mActivity.getResources().getColor(R.color.add_device_color));
                                tv_obs_quick_open.setTypeface(Typeface.DEFAULT);
                                view_obs_quick_open.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 获取obs列表
     */
    public void initGetObsList(){
        // When there are no devices, no request is sent, and the adapter keeps whatever list it
        // already had.
        deviceLists = FList.getInstance().list();
        if (deviceLists == null || deviceLists.size() == 0){
            return;
        }
            // Builds a comma-separated list of device ids. For example, if A and B qualify and C
            // is skipped, the builder holds "A,B,", and the trailing comma is removed below to
            // give "A,B".
            StringBuilder sb = new StringBuilder();
            for (DeviceInfo deviceInfo : deviceLists) {
                // On China or Singapore servers, devices whose id passes LinkDeviceType.isLinkUid
                // are left out of the request.
                if ((ErpCustom.isServerChina() || ErpCustom.isServerSgp()) && LinkDeviceType.isLinkUid(deviceInfo.getDid())){
                    continue;
                }
                //非国内服务器时过滤掉云卡设备
                if (!ErpCustom.isServerChina() && !TextUtils.isEmpty(deviceInfo.iccid) && DeviceUtils.isCloudCard(deviceInfo)){
                    continue;
                }
                // Only devices that support cloud storage and are not hidden by HideCloudStorage
                // are added to the request.
                if (DeviceUtils.getSupportCloud(deviceInfo) && !HideCloudStorage.isHide(deviceInfo.did)) {
                    sb.append(deviceInfo.getDid()).append(",");
                }
            }
            // Removes the trailing comma. If no device qualified, the builder stays empty and an
            // empty id string is still sent.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            // Europe/YL and America servers use the activity-based Europe endpoint; every other
            // server uses getObsList. The detach check guards only the branch that needs
            // mActivity.
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                if (mActivity == null || isDetached()){
                    return;
                }
                ObsServerApi.getObsEuropeList(mActivity, sb.toString(), mHandler);
            } else
                ObsServerApi.getObsList(sb.toString(), mHandler);
    }

    @Override
    public void onClick(View v) {
        // Tabs and the help icon share this listener; the work is dispatched on the view id.
        onClickObsList(v.getId());
    }

    /**
     * The two tab ids restyle both labels, flip the adapter's open flag, redraw the list and
     * report a click event; the help id opens the usage guide.
     */
    private void onClickObsList(int id){
        switch (id) {
            case R.id.line_obs_quick_not_open:{
                //未开通套餐
                tv_obs_quick_not_open.setTextColor(mActivity.getResources().getColor(R.color.get_code));
                view_obs_quick_not_open.setVisibility(View.VISIBLE);
                tv_obs_quick_not_open.setTypeface(Typeface.DEFAULT_BOLD);
                //已开通套餐
                tv_obs_quick_open.setTextColor(mActivity.getResources().getColor(R.color.add_device_color));
                tv_obs_quick_open.setTypeface(Typeface.DEFAULT);
                view_obs_quick_open.setVisibility(View.GONE);
                //执行刷新
                adapter.setOpen(false);
                adapter.notifyDataSetChanged();
                //上报QT事件
                CloudServiceEventUtil.cloudServiceCloudStorageComboClkEvent("未开通套餐");
                break;
            }
            case R.id.line_obs_quick_open:{
                //已开通套餐
                tv_obs_quick_open.setTextColor(mActivity.getResources().getColor(R.color.get_code));
                tv_obs_quick_open.setTypeface(Typeface.DEFAULT_BOLD);
                view_obs_quick_open.setVisibility(View.VISIBLE);
                //未开通套餐
                tv_obs_quick_not_open.setTextColor(mActivity.getResources().getColor(R.color.add_device_color));
                tv_obs_quick_not_open.setTypeface(Typeface.DEFAULT);
                view_obs_quick_not_open.setVisibility(View.GONE);
                adapter.setOpen(true);
                adapter.notifyDataSetChanged();
                //上报QT事件
                CloudServiceEventUtil.cloudServiceCloudStorageComboClkEvent("已开通套餐");
                break;
            }
            case R.id.tv_help:{
                Intent intent = new Intent(mActivity, ObsOfflineWebviewActivity.class);
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()){
                    String obsIp = ObsServerApi.OBS_SERVER_IP;
                    String[] split = ObsServerApi.OBS_SERVER_IP.split(":");
                    if (split.length == 3){
                        intent.putExtra("url",split[0] + ":" + split[1] + ":2377/#/useGuide?language="
                            + LinkObsOfflineWebViewActivity.getObsLanguage(getActivity()));
                    }
                }else {
                    // Other servers build the guide URL from storeH5Url, with the language from
                    // LanguageTypeUtils.
                    intent.putExtra("url", ObsServerApi.storeH5Url + "/#/useGuide?language="
                            + LanguageTypeUtils.getObsLanguage(mActivity));
                }
                QtPageUtil.collectRefPageName(intent,"cloud_service_cloud_storage_pg");
                // Request code 999 is shared by every launch here; a RESULT_OK return refreshes
                // the list in onActivityResult.
                startActivityForResult(intent,999);
                break;
            }
        }
    }

    /**
     * Receives the row actions of ObsListAdapter. Each action branches on whether the device id is
     * a Link id and starts the matching screen with request code 999.
     */
    private ObsListAdapter.OnObsListClickListener listClickListener = new ObsListAdapter.OnObsListClickListener() {
        @Override
        public void onClickPlayback(ObsPlanBean bean) {
            // Link devices open LinkPlayBackActivity. The password is added only when the device
            // is still found in the global list.
            if(LinkDeviceType.isLinkUid(bean.getDid())){
                Intent playIntent=new Intent(mActivity, LinkPlayBackActivity.class);
                DeviceInfo deviceInfo = FList.getInstance().getDevice(bean.getDid());
                if (deviceInfo != null) {
                    playIntent.putExtra("password",deviceInfo.getPassword());
                }
                playIntent.putExtra("isObs", true);
                playIntent.putExtra("DeviceID", bean.getDeviceID());
                playIntent.putExtra("did", bean.getDid());
                playIntent.putExtra("isPlayBack", true);
                startActivityForResult(playIntent,999);
                return;
            }
            Intent intent = new Intent();
            DeviceInfo deviceInfo = FList.getInstance().getDevice(bean.getDid());
            // For other devices, CommonUtils picks the playback screen from the device looked up
            // by id.
            Class<?> c = CommonUtils.getCloudPlaybackClass(deviceInfo);
            intent.setClass(mActivity,c);
            // On America and Europe/YL servers, that choice is replaced by
            // CloudAmericaEuropePlayBackActivity, and DeviceID is added.
            if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()){
                intent.putExtra("DeviceID", bean.getDeviceID());
                intent.putExtra("did", bean.getDid());
                intent.setClass(mActivity, CloudAmericaEuropePlayBackActivity.class);
            }
            // "did" and "isPlayBack" are set on every path after the branch. Putting "did" again
            // overwrites it with the same value.
            intent.putExtra("did", bean.getDid());
            intent.putExtra("isPlayBack", true);
            startActivityForResult(intent,999);
        }

        @Override
        public void onClickConfigure(ObsPlanBean bean) {
            // Both configuration screens receive the same did, type and obsTime extras; only the
            // target activity depends on the Link check.
            if(LinkDeviceType.isLinkUid(bean.getDid())){
                Intent intent = new Intent(mActivity,LinkObsConfigurationActivity.class);
                intent.putExtra("did", bean.getDid());
                intent.putExtra("type", bean.getType());
                intent.putExtra("obsTime", bean.getObsTime());
                startActivityForResult(intent,999);
            } else {
                Intent intent = new Intent(mActivity, ObsConfigurationActivity.class);
                intent.putExtra("did", bean.getDid());
                intent.putExtra("type", bean.getType());
                intent.putExtra("obsTime", bean.getObsTime());
                startActivityForResult(intent,999);
            }
        }

        @Override
        public void onClickBuyObs(ObsPlanBean bean) {
            if (LinkDeviceType.isLinkUid(bean.getDid())){
                Intent intent = new Intent(mActivity, LinkObsOfflineWebViewActivity.class);
                intent.putExtra("did", bean.getDid());
                // Both purchase callbacks start the same web view screens; they differ only in the
                // OBS_TYPE extra, 0 here and 1 in onClickBuyPlan.
                intent.putExtra("OBS_TYPE", 0);
                QtPageUtil.collectRefPageName(intent,"cloud_service_cloud_storage_pg");
                startActivityForResult(intent,999);
            } else {
                Intent intent = new Intent(mActivity, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", bean.getDid());
                intent.putExtra("OBS_TYPE", 0);
                QtPageUtil.collectRefPageName(intent,"cloud_service_cloud_storage_pg");
                startActivityForResult(intent,999);
            }

        }

        @Override
        public void onClickBuyPlan(ObsPlanBean bean) {
            // Same as onClickBuyObs but with OBS_TYPE 1, for Link and other devices alike.
            if (LinkDeviceType.isLinkUid(bean.getDid())){
                Intent intent = new Intent(mActivity, LinkObsOfflineWebViewActivity.class);
                intent.putExtra("did", bean.getDid());
                intent.putExtra("OBS_TYPE", 1);
                QtPageUtil.collectRefPageName(intent,"cloud_service_cloud_storage_pg");
                startActivityForResult(intent,999);
            } else {
                Intent intent = new Intent(mActivity, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", bean.getDid());
                intent.putExtra("OBS_TYPE", 1);
                QtPageUtil.collectRefPageName(intent,"cloud_service_cloud_storage_pg");
                startActivityForResult(intent,999);
            }

        }
    };

    /**
     * Switches to the not-opened tab only when the opened tab is active. Unlike a tab tap, it
     * neither redraws the list nor reports a click event.
     */
    public void selectNotOpen() {
        if (adapter.isOpen()){
            adapter.setOpen(false);
            //未开通套餐
            tv_obs_quick_not_open.setTextColor(mActivity.getResources().getColor(R.color.get_code));
            view_obs_quick_not_open.setVisibility(View.VISIBLE);
            tv_obs_quick_not_open.setTypeface(Typeface.DEFAULT_BOLD);
            //已开通套餐
            tv_obs_quick_open.setTextColor(mActivity.getResources().getColor(R.color.add_device_color));
            tv_obs_quick_open.setTypeface(Typeface.DEFAULT);
            view_obs_quick_open.setVisibility(View.GONE);
        }
    }

    /**
     * The null check covers calls made before initView has found the banner.
     */
    public void startBanner() {
        if (banner != null) {
            banner.start();
        }
    }

    /**
     * Same guard as startBanner, so stopping before the view exists does nothing.
     */
    public void stopBanner() {
        if (banner != null) {
            banner.stop();
        }
    }

}
