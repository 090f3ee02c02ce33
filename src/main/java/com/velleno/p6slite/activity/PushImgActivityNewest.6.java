package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.push.NVRSubActivity;
import com.velleno.p6slite.activity.push.controller.PushDateNavigatorController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.control.push.PushDataController;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.umeng.qtconfig.AlarmEventUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.FlowLayout;
import java.util.ArrayList;

public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {
    private View parent;

    private ImageView ivPreDay, ivNextDay;

    private PushBean pushBean;

    private LinearLayout ll_upgrade_ai_tips;

    private TextView iv_all_time;

    private FlowLayout flowLayout;

    private boolean isCloudReportSource;

    private PushDataController pushDataController;

    private PushDateNavigatorController pushDateNavigatorController;

    private BaseControllerModel controllerModel;

    private InputMethodManager imm;

    private ArrayList<String> mDidList;

    // Delayed tip trigger: historyOpenAi == 1
    private boolean pendingShowUpgradeAiTips;
    private boolean pendingShowUpgradeAiTipsValue;

    private boolean hasReceivedInitialEventList;

    private final Handler newestHandler;

    @Override
    protected void initModel() {
        controllerModel = new BaseControllerModel();
        controllerModel.mCmdManager = mCmdManager;
        controllerModel.mCmdHandler = mCmdHandler;
        controllerModel.mContext = this;
        controllerModel.mDid = mDid;
        // Must be built before initDateNavigator, which registers a listener on
        // pushDataController.
        pushDataController = new PushDataController(controllerModel, parent);
        initDateNavigator();
        pushDataController.setCallback(new PushDataController.PushDataControllerCallback() {
            @Override
            public void getEventRefreshSuccess(ArrayList<PushBean> list) {
                // Set only on a successful refresh. A failed refresh does not mark the initial
                // list as received.
                hasReceivedInitialEventList = true;
                dismissCommonDialog();
                updateAdapterList();
                if (list.size() > 0) {
                    showImgWhenClick(list.get(0), 0);

                    if (historyOpenAi == 1) {
                        // With historyOpenAi == 1 the tip is not decided here. The pending flag
                        // records that a decision is owed, and the value records whether the list
                        // had data.
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }

                } else {
                    // An empty successful refresh updates the promotion list state. An empty
                    // failed refresh shows the no-push view instead.
                    updatePromotionListState();
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                // Stored per device under "pushTime" plus mDid, and only on success. A failed
                // refresh leaves the last success time in place.
                session.edit().putLong("pushTime" + mDid, System.currentTimeMillis()).apply();
                isSet = false;
                // Refresh and query results post 1001 at once, while pull results post it after
                // 1200 ms.
                newestHandler.sendEmptyMessageDelayed(1001, 0);

            }

            @Override
            public void getEventRefreshFailed() {
                dismissCommonDialog();
                updateAdapterList();
                // On failure, any items already in showList are still shown, so the first image
                // and tips can appear without fresh data.
                if (pushDataController.showList.size() > 0) {
                    showImgWhenClick(pushDataController.showList.get(0), 0);

                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }

                } else {
                    showNoPushView();
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                newestHandler.sendEmptyMessageDelayed(1001, 0);
            }

            @Override
            public void getEventPullSuccess(String str) {
                dismissCommonDialog();
                updateAdapterList(true);
                newestHandler.sendEmptyMessageDelayed(1001, 1200);
            }

            @Override
            public void getEventPullFailed() {
                dismissCommonDialog();
                newestHandler.sendEmptyMessageDelayed(1001, 1200);
            }

            @Override
            public void delEventSuccess(int arg) {
                updateAdapterList();
            }

            @Override
            public void readEventSuccess(int arg) {
                updateAdapterList();
            }

            @Override
            public void showObsPushDialog() {
                // The dialog is skipped if AI or push is already open, if isDue is "0", or if the
                // device is not an OBS message device or is a ZTE device.
                if (isOpenAi
                        || isOpen
                        || "0".equals(isDue)
                        || !DeviceUtils.isObsMessageDev(curDeviceInfo)
                        || DeviceUtils.isZTEDevice(curDeviceInfo)) {
                    return;
                }
                CustomDialogFullScreen customDialogFullScreen =
                        new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle,
                                R.layout.dialog_obs_push);
                customDialogFullScreen.setCanceledOnTouchOutside(true);
                customDialogFullScreen.setCancelable(true);
                customDialogFullScreen.show();
                ImageView imageView = customDialogFullScreen.findViewById(R.id.iv_content);
                RelativeLayout rl_close = customDialogFullScreen.findViewById(R.id.rl_close);
                TextView tv_title = customDialogFullScreen.findViewById(R.id.tv_title);
                TextView btn_open_now = customDialogFullScreen.findViewById(R.id.btn_open_now);
                TextView tv_tips = customDialogFullScreen.findViewById(R.id.tv_tips);
                rl_close.setOnClickListener(view -> {
                    customDialogFullScreen.dismiss();
                    AlarmEventUtil.msgDevicePopupClkEvent("关闭", curDeviceInfo);
                });
                btn_open_now.setOnClickListener(view -> {
                    // The tag is set only in the cloud-buy-port branch, and each dialog is newly
                    // built. So this passes false for that branch and true for the other two.
                    goBuyObsPush(btn_open_now.getTag() == null);
                    customDialogFullScreen.dismiss();
                    AlarmEventUtil.msgDevicePopupClkEvent("升级云识", curDeviceInfo);
                });

                AlarmEventUtil.msgDevicePopupExpEvent(curDeviceInfo, btn_open_now, new QTExposureConfig.Builder().setCallback(new QTExposureConfig.ExposureCallback() {
                    @Override
                    public void onExposure(View view) {
                        AlarmEventUtil.customMsgDevicePopupExpEvent(curDeviceInfo);
                    }
                }).build());

                // Branch order matters: non-NVR devices with messageAi == 1 get the AI upgrade
                // text even when a cloud buy port is also available.
                if (!isNVR() && ObsServerApi.messageAi == 1) {
                    imageView.setBackground(getResources().getDrawable(R.mipmap.buy_ai_push_tips));
                    btn_open_now.setText(getResources().getString(R.string.update_now));
                    tv_tips.setText(getResources().getString(R.string.push_msg_order_tip18));
                    String tips = getResources().getString(R.string.msg_order_tip10) + "\n" +
                            getResources().getString(R.string.msg_order_tip11) +
                            getResources().getString(R.string.msg_order_tip12);
                    // Colours the middle string at its first occurrence. For example, if the first
                    // part is "AB" and the middle is "CD", the text is "AB\nCD..." and the span
                    // covers 3 to 5.
                    int index = tips.indexOf(getResources().getString(R.string.msg_order_tip11));
                    int endIndex = index + getResources().getString(R.string.msg_order_tip11).length();
                    SpannableString spannableString = new SpannableString(tips);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_title.setText(spannableString);
                } else if (DeviceUtils.isShowCloudBuyPort(curDeviceInfo)) {
                    imageView.setBackground(getResources().getDrawable(R.mipmap.buy_obs_push_tips));

                    btn_open_now.setText(getResources().getString(R.string.msg_obs_open_btn));
                    btn_open_now.setTag(true);

                    tv_tips.setText(getResources().getString(R.string.push_msg_order_tip17));
                    String tips = getResources().getString(R.string.open_cloud) + "\n" +
                            getResources().getString(R.string.push_msg_order_tip11) +
                            getResources().getString(R.string.push_msg_order_tip12);
                    int index = tips.indexOf(getResources().getString(R.string.push_msg_order_tip11));
                    int endIndex = index + getResources().getString(R.string.push_msg_order_tip11).length();
                    SpannableString spannableString = new SpannableString(tips);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_title.setText(spannableString);
                } else {
                    imageView.setBackground(getResources().getDrawable(R.mipmap.buy_obs_push_tips2));
                    btn_open_now.setText(getResources().getString(R.string.update_now));
                    tv_tips.setText(getResources().getString(R.string.push_msg_order_tip18));
                    String tips = getResources().getString(R.string.push_msg_order_tip13) + "\n" +
                            getResources().getString(R.string.push_msg_order_tip14) +
                            getResources().getString(R.string.push_msg_order_tip15);
                    int index = tips.indexOf(getResources().getString(R.string.push_msg_order_tip14));
                    int endIndex = index + getResources().getString(R.string.push_msg_order_tip14).length();
                    SpannableString spannableString = new SpannableString(tips);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A30")), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_title.setText(spannableString);
                }
            }

            @Override
            public void guessKeywordsSuccess(ArrayList<String> words) {
                dismissCommonDialog();
                // Cleared first so repeated results replace the tags rather than add to them.
                flowLayout.removeAllViews();
                if (words.size() > 0) {
                    tv_guess_search.setVisibility(View.VISIBLE);
                    for (String word : words) {
                        // Inflated with attachToRoot false, because the view is added to
                        // flowLayout explicitly below.
                        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_guess_tag, flowLayout, false);
                        textView.setText(word);
                        textView.setOnClickListener(v -> {
                            imm.hideSoftInputFromWindow(et_search2.getWindowToken(), 0);
                            et_search2.setText(word);
                            // The box text and queryValue2 are both set before querying, so the
                            // query uses the tapped word.
                            queryValue2 = word;
                            queryMsg();
                        });
                        flowLayout.addView(textView);
                    }
                } else {
                    tv_guess_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void queryMsgSuccess(ArrayList<PushBean> pushBeans) {
                // The visibility is read before updateAdapterList runs. While the second
                // guess-search panel is showing, only the list is refreshed: no first image, no
                // tip decision and no 1001 message.
                boolean isShowSearch2 = ll_guess_search2.getVisibility() == View.VISIBLE;
                updateAdapterList();
                if (isShowSearch2) {
                    return;
                }
                if (pushBeans != null && pushBeans.size() > 0) {
                    ll_sort.setVisibility(View.VISIBLE);
                    showImgWhenClick(pushBeans.get(0), 0);

                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = true;
                    } else {
                        showUpgradeAiTips(true);
                    }
                } else {
                    showNoPushView();
                    if (historyOpenAi == 1) {
                        pendingShowUpgradeAiTips = true;
                        pendingShowUpgradeAiTipsValue = false;
                    } else {
                        showUpgradeAiTips(false);
                    }
                }
                isSet = false;
                newestHandler.sendEmptyMessageDelayed(1001, 0);
            }
        });
        pushDataController.init();
    }

    private void initDateNavigator() {
        // If any of the three views is missing, there is no navigator and no date selection
        // listener is registered either.
        if (iv_all_time == null || ivPreDay == null || ivNextDay == null) {
            return;
        }
        pushDateNavigatorController = new PushDateNavigatorController(
                this,
                iv_all_time,
                ivPreDay,
                ivNextDay,
                (startTime, endTime) -> {
                    if (pushDataController == null) {
                        return;
                    }
                    pushDataController.updateSearchTimeRange(startTime, endTime);
                    // A range change stores the range, updates the time display, shows the loading
                    // dialog and refreshes.
                    setTime(false, startTime, endTime);
                    showCommonDialog();
                    pushDataController.refresh("-1", true);
                }
        );
        pushDateNavigatorController.init();
        pushDataController.setDateSelectionListener((startTime, endTime) -> {
            // A date picked in the data controller clears the promotion before the navigator is
            // told.
            removePromotion();
            if (pushDateNavigatorController != null) {
                pushDateNavigatorController.onDateSelected(startTime, endTime);
            }
        });
    }

    @Override
    public void showUpgradeAiTips(boolean hasData) {
        // Opened from cloud report, the tip is always hidden, whatever the data.
        if (isCloudReportSource) {
            ll_upgrade_ai_tips.setVisibility(View.GONE);
            return;
        }
        // Every condition must hold. The tip needs historyOpenAi == 0, so the deferred case above
        // cannot show it through this check while historyOpenAi stays 1.
        if (hasData
                && "true".equalsIgnoreCase(curDeviceInfo.EventAnimation)
                && !isMultiDid
                && historyOpenAi == 0
                && ObsServerApi.messageAi == 1
                && !isNVR()
                && pushBean != null
                && !TextUtils.isEmpty(pushBean.gifUrl)
                && !isUpgradeAiTipsClosedToday()) {
            ll_upgrade_ai_tips.setVisibility(View.VISIBLE);
        } else {
            ll_upgrade_ai_tips.setVisibility(View.GONE);
        }
    }


    private void recordUpgradeAiTipsClosed() {
        // Without a device id nothing is recorded, and the tip stays eligible.
        if (curDeviceInfo != null && !TextUtils.isEmpty(curDeviceInfo.did)) {
            String todayDate = TimeUtils.getTodayString();
            // The key combines device and today's date, so a close hides the tip only for the rest
            // of that day. This key must match the one in isUpgradeAiTipsClosedToday.
            String key = "upgrade_ai_tips_closed_" + curDeviceInfo.did + "_" + todayDate;

            session.edit().putBoolean(key, true).apply();
        }
    }

    private boolean isUpgradeAiTipsClosedToday() {
        if (curDeviceInfo != null && !TextUtils.isEmpty(curDeviceInfo.did)) {
            String todayDate = TimeUtils.getTodayString();
            String key = "upgrade_ai_tips_closed_" + curDeviceInfo.did + "_" + todayDate;
            return session.getBoolean(key, false);
        }
        // With no device id the tip counts as not closed.
        return false;
    }

    /**
     * Landscape and any other non-portrait orientation give false.
     */
    public static final boolean isScreenOriatationPortrait(final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void clickRight() {
        // 代表从云识播报进来,无该事件模块,return
        if (isCloudReportSource) {
            return;
        }

        // Multi-device mode opens the calendar and searches over mDidList, and stays on this
        // screen.
        if (isMultiDid) {
            pushDataController.showPushAiPopCalendar();
            pushDataController.searchCalendar(mDidList);
            AlarmEventUtil.msgCloudAiSearchPreClkEvent("日期");
            return;
        }
        // Set before leaving for the settings screen. The result comes back with request code
        // 1000.
        isFinishing = true;
        Intent intent;
        // Multi-sub-supporting devices go to the NVR sub list. Other devices go to the alarm
        // switch screen, which also gets the cloud message state.
        if (isMultiSubSupport()) {
            intent = new Intent(this, NVRSubActivity.class);
        } else {
            intent = new Intent(this, DeviceAlarmSwitchActivity.class);
            intent.putExtra("is_open_cloud_msg", isOpenCloudMsg());
        }
        intent.putExtra("did", mDid);
        startActivityForResult(intent, 1000);
    }
}
