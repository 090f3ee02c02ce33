/*
 * Cloud-message tab. It fetches the plan list for the user's devices, shows it split into
 * not-opened and opened tabs, and can swap that list for an embedded notice child page. A fetch
 * starts from onCreateAnimator on entry and from onActivityResult. The reply arrives through
 * mHandler, which fills the adapter, restyles the tabs and then asks the cloud-report API which
 * opened devices get a report entry. The isGetData flag is cleared on pause and on non-entering
 * animations, and it limits the entry fetch to one per visit. As host of the notice page, it
 * mirrors that page's edit mode in tv_delete and its unread count in a badge, and drives the page
 * back through enterEditMode, deleteSelectedItems and exitEditMode.
 */
package com.velleno.p6slite.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welteren.gcd10000.global.FList;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.RectangleIndicator;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.ObsPushConfigurationActivity;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.activity.PushImgActivityNewest;
import com.velleno.p6slite.activity.cloud.CloudDailyReportActivity;
import com.velleno.p6slite.adapter.ImageAdapter;
import com.velleno.p6slite.adapter.MsgListAdapter;
import com.velleno.p6slite.http.manager.CloudDailyReportApi;
import com.velleno.p6slite.mall.fragment.BaseFragmentNew;
import com.velleno.p6slite.model.BannerBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportItem;
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportRequest;
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportResponse;
import com.velleno.p6slite.umeng.qtconfig.CloudServiceEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.SideslipRecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 云服务页中的“云消息”标签：列出支持云消息的设备及其套餐（已开通 / 未开通两栏），
 * 可进入设备消息列表、云消息配置、购买/续费页面以及云报告。与 ObsFragment（云存储）结构相同。
 * 顶部的通知入口展开子页面 NoticeFragment（系统和分享通知），本页作为它的 MessagePageHost 显示未读数和编辑按钮。
 */
public class PushFragment extends BaseFragmentNew implements View.OnClickListener, MessagePageHost {

    /**
     * Request code for the purchase and configuration pages. onActivityResult refetches after them
     * only when they return RESULT_OK.
     */
    private static final int REQUEST_OBS_PUSH = 999;
    /**
     * Request code for the device message pages. Any return with this code refetches the list,
     * whatever the result code.
     */
    private static final int REQUEST_PUSH_ACTI = 0x458;

    private Banner banner;
    private LinearLayout line_obs_quick_open;
    private TextView tv_obs_quick_open;
    private TextView tv_obs_quick_not_open;
    private LinearLayout line_obs_quick_not_open;
    private View view_obs_quick_open, view_obs_quick_not_open;
    private SideslipRecyclerView recycler_obs;
    private LinearLayout ll_notice;
    private TextView tv_count, tv_delete;
    private View fragment_container;
    private NoticeFragment noticeFragment;
    /**
     * Copy of the notice page's edit state, set only through onMessageEditModeChanged. It decides
     * whether tv_delete deletes the checked items or enters edit mode.
     */
    private boolean noticeEditing;

    /**
     * Snapshot of the global device list, retaken on every fetch.
     */
    private List<DeviceInfo> deviceLists;
    private MsgListAdapter adapter;
    /**
     * True once the current visit has started a fetch. It is reset on pause and on any call that
     * does not start a fetch.
     */
    private boolean isGetData = false;

    public PushFragment() {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_obs_push, container, false);
        banner = (Banner) view.findViewById(R.id.banner);
        line_obs_quick_open = (LinearLayout) view.findViewById(R.id.line_obs_quick_open);
        tv_obs_quick_open = (TextView) view.findViewById(R.id.tv_obs_quick_open);
        tv_obs_quick_not_open = (TextView) view.findViewById(R.id.tv_obs_quick_not_open);
        line_obs_quick_not_open = (LinearLayout) view.findViewById(R.id.line_obs_quick_not_open);
        view_obs_quick_open = view.findViewById(R.id.view_obs_quick_open);
        view_obs_quick_not_open = view.findViewById(R.id.view_obs_quick_not_open);
        recycler_obs = (SideslipRecyclerView) view.findViewById(R.id.recycler_obs);
        ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        fragment_container = view.findViewById(R.id.fragment_container);
        return view;
    }

    @Override
    protected void initData() {
        // 先建 adapter，后面的选中栏、点击和埋点都要用到它
        initBanner();
        initRecyclerView();
        initListenner();
        // Starts on the not-opened tab. The handler later restyles the tabs from adapter.isOpen()
        // once data arrives.
        selectNotOpen();
        // 通知列表一开始就加载（收起时也要显示未读数）
        noticeFragment = new NoticeFragment();
        // noticeFragment is assigned here, before any click can reach onClick, showNotice or
        // refreshNotice, which all call into it.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, noticeFragment).commitAllowingStateLoss();
        //上报QT事件
        initQtEvent();
    }

    /**
     * Reports the combo-page exposure with the current tab label. The callback reads
     * adapter.isOpen() again when the exposure fires, so it reports whichever tab is showing at
     * that moment, not at registration.
     */
    private void initQtEvent() {
        CloudServiceEventUtil.csCmComboPgExpEvent(adapter.isOpen() ? "已开通套餐" : "未开通套餐", recycler_obs,
                new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        CloudServiceEventUtil.customCsCmComboPgExpEvent(adapter.isOpen() ? "已开通套餐" : "未开通套餐");
                    }
                }).build()
        );
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // 每次进入只拉取一次，退出或暂停后清除标志，下次进入重新拉取
        if (enter && !isGetData) {
            isGetData = true;
            initGetObsList();
        } else {
            // A second enter while the flag is still set also lands here. Example: enter fetches
            // and sets the flag to true; another enter without a pause fetches nothing and clears
            // it; a third enter fetches again.
            isGetData = false;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 购买、配置页返回 RESULT_OK 时刷新列表；从消息列表返回时刷新红点
        if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_PUSH_ACTI) {
            initGetObsList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isGetData = false;
    }

    private void initBanner() {
        // 与云存储页相同：中文、土耳其语各用一组图，其他语言用欧洲的图
        if (LanguageTypeUtils.isChinese2(mActivity)) {
            banner.setAdapter(new ImageAdapter(BannerBean.getTestData()));
        } else if ("tr_TR".equals(LanguageTypeUtils.getObsLanguage(mActivity))) {
            banner.setAdapter(new ImageAdapter(BannerBean.getTrData()));
        } else {
            banner.setAdapter(new ImageAdapter(BannerBean.getEuropeData()));
        }
        banner.setIndicator(new RectangleIndicator(mActivity));
        banner.setBannerGalleryMZ(20);
        banner.setIndicatorSelectedColorRes(R.color.get_code);
        banner.setIndicatorSelectedWidth(ScreenUtils.dip2px(mActivity, 10));
        banner.setIndicatorNormalColorRes(R.color.gray_bg_80);
        banner.setIndicatorMargins(new IndicatorConfig.Margins(10, 0, 10, 0));
        banner.setBannerGalleryEffect(ScreenUtils.dip2px(mActivity, 5), ScreenUtils.dip2px(mActivity, 5));
        banner.setScrollTime(650);
        banner.setLoopTime(2500);
    }

    private void initRecyclerView() {
        // One adapter serves both tabs. onClickObsList and selectNotOpen switch it with setOpen
        // instead of swapping adapters.
        recycler_obs.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new MsgListAdapter(mActivity);
        // listClickListener is set by a field initializer, which runs before any method, so it is
        // already non-null here.
        adapter.setListener(listClickListener);
        recycler_obs.setAdapter(adapter);
    }

    private void initListenner() {
        line_obs_quick_open.setOnClickListener(this);
        line_obs_quick_not_open.setOnClickListener(this);
        ll_notice.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        // 左滑切到“已开通”，右滑切到“未开通”，与点击标签相同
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
    }

    /**
     * what 为 622（OBS_GET_DEVICE_SUCCESS）时 data 里是套餐列表的 json，其它消息忽略。
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other what value is dropped, leaving the current list unchanged.
            if (msg.what != ObsServerApi.OBS_GET_DEVICE_SUCCESS) {
                return;
            }
            // 回复可能在 Fragment 离开 Activity 之后才到
            if (mActivity == null || isDetached() || adapter == null) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            List<ObsPlanBean> obsPlanBeans = ObsParser.parseObsPlanBean(bundle.getString("data"));
            // 解析为空时保留原来的列表
            if (obsPlanBeans != null && obsPlanBeans.size() > 0) {
                adapter.setList(obsPlanBeans);
                adapter.notifyDataSetChanged();
                // Restyles from adapter.isOpen(), so the highlighted tab matches what the adapter
                // shows after the new list is set.
                updateTabStyle(adapter.isOpen());
                // The report query follows only a non-empty list, so an empty reply leaves the
                // report entries untouched as well.
                queryCloudReportDevices(obsPlanBeans);
            }
        }
    };

    /**
     * 获取云消息套餐列表
     */
    public void initGetObsList() {
        if (mActivity == null) {
            return;
        }
        // Reads the FList singleton on every call, so devices added since the last fetch are
        // included.
        deviceLists = FList.getInstance().list();
        // 没有设备时不请求，列表保持原样
        if (deviceLists == null || deviceLists.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (DeviceInfo deviceInfo : deviceLists) {
            // Only devices that pass both DeviceUtils checks are sent. If none pass, sb stays
            // empty and an empty id string is passed on.
            if (DeviceUtils.isObsMessageDev(deviceInfo) && !DeviceUtils.isZTEDevice(deviceInfo)) {
                sb.append(deviceInfo.getDid()).append(",");
            }
        }
        // 去掉末尾的逗号，"A,B," -> "A,B"
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // Passes mHandler, whose handleMessage above consumes the reply.
        ObsServerApi.getObsPushList(mActivity, sb.toString(), mHandler);
    }

    /**
     * 查询哪些已开通设备有云报告，有报告的行显示云报告入口。
     */
    private void queryCloudReportDevices(List<ObsPlanBean> obsPlanBeans) {
        SharedPreferences session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The user id is stored per account under the account name plus "_userId". It reads -1
        // when absent, which the check below treats as having no user.
        long userId = session.getLong(UserUtil.getAccount(mActivity) + "_userId", -1);
        StringBuilder dids = new StringBuilder();
        for (ObsPlanBean bean : obsPlanBeans) {
            // Only plans whose type is below ObsPlanBean.Turned_off and that carry a did are
            // queried. Other rows never gain a report entry from this reply.
            if (bean.getType() < ObsPlanBean.Turned_off && !TextUtils.isEmpty(bean.getDid())) {
                dids.append(bean.getDid()).append(",");
            }
        }
        // With no ids or no stored user, the API is not called and null is handed to the adapter
        // instead.
        if (dids.length() == 0 || userId <= 0) {
            adapter.setCloudReportVisibleDids(null);
            return;
        }
        // dids is non-empty here, so its last character is the trailing comma.
        dids.deleteCharAt(dids.length() - 1);
        CloudDailyReportApi.INSTANCE.getShowReportDevices(mActivity,
                new CloudDailyReportShowReportRequest(dids.toString(), userId),
                new CloudDailyReportApi.ShowReportCallback() {
                    @Override
                    public void onSuccess(CloudDailyReportShowReportResponse response) {
                        // The callback can arrive after the fragment has left its activity, so it
                        // uses the same guard as the handler.
                        if (mActivity == null || isDetached() || adapter == null) {
                            return;
                        }
                        // The set is rebuilt from scratch on each reply.
                        Set<String> visible = new HashSet<>();
                        List<CloudDailyReportShowReportItem> dayExistList = null;
                        if (response != null && response.getData() != null) {
                            dayExistList = response.getData().getDayExistList();
                        }
                        if (dayExistList != null) {
                            for (CloudDailyReportShowReportItem item : dayExistList) {
                                // isShow 可能为 null，先判空再比较
                                if (item != null && item.isShow() != null && item.isShow() == 1
                                        && !TextUtils.isEmpty(item.getDayStr())) {
                                    // Example: an item with isShow 1 and a non-empty dayStr adds
                                    // its did. An item with isShow 0 or null, or with an empty
                                    // dayStr, is left out.
                                    visible.add(item.getDid());
                                }
                            }
                        }
                        adapter.setCloudReportVisibleDids(visible);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int status, String msg) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_notice) {
            // Acts as a toggle: if the container is visible the click collapses the notice page,
            // otherwise it expands it.
            showNotice(fragment_container.getVisibility() != View.VISIBLE);
        } else if (v.getId() == R.id.tv_delete) {
            // 编辑中点击删除已勾选的通知，否则进入编辑
            if (noticeEditing) {
                noticeFragment.deleteSelectedItems();
            } else {
                noticeFragment.enterEditMode();
            }
        } else {
            // Any other click comes from the two tab rows. onClickObsList collapses the notice
            // page first and ignores ids it does not know.
            onClickObsList(v.getId());
        }
    }

    /**
     * 展开通知列表时替换套餐列表；收起时退出编辑。
     */
    private void showNotice(boolean show) {
        if (!show) {
            // Edit mode ends before the page is hidden, so the child is not left in edit mode
            // while out of sight.
            noticeFragment.exitEditMode();
        }
        // These three views switch together. The plan list is visible exactly when the notice
        // container is not.
        fragment_container.setVisibility(show ? View.VISIBLE : View.GONE);
        tv_delete.setVisibility(show ? View.VISIBLE : View.GONE);
        recycler_obs.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMessageEditModeChanged(boolean editing) {
        noticeEditing = editing;
        // The same button reads edit outside edit mode and delete inside it, matching the branch
        // in onClick.
        tv_delete.setText(editing ? R.string.delete : R.string.edit);
    }

    /**
     * 未读数显示在通知入口的角标上，0 时隐藏，超过 99 显示 99+。
     */
    @Override
    public void onNoticeUnreadCountChanged(int count) {
        // Any count of 0 or below hides the badge. The text is still updated, so 100 becomes "99+"
        // and 99 stays "99".
        tv_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tv_count.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * 收到通知更新（MainActivity.refreshNotice）时刷新通知列表。
     */
    public void refreshNotice() {
        // The field is null until initData has run, so earlier calls are ignored.
        if (noticeFragment != null) {
            noticeFragment.refreshOnReenter();
        }
    }

    private void onClickObsList(int id) {
        // 点标签或左右滑动回到套餐列表
        showNotice(false);
        switch (id) {
            case R.id.line_obs_quick_not_open:
                //未开通套餐
                adapter.setOpen(false);
                // The adapter is notified after setOpen, since the rows it shows depend on that
                // flag.
                adapter.notifyDataSetChanged();
                updateTabStyle(false);
                // The click event carries the tab's display label, using the same strings as
                // initQtEvent.
                CloudServiceEventUtil.csCmComboClkEvent("未开通套餐");
                break;
            case R.id.line_obs_quick_open:
                //已开通套餐
                adapter.setOpen(true);
                adapter.notifyDataSetChanged();
                updateTabStyle(true);
                CloudServiceEventUtil.csCmComboClkEvent("已开通套餐");
                break;
            default:
                break;
        }
    }

    /**
     * 选中的标签用 get_code 颜色、粗体并显示下划线，另一个恢复普通样式。
     */
    private void updateTabStyle(boolean isOpen) {
        TextView selected = isOpen ? tv_obs_quick_open : tv_obs_quick_not_open;
        TextView normal = isOpen ? tv_obs_quick_not_open : tv_obs_quick_open;
        // Reads resources through mActivity, so this must run only while attached. The handler
        // checks mActivity before it calls here.
        selected.setTextColor(mActivity.getResources().getColor(R.color.get_code));
        selected.setTypeface(Typeface.DEFAULT_BOLD);
        normal.setTextColor(mActivity.getResources().getColor(R.color.add_device_color));
        normal.setTypeface(Typeface.DEFAULT);
        view_obs_quick_open.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        view_obs_quick_not_open.setVisibility(isOpen ? View.GONE : View.VISIBLE);
    }

    /**
     * Switches to the not-opened tab without notifying the adapter. initData calls it before any
     * list has loaded.
     */
    public void selectNotOpen() {
        adapter.setOpen(false);
        updateTabStyle(false);
    }

    /**
     * 非 NVR、messageAi 为 1 且未开通过 AI 的设备购买时进入云识别套餐（OBS_TYPE 4）。
     */
    private boolean isAiCombo(ObsPlanBean bean) {
        // Example: a device that is not an NVR, with messageAi 1 and historyOpenAi 0, gets
        // OBS_TYPE 4. If any one condition fails, onClickBuyObs sends 0.
        return !adapter.isNVR(bean.getDid()) && ObsServerApi.messageAi == 1 && bean.historyOpenAi == 0;
    }

    private MsgListAdapter.OnObsListClickListener listClickListener = new MsgListAdapter.OnObsListClickListener() {
        @Override
        public void onClickBuyObs(ObsPlanBean bean) {
            // Both purchase paths open the same web page under REQUEST_OBS_PUSH and differ in
            // OBS_TYPE: 4 or 0 here, 1 in onClickBuyPlan.
            Intent intent = new Intent(mActivity, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", bean.getDid());
            intent.putExtra("OBS_TYPE", isAiCombo(bean) ? 4 : 0);
            intent.putExtra("isObsPush", true);
            QtPageUtil.collectRefPageName(intent, "cloud_service_cloud_message_pg");
            startActivityForResult(intent, REQUEST_OBS_PUSH);
        }

        @Override
        public void onClickBuyPlan(ObsPlanBean bean) {
            Intent intent = new Intent(mActivity, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", bean.getDid());
            intent.putExtra("OBS_TYPE", 1);
            // Only this path forwards historyOpenAi to the page.
            intent.putExtra("historyOpenAi", bean.historyOpenAi);
            intent.putExtra("isObsPush", true);
            QtPageUtil.collectRefPageName(intent, "cloud_service_cloud_message_pg");
            startActivityForResult(intent, REQUEST_OBS_PUSH);
        }

        @Override
        public void onClickConfigure(ObsPlanBean bean) {
            // Passes the plan's type and obsTime along with did. A RESULT_OK return refetches the
            // list.
            Intent intent = new Intent(mActivity, ObsPushConfigurationActivity.class);
            intent.putExtra("did", bean.getDid());
            intent.putExtra("type", bean.getType());
            intent.putExtra("obsTime", bean.getObsTime());
            startActivityForResult(intent, REQUEST_OBS_PUSH);
        }

        @Override
        public void onClickMessage(ObsPlanBean bean) {
            DeviceInfo deviceInfo = FList.getInstance().getDevice(bean.getDid());
            // 设备已不在本地列表时无法打开消息页
            if (deviceInfo == null) {
                return;
            }
            // The page class is chosen by DeviceUtils.isSupportNewCloudMessagePage. Either page
            // receives only did.
            Intent intent = new Intent(mActivity, DeviceUtils.isSupportNewCloudMessagePage(deviceInfo) ?
                    PushImgActivityNewest.class : PushImgActivityNew.class);
            intent.putExtra("did", bean.getDid());
            // Clears the red dot on the DeviceInfo shared through FList before opening. The
            // REQUEST_PUSH_ACTI return then refetches the list.
            deviceInfo.isMsgRed = false;
            startActivityForResult(intent, REQUEST_PUSH_ACTI);
        }

        @Override
        public void onClickCloudDailyReport(ObsPlanBean bean) {
            DeviceInfo deviceInfo = FList.getInstance().getDevice(bean.getDid());
            // Opened without requesting a result, so coming back from the report does not refetch.
            // A device missing from FList passes an empty name and serial.
            CloudDailyReportActivity.Companion.start(mActivity, bean.getDid(),
                    deviceInfo != null ? deviceInfo.getNickName() : "",
                    deviceInfo != null ? deviceInfo.deviceSn : "",
                    "");
        }
    };

    /**
     * 视图创建前调用时 banner 为空，不做处理。
     */
    public void startBanner() {
        if (banner != null) {
            banner.start();
        }
    }

    /**
     * Like startBanner, the null check lets callers stop the banner before the view exists.
     */
    public void stopBanner() {
        if (banner != null) {
            banner.stop();
        }
    }
}
