/*
 * Decides what an offline device's panel shows: power-loss tips when its SIM still has data, or a
 * no-data message with a recharge button when it doesn't. Card details come from SimManager's
 * cache keyed by ICCID or IMEI. A data check chosen by card type then leads to either noPower or
 * noFlow, which fill the views passed to the constructor. Unlike SimOfflineController, init does
 * not require isBind first; that check runs only once data is found exhausted, and IMEI devices
 * bypass it.
 */
package com.velleno.p6slite.helper.sim;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.OnFastClickListener;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;

/**
 * @description: 流量计划的工具类，这里判断了流量计划类型和过期时间
 */
public class SimOfflineControllerNew {
    private DeviceInfo mDeviceInfo;
    private TextView tvOffline;
    private TextView tvOfflineTitle;
    private TextView tvCharge;
    private Context mContext;
    private String mDid;
    private SimCardInfo simCardInfo;


    //断电联网
    private LinearLayout power_layout_content;
    private TextView no_power_tips1;
    private TextView no_power_tips2;
    private TextView no_flow_charge_tv;

    /**
     * The power layout, both tip views and no_flow_charge_tv are set only by the eight-argument
     * constructor below, and the power and no-data paths use them.
     */
    public SimOfflineControllerNew(DeviceInfo deviceInfo, TextView textViewTitle, TextView textView, TextView textViewCharge) {
        mDeviceInfo = deviceInfo;
        tvOfflineTitle = textViewTitle;
        tvOffline = textView;
        tvCharge = textViewCharge;
        mContext = tvOffline.getContext();
        mDid = mDeviceInfo.did;
    }

    public SimOfflineControllerNew(DeviceInfo deviceInfo, TextView textViewTitle, TextView textView, TextView textViewCharge, LinearLayout power_layout_content, TextView no_power_tips1, TextView no_power_tips2, TextView no_flow_charge_tv) {
        mDeviceInfo = deviceInfo;
        tvOfflineTitle = textViewTitle;
        tvOffline = textView;
        tvCharge = textViewCharge;
        this.power_layout_content = power_layout_content;
        this.no_power_tips1 = no_power_tips1;
        this.no_power_tips2 = no_power_tips2;
        this.no_flow_charge_tv = no_flow_charge_tv;
        mContext = tvOffline.getContext();
        mDid = mDeviceInfo.did;
    }

    public void init() {
        hasBind();
    }

    private void hasBind() {
        // With no cached card info the views are left untouched.
        simCardInfo = SimManager.getInstance().getSimCardInfo(DeviceUtils.getIccidOrImei(mDeviceInfo));
        if (simCardInfo != null) {
            int cardType = simCardInfo.getCardType();

            //其他卡类型默认有流量
            boolean hasFlow = true;
            // Set only for card type 16 when its info or rate_plan_expire is missing. It sends the
            // device down the power path even when no data is left.
            boolean bool4GCardExpired = false;
            if (SimManager.getInstance().isCommonSim(DeviceUtils.getIccidOrImei(mDeviceInfo))) {
                // IMEI devices use a separate common-SIM data check.
                if (DeviceUtils.isImeiDevice(mDeviceInfo)) {
                    hasFlow = SimUtils.commonSimHasFlowByImei(simCardInfo.commonSimInfo);
                } else {
                    hasFlow = SimUtils.commonSimHasFlow(simCardInfo.commonSimInfo);
                }
            } else {
                switch (cardType) {
                    //贝为
                    case 3:
                        hasFlow = beiWeiHasFlow(simCardInfo.beiWeiInfo);
                        break;
                    //金瑞
                    case 2:
                        hasFlow = simCardInfo.isHaveSurplusFlow;
                        break;
                    case 16:
                        hasFlow = SimUtils.yiLianHasFlow(simCardInfo.yiLianInfo);
                        if (simCardInfo.yiLianInfo == null || TextUtils.isEmpty(simCardInfo.yiLianInfo.rate_plan_expire)) {
                            bool4GCardExpired = true;
                        }
                        break;
                    //灾备卡
                    case 4:
                        hasFlow = SimUtils.xunBaoHasFlow(simCardInfo.xunBaoInfo);
                        break;
                    //天际卡
                    case 18:
                        hasFlow = SimUtils.tianJiHasFlow(simCardInfo.tianJiCardInfo);
                        break;
                }
            }

            // A card with data left, or flagged above, is treated as a power problem and the
            // method returns before noFlow. Only battery devices in a Chinese locale get the
            // numbered tips; other languages get just the title.
            if (hasFlow || bool4GCardExpired) {
                //电池供电设备
                if (mDeviceInfo.isCharge == 1) {
                    //中文环境
                    if (LanguageTypeUtils.isChinese(mContext)) {
                        noPower();
                    } else {
                        //其他语言显示没电
                        tvOfflineTitle.setText(mContext.getString(R.string.no_power_tips));
                        power_layout_content.setVisibility(View.GONE);
                    }
                } else {
                    // Mains-powered devices get no power tips, and the title and other views keep
                    // their current content.
                    power_layout_content.setVisibility(View.GONE);
                }
                return;
            }

            //在安防服务号里或是IMEI设备，没流量了才需要提示去充值
            if (!SimBindManager.INSTANCE.isBind(mDid) && !DeviceUtils.isImeiDevice(mDeviceInfo)) {
                // Out of data but neither bound nor IMEI-based: the views are left as they were.
                return;
            }
            noFlow(cardType);
        }

    }

    private void handle4gExpiredDialog() {
    }

    /**
     * Hides the offline text and recharge button so only the title and two numbered tips show,
     * each prefixed with "1. " or "2. ".
     */
    private void noPower() {
        tvOfflineTitle.setText(mContext.getString(R.string.no_power_tips));
        tvOffline.setVisibility(View.GONE);
        tvCharge.setVisibility(View.GONE);
        power_layout_content.setVisibility(View.VISIBLE);
        no_power_tips1.setText("1. " + mContext.getString(R.string.no_power_tips1));
        no_power_tips2.setText("2. " + mContext.getString(R.string.no_power_tips2));
    }

    /**
     * Follows the same rules as SimOfflineController's check: missing info counts as having data,
     * expiry is checked before usage, and a total of -1.0 never counts as used up.
     */
    private boolean beiWeiHasFlow(BeiWeiInfo beiWeiInfo) {
        if (beiWeiInfo != null && beiWeiInfo.respBody != null) {
            if (beiWeiInfo.respStatus != null) {
                //状态码为1005时按有流量处理
                if (TextUtils.equals("1005", beiWeiInfo.respStatus.code)) {
                    return true;
                }
            }

            if (!TextUtils.isEmpty(beiWeiInfo.respBody.serviceExpired)) {
                long expireTime = SimUtils.getExpireTime(beiWeiInfo.respBody.serviceExpired);
                long now = System.currentTimeMillis();
                //已经过期
                if (now > expireTime) {
                    return false;
                }
            }

            //判断流量是否用完
            if (beiWeiInfo.respBody.used >= beiWeiInfo.respBody.total
                    && beiWeiInfo.respBody.total != -1.0
                    && !beiWeiInfo.hasToBeActive()) {
                // For example, used 500 of total 500 returns false unless hasToBeActive is true.
                return false;
            }
        }
        return true;
    }

    private void noFlow(int cardType) {
        // Hides the power tips so only the no-data views show.
        power_layout_content.setVisibility(View.GONE);

        // The extra charge text appears only for IMEI devices.
        if (DeviceUtils.isImeiDevice(mDeviceInfo)) {
            no_flow_charge_tv.setVisibility(View.VISIBLE);
        } else {
            no_flow_charge_tv.setVisibility(View.GONE);
        }

        tvOfflineTitle.setText(mContext.getString(R.string.no_flow_2));
        tvOffline.setTextColor(mContext.getResources().getColor(R.color.rocker_color));
        tvOffline.setBackground(mContext.getResources().getDrawable(R.drawable.tv_bg_circle_border));
        // Both views get width 0 and weight 1, so they split the row equally. The casts require
        // their parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvOffline.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.weight = 1.0f;
        tvOffline.setLayoutParams(layoutParams);
        tvOffline.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tvCharge.getLayoutParams();
        layoutParams1.width = 0;
        layoutParams1.weight = 1.0f;
        tvCharge.setLayoutParams(layoutParams1);
        tvCharge.setVisibility(View.VISIBLE);
        // The target page is chosen at tap time: a common SIM goes to the common page, otherwise
        // the card type captured here picks the page. A type with no case does nothing.
        tvCharge.setOnClickListener(new OnFastClickListener() {
            @Override
            public void onFastClick(View v) {
                if (SimManager.getInstance().isCommonSim(DeviceUtils.getIccidOrImei(mDeviceInfo))) {
                    SimRoute.toCommonWeb(mContext, mDid, mDeviceInfo.iccid);
                    return;
                }
                switch (cardType) {
                    //金瑞
                    case 2:
                        SimRoute.toJinRuiWeb(mContext, mDid, mDeviceInfo.iccid);
                        break;
                    //贝为
                    case 3:
                        SimRoute.toBeiWeiWeb(mContext, mDid, mDeviceInfo.iccid);
                        break;
                    //灾备卡
                    case 4:
                        SimRoute.toXunBaoWeb(mContext, mDid, mDeviceInfo.iccid);
                        break;
                    case 16:
                        SimRoute.toYiLianWeb(mContext, mDid, mDeviceInfo.iccid);
                        break;

                    case 18:
                        SimRoute.toTianJiWeb(mContext, mDid, mDeviceInfo.iccid);
                        break;
                }
            }
        });
    }
}
