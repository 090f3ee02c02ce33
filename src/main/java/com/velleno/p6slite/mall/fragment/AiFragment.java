package com.velleno.p6slite.mall.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.RectangleIndicator;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.activity.PushImgActivityNewest;
import com.velleno.p6slite.adapter.ImageAdapter;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.linkwill.Obs.LinkObsOfflineWebViewActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.adapter.AiListAdapter;
import com.velleno.p6slite.mall.model.DeviceAlgo;
import com.velleno.p6slite.model.BannerBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.SideslipRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AiFragment extends BaseFragmentNew implements View.OnClickListener {
    private Banner banner;
    private LinearLayout line_obs_quick_open;
    private TextView tv_obs_quick_open;
    private TextView tv_obs_quick_not_open;
    private LinearLayout line_obs_quick_not_open;
    private View view_obs_quick_open;
    private View view_obs_quick_not_open;
    private ImageView tv_help;
    private SideslipRecyclerView recycler_ai;
    private List<DeviceInfo> deviceLists;
    private DeviceAlgo info;
    private AiListAdapter adapter;


    private boolean isGetData = false;
    private AiListAdapter.OnObsListClickListener listClickListener = new AiListAdapter.OnObsListClickListener() {
        @Override
        public void onClickMessage(DeviceAlgo.OpenListBean maps) {
            DeviceInfo deviceInfoById = FList.getInstance().getDevice(maps.did);
            if (deviceInfoById != null) {
                Intent intent = new Intent(AiFragment.this.getActivity(), DeviceUtils.isSupportNewCloudMessagePage(deviceInfoById) ?
                        PushImgActivityNewest.class : PushImgActivityNew.class);
                intent.putExtra("did", maps.did);
                FList.getInstance().getDevice(maps.did).isMsgRed = false;
                startActivityForResult(intent, REQUEST_PUSH_ACTI);
            }
        }

        @Override
        public void onClickSet(DeviceAlgo.OpenListBean maps) {
            Intent intent = new Intent(mActivity, AiAlgorithmActivity.class);
            intent.putExtra("did", maps.did);
            startActivity(intent);
        }

        @Override
        public void onClickBuyPlan(String did) {

        }

        @Override
        public void onClickBuyAi(String did) {
            Intent intent = new Intent(mActivity, AiAlgorithmActivity.class);
            intent.putExtra("did", did);
            startActivity(intent);
        }
    };
    private static final int REQUEST_PUSH_ACTI = 0x457;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ai, container, false);
        banner = view.findViewById(R.id.banner);
        line_obs_quick_open = view.findViewById(R.id.line_obs_quick_open);
        tv_obs_quick_open = view.findViewById(R.id.tv_obs_quick_open);
        tv_obs_quick_not_open = view.findViewById(R.id.tv_obs_quick_not_open);
        line_obs_quick_not_open = view.findViewById(R.id.line_obs_quick_not_open);
        view_obs_quick_open = view.findViewById(R.id.view_obs_quick_open);
        view_obs_quick_not_open = view.findViewById(R.id.view_obs_quick_not_open);

        tv_help = view.findViewById(R.id.tv_help);
        recycler_ai = view.findViewById(R.id.recycler_ai);

        return view;
    }


    @Override
    protected void initData() {
        initBanner();
        initRecyclerView();
        initListenner();
    }

    @Nullable
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (enter && !isGetData) {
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
        if (resultCode == Activity.RESULT_OK) {
            initGetObsList();
        } else if (requestCode == REQUEST_PUSH_ACTI) {
            getPushData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isGetData = false;
    }

    private void initBanner() {
        //设置数据
        banner.setAdapter(new ImageAdapter(BannerBean.getAiTestData()));
        //设置指示器
        banner.setIndicator(new RectangleIndicator(mActivity));

        banner.setBannerGalleryMZ(20);

        banner.setIndicatorSelectedColorRes(R.color.get_code);
        banner.setIndicatorSelectedWidth(ScreenUtils.dip2px(mActivity, 10));
        banner.setIndicatorNormalColorRes(R.color.gray_bg_80);
        banner.setIndicatorMargins((new IndicatorConfig.Margins(10, 0, 10, 0)));


        //设置画廊效果
        banner.setBannerGalleryEffect(ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
        //设置切换动画时长
        banner.setScrollTime(650);
        //设置自动轮播的间隔时间
        banner.setLoopTime(2500);

    }

    private void initRecyclerView() {
        recycler_ai.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new AiListAdapter(mActivity);
        adapter.setListener(listClickListener);
        recycler_ai.setAdapter(adapter);
        notOpen();
    }

    private void initListenner() {
        line_obs_quick_open.setOnClickListener(this);
        line_obs_quick_not_open.setOnClickListener(this);
        recycler_ai.setListener(new SideslipRecyclerView.OnSideslipListener() {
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

    public void initGetObsList() {
        if (mActivity == null || isDetached()) {
            return;
        }

        deviceLists = FList.getInstance().list();
        if (deviceLists == null || deviceLists.size() == 0) {
            return;
        } else {
            StringBuilder didBuilder = new StringBuilder();
            for (DeviceInfo deviceInfo : deviceLists) {
                if ((ErpCustom.isServerChina() || ErpCustom.isServerSgp()) && LinkDeviceType.isLinkUid(deviceInfo.getDid())) {
                    continue;
                }
                if (DeviceUtils.isAlgorithmDevice(deviceInfo)) {
                    didBuilder.append(deviceInfo.getDid()).append(",");
                }
            }
            if (didBuilder.length() > 0) {
                didBuilder.deleteCharAt(didBuilder.length() - 1);
            }
            AlgoApi.getDeviceAlgo(mActivity, didBuilder.toString(), LanguageTypeUtils.getMallLanguage(MyApplication.app), new AlgoCallback() {
                @Override
                public void onSuccess(String json) {
                    if (null == mActivity || isDetached()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(json)) {

                        info = EasyGson.fromJson(json, DeviceAlgo.class);

                        if (info != null && info.data != null) {
                            if (adapter == null) {
                                adapter = new AiListAdapter(mActivity);
                                adapter.setList(info.data);
                                adapter.setListener(listClickListener);
                                recycler_ai.setAdapter(adapter);
                            } else {
                                adapter.setList(info.data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        onClickObsList(v.getId());
    }

    private void onClickObsList(int id) {
        switch (id) {
            case R.id.line_obs_quick_open:
                tv_obs_quick_open.setTextColor(mActivity.getResources().getColor(R.color.get_code));
                tv_obs_quick_open.setTypeface(Typeface.DEFAULT_BOLD);
                view_obs_quick_open.setVisibility(View.VISIBLE);

                tv_obs_quick_not_open.setTextColor(mActivity.getResources().getColor(R.color.add_device_color));
                tv_obs_quick_not_open.setTypeface(Typeface.DEFAULT);
                view_obs_quick_not_open.setVisibility(View.GONE);
                adapter.setOpen(true);
                adapter.notifyDataSetChanged();
                break;
            case R.id.line_obs_quick_not_open:
                notOpen();
                break;
            case R.id.tv_help:
                Intent intent = new Intent(mActivity, ObsOfflineWebviewActivity.class);
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    String obsServerUrl = ObsServerApi.OBS_SERVER_IP;
                    String[] split = ObsServerApi.OBS_SERVER_IP.split(":");
                    if (split.length == 3) {
                        intent.putExtra("url", split[0] + ":" + split[1] + ":" + "2377" +
                                "/#/useGuide?language=" + LinkObsOfflineWebViewActivity.getObsLanguage(getActivity()));
                    }
                    startActivityForResult(intent, 999);
                } else {
                    intent.putExtra("url", ObsServerApi.storeH5Url + "/#/useGuide?language=" +
                            LanguageTypeUtils.getObsLanguage(mActivity));
                    startActivityForResult(intent, 999);
                }
                break;
            default:
                break;
        }

    }


    private void notOpen() {
        tv_obs_quick_not_open.setTextColor(mActivity.getResources().getColor(R.color.get_code));
        view_obs_quick_not_open.setVisibility(View.VISIBLE);
        tv_obs_quick_not_open.setTypeface(Typeface.DEFAULT_BOLD);

        tv_obs_quick_open.setTextColor(mActivity.getResources().getColor(R.color.add_device_color));
        tv_obs_quick_open.setTypeface(Typeface.DEFAULT);
        view_obs_quick_open.setVisibility(View.GONE);

        adapter.setOpen(false);
        adapter.notifyDataSetChanged();
    }

    private void getPushData() {
        DatabaseManager databaseManager = new DatabaseManager(getActivity());
        ArrayList<PushBean> pushBeans =  (ArrayList<PushBean>) databaseManager.getAllPushData();
        List<String> dids = new ArrayList<>();
        int unReadNum = 0;
        if (pushBeans != null && pushBeans.size() > 0) {
            for (PushBean pushBean : pushBeans) {
                if (FList.getInstance().getDeviceInfoById(pushBean.did) != null && !dids.contains(pushBean.did)) {
                    dids.add(pushBean.did);
                }
            }
            if (dids.size() > 0) {
                for (String did : dids) {
                    DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
                    if (!"true".equalsIgnoreCase(deviceInfo.P6SMessageV2) || TextUtils.isEmpty(ObsServerApi.messageSaleUrl)) {
                        int unReadNumTemp = databaseManager.getUnreadPushByDid(did);
                        if (unReadNumTemp >= 0) {
                            unReadNum = unReadNum + unReadNumTemp;
                        }
                    }
                }
            }
        }
        Intent intent = new Intent();
        intent.setAction("UPDATE_ALARM_MSG_BY_ALARM");
        intent.putExtra("msg", "" + unReadNum);
        MyApplication.app.sendBroadcast(intent);
        Intent intent2 = new Intent();
        intent2.setAction("notify");
        MyApplication.app.sendBroadcast(intent2);
    }

    public void startBanner() {
        if (banner != null) {
            banner.start();
        }
    }

    public void stopBanner() {
        if (banner != null) {
            banner.stop();
        }

    }
}
