package com.velleno.p6slite.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.FlowLayout;
import java.util.ArrayList;

public class PushImgActivityNew extends LowPowerRootActivity implements View.OnClickListener, P2POfflineListener {


    RecyclerView recyclerView;
    public RecyclerView.Adapter<?> pushAdapter;
    public LinearLayout ll_sort;
    public EditText et_search2;
    public LinearLayout ll_guess_search2;
    private LinearLayout ll_upgrade_ai_tips; // AI升级提示布局

    public TextView tv_guess_search;
    private boolean pendingShowUpgradeAiTips; // 是否需要显示AI升级提示
    private boolean pendingShowUpgradeAiTipsValue; // 待显示的AI升级提示值
    private FlowLayout flowLayout;
    public int historyOpenAi;

    public boolean isSet;
    public boolean isMultiDid;
    public boolean isOpen;
    public String isDue;
    public String queryValue2;
    public SharedPreferences session;
    private View parent;
    private PushDataController pushDataController;
    private ArrayList<String> mDidList;
    private InputMethodManager imm;
    public DeviceInfo curDeviceInfo;
    private PushBean pushBean;
    public final Handler mHandler;

    /**
     * Notifying the adapter while the RecyclerView is computing layout throws, so the refresh is
     * retried every 50 ms, at most 10 times (about 500 ms), and then goes ahead anyway. A null
     * RecyclerView skips the wait.
     */
    private void refreshAdapterView(int retry) {
        if (recyclerView != null && recyclerView.isComputingLayout() && retry < 10) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAdapterView(retry + 1);
                }
            }, 50);
            return;
        }

        // The buy item state is updated before the notify so the redraw picks it up.
        if (pushAdapter instanceof PushObsAdapter) {
            ((PushObsAdapter) pushAdapter).updateBuyItemState();
        }
        if (pushAdapter != null) {
            pushAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only ORIENTATION_PORTRAIT counts; landscape and undefined both return false.
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The model must be filled before the controller is built from it.
     */
    protected void initModel() {
        BaseControllerModel model = new BaseControllerModel();
        model.mCmdManager = mCmdManager;
        model.mCmdHandler = mCmdHandler;
        model.mContext = this;
        model.mDid = mDid;
        pushDataController = new PushDataController(model, parent);
        // The callback is set before init() so any result init() reports has a receiver.
        pushDataController.setCallback(new PushDataController.PushDataControllerCallback() {
            @Override
            public void getEventRefreshSuccess(ArrayList<PushBean> showList) {
                dismissCommonDialog();
                updateAdapterList();
                if (showList.size() > 0) {
                    showImgWhenClick(showList.get(0), 0);
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }
                } else {
                    showNoPushView();
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                //记录刷新时间
                session.edit().putLong("pushTime" + mDid, System.currentTimeMillis()).apply();
                isSet = false;
                mHandler.sendEmptyMessageDelayed(1001, 0L);
            }

            @Override
            public void getEventRefreshFailed() {
                dismissCommonDialog();
                updateAdapterList();
                // On failure the controller's existing list is shown, so earlier results stay
                // visible.
                if (pushDataController.showList.size() > 0) {
                    showImgWhenClick(pushDataController.showList.get(0), 0);
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }
                } else {
                    showNoPushView();
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                mHandler.sendEmptyMessageDelayed(1001, 0L);
            }

            @Override
            public void getEventPullSuccess(String data) {
                dismissCommonDialog();
                updateAdapterList(true);
                // Pull results post message 1001 after 1200 ms, while refresh and query post it at
                // once.
                mHandler.sendEmptyMessageDelayed(1001, 1200L);
            }

            @Override
            public void getEventPullFailed() {
                dismissCommonDialog();
                mHandler.sendEmptyMessageDelayed(1001, 1200L);
            }

            @Override
            public void delEventSuccess(int position) {
                updateAdapterList();
            }

            @Override
            public void readEventSuccess(int position) {
                updateAdapterList();
            }

            @Override
            public void showObsPushDialog() {
                // "0".equals(isDue) is null-safe; a null isDue counts as not "0", so the dialog
                // can still show.
                if (!isOpen && !"0".equals(isDue) && DeviceUtils.isObsMessageDev(curDeviceInfo) && !DeviceUtils.isZTEDevice(curDeviceInfo)) {
                    CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_obs_push);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                    ImageView iv_setting = dialog.findViewById(R.id.iv_content);
                    RelativeLayout rl_close = dialog.findViewById(R.id.rl_close);
                    TextView tv_title = dialog.findViewById(R.id.tv_title);
                    TextView btn_open_now = dialog.findViewById(R.id.btn_open_now);
                    TextView tv_tips = dialog.findViewById(R.id.tv_tips);
                    rl_close.setOnClickListener(v -> {
                        dialog.dismiss();
                        AlarmEventUtil.msgDevicePopupClkEvent("关闭", curDeviceInfo);
                    });

                    btn_open_now.setOnClickListener(v -> {
                        // Only the cloud-buy branch below sets the tag, so this passes true for
                        // the AI and upgrade variants and false for cloud-buy. Each call builds a
                        // new dialog, so no tag carries over.
                        goBuyObsPush(btn_open_now.getTag() == null);
                        dialog.dismiss();
                        AlarmEventUtil.msgDevicePopupClkEvent("升级云识", curDeviceInfo);
                    });
                    AlarmEventUtil.msgDevicePopupExpEvent(curDeviceInfo, btn_open_now, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                        @Override
                        public void onExposure(View view) {
                            AlarmEventUtil.customMsgDevicePopupExpEvent(curDeviceInfo);
                        }
                    }).build());

                    // The AI variant applies only to non-NVR devices when messageAi is 1; every
                    // other case falls through to the cloud variants.
                    if (!isNVR() && (ObsServerApi.messageAi == 1)) {
                        iv_setting.setBackground(getResources().getDrawable(R.mipmap.buy_ai_push_tips));
                        btn_open_now.setText(getResources().getString(R.string.update_now));
                        tv_tips.setText(getString(R.string.push_msg_order_tip18));
                        StringBuilder sb = new StringBuilder();
                        sb.append(getResources().getString(R.string.msg_order_tip10)+"\n")
                                .append(getResources().getString(R.string.msg_order_tip11))
                                .append(getResources().getString(R.string.msg_order_tip12));
                        String content = sb.toString();
                        // The highlight spans the middle string. Its start is the first line's
                        // length plus the newline, e.g. "AB\n" + "CD" gives start 3, end 5.
                        // indexOf takes the first match, so if the first line also holds that text
                        // the colour lands there instead.
                        int start2 = content.indexOf(getResources().getString(R.string.msg_order_tip11));
                        int end2 = start2 + getResources().getString(R.string.msg_order_tip11).length();
                        SpannableString spannableString2 = new SpannableString(content);
                        spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_title.setText(spannableString2);
                    } else {
                        if (DeviceUtils.isShowCloudBuyPort(curDeviceInfo)) {
                            iv_setting.setBackground(getResources().getDrawable(R.mipmap.buy_obs_push_tips));
                            btn_open_now.setText(getResources().getString(R.string.msg_obs_open_btn));
                            btn_open_now.setTag(true);
                            tv_tips.setText(getString(R.string.push_msg_order_tip17));
                            StringBuilder sb = new StringBuilder();
                            sb.append(getResources().getString(R.string.open_cloud)+"\n")
                                    .append(getResources().getString(R.string.push_msg_order_tip11))
                                    .append(getResources().getString(R.string.push_msg_order_tip12));
                            String content = sb.toString();
                            int start2 = content.indexOf(getResources().getString(R.string.push_msg_order_tip11));
                            int end2 = start2 + getResources().getString(R.string.push_msg_order_tip11).length();
                            SpannableString spannableString2 = new SpannableString(content);
                            spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_title.setText(spannableString2);
                        } else {
                            iv_setting.setBackground(getResources().getDrawable(R.mipmap.buy_obs_push_tips2));
                            btn_open_now.setText(getResources().getString(R.string.update_now));
                            tv_tips.setText(getString(R.string.push_msg_order_tip18));
                            StringBuilder sb = new StringBuilder();
                            sb.append(getResources().getString(R.string.push_msg_order_tip13)+"\n")
                                    .append(getResources().getString(R.string.push_msg_order_tip14))
                                    .append(getResources().getString(R.string.push_msg_order_tip15));
                            String content = sb.toString();
                            int start2 = content.indexOf(getResources().getString(R.string.push_msg_order_tip14));
                            int end2 = start2 + getResources().getString(R.string.push_msg_order_tip14).length();
                            SpannableString spannableString2 = new SpannableString(content);
                            spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_title.setText(spannableString2);
                        }
                    }
                }
            }

            @Override
            public void guessKeywordsSuccess(ArrayList<String> keywords) {
                dismissCommonDialog();
                // Old tags are cleared on every result, so an empty list leaves no stale tags and
                // also hides the header.
                flowLayout.removeAllViews();
                if (keywords.size() > 0) {
                    tv_guess_search.setVisibility(View.VISIBLE);
                    for (String keyword : keywords) {
                        TextView mTextView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_guess_tag, flowLayout, false);
                        mTextView.setText(keyword);
                        mTextView.setOnClickListener(v -> {
                            // The keyboard is hidden and queryValue2 is set before queryMsg(),
                            // which reads the query from that field.
                            imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
                            et_search2.setText(keyword);
                            queryValue2 = keyword;
                            queryMsg();
                        });
                        flowLayout.addView(mTextView);
                    }
                } else {
                    tv_guess_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void queryMsgSuccess(ArrayList<PushBean> list) {

                // Search mode is read before the adapter update. In search mode the method stops
                // after updating the list, skipping the preview, the tip, the isSet reset and
                // message 1001.
                boolean isSearch = ll_guess_search2.getVisibility() == View.VISIBLE;
                updateAdapterList();
                if (isSearch) return;
                // A null list is treated like an empty one and shows the empty view.
                if (list != null && list.size() > 0) {
                    ll_sort.setVisibility(View.VISIBLE);
                    showImgWhenClick(list.get(0), 0);
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }
                } else {
                    showNoPushView();
                    // 如果已开通AI升级,延迟显示提示;否则立即显示
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                isSet = false;
                mHandler.sendEmptyMessageDelayed(1001, 0L);
            }
        });
        pushDataController.init();
    }

    /**
     * 显示/隐藏AI升级提示
     * @param show true显示,false隐藏
     */
    public void showUpgradeAiTips(boolean show) {
        // 非NVR、存在推送动图、未开通AI升级、今日未关闭时才显示
        boolean shouldShow = show &&
                "true".equalsIgnoreCase(curDeviceInfo.EventAnimation) &&
                !isMultiDid &&
                historyOpenAi == 0 &&
                ObsServerApi.messageAi == 1 &&
                !isNVR() &&
                pushBean!=null &&
                !TextUtils.isEmpty(pushBean.gifUrl) &&
                // 检查今日是否已关闭
                !isUpgradeAiTipsClosedToday();

        if (shouldShow) {
            ll_upgrade_ai_tips.setVisibility(View.VISIBLE);
        } else {
            ll_upgrade_ai_tips.setVisibility(View.GONE);
        }
    }

    /**
     * 记录今日已关闭升级提示
     */
    private void recordUpgradeAiTipsClosed() {
        // Without a device id nothing is recorded, and isUpgradeAiTipsClosedToday() then returns
        // false, so the tip stays eligible.
        if (curDeviceInfo == null || TextUtils.isEmpty(curDeviceInfo.did)) {
            return;
        }
        // 添加今天的关闭标记，使用当前日期作为key
        String today = TimeUtils.getTodayString();
        // The key is per device and per day, so the tip becomes eligible again on a new day. Old
        // keys are kept. It must match the key built in isUpgradeAiTipsClosedToday().
        String key = "upgrade_ai_tips_closed_" + curDeviceInfo.did + "_" + today;
        session.edit().putBoolean(key, true).apply();
    }

    /**
     * 检查今日是否已关闭升级提示
     * @return true表示今日已关闭,false表示今日未关闭
     */
    private boolean isUpgradeAiTipsClosedToday() {
        if (curDeviceInfo == null || TextUtils.isEmpty(curDeviceInfo.did)) {
            return false;
        }
        // 获取今天的关闭标记，使用当前日期作为key
        String today = TimeUtils.getTodayString();
        // Same key format as recordUpgradeAiTipsClosed(); the two must change together.
        String key = "upgrade_ai_tips_closed_" + curDeviceInfo.did + "_" + today;
        return session.getBoolean(key, false);
    }

    @Override
    protected void clickRight() {
        // With several devices the right button opens the calendar and searches across all of
        // mDidList. A single device gets the popup anchored to the right title view.
        if (isMultiDid) {
            pushDataController.showPushAiPopCalendar();
            pushDataController.searchCalendar(mDidList);
            AlarmEventUtil.msgCloudAiSearchPreClkEvent("日期");
        } else {
            pushDataController.showRightPop(getRightTV());
        }
    }

}
