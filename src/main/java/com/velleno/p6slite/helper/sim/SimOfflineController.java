/*
 * Checks whether a bound device's SIM card has run out of data. If it has, writes a no-data
 * message with a tappable recharge link into the given TextView. init runs the check only for
 * devices whose did passes SimBindManager.isBind, and card details come from SimManager's cache,
 * keyed by the device's ICCID or IMEI. The link's handler picks a recharge page from the same card
 * type the check used.
 */
package com.velleno.p6slite.helper.sim;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.URLSpanNoUnderline;

/**
 * @description: 流量计划的工具类，这里判断了流量计划类型和过期时间
 */
@Deprecated
public class SimOfflineController {
    private DeviceInfo mDeviceInfo;
    private TextView tvOffline;
    private Context mContext;
    private String mDid;
    private SimCardInfo simCardInfo;

    /**
     * The Context is taken from the TextView, and the did is read once here and never refreshed.
     */
    public SimOfflineController(DeviceInfo deviceInfo, TextView textView) {
        mDeviceInfo = deviceInfo;
        tvOffline = textView;
        mContext = tvOffline.getContext();
        mDid = mDeviceInfo.did;
    }

    public void init() {
        if (SimBindManager.INSTANCE.isBind(mDid)) {
            hasBind();
        }
    }

    private void hasBind() {
        // Without cached card info nothing is shown.
        simCardInfo = SimManager.getInstance().getSimCardInfo(DeviceUtils.getIccidOrImei(mDeviceInfo));
        if (simCardInfo != null) {
            int cardType = simCardInfo.getCardType();

            boolean noFlow = false;
            // The common-SIM check takes priority over the card type. Card types other than the
            // five listed leave noFlow false, so no message appears.
            if (SimManager.getInstance().isCommonSim(DeviceUtils.getIccidOrImei(mDeviceInfo))) {
                noFlow = !SimUtils.commonSimHasFlow(simCardInfo.commonSimInfo);
            } else {
                //其他卡类型不提示没流量
                switch (cardType) {
                    //贝为
                    case 3:
                        noFlow = !beiWeiHasFlow(simCardInfo.beiWeiInfo);
                        break;
                    //金瑞
                    case 2:
                        noFlow = !simCardInfo.isHaveSurplusFlow;
                        break;
                    case 16:
                        noFlow = !SimUtils.yiLianHasFlow(simCardInfo.yiLianInfo);
                        break;
                    //灾备卡
                    case 4:
                        noFlow = !SimUtils.xunBaoHasFlow(simCardInfo.xunBaoInfo);
                        break;
                    //天际卡
                    case 18:
                        noFlow = !SimUtils.tianJiHasFlow(simCardInfo.tianJiCardInfo);
                        break;
                }
            }

            //没流量了才需要提示去充值
            if (noFlow) {
                noFlow(cardType);
            }
        }

    }

    /**
     * Reports data as available when the info or its body is missing, so missing details never
     * trigger the recharge prompt. Expiry is checked before usage, so an expired service returns
     * false even with data left.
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
                // Used up means used reaches total, for example 500 of 500. A total of -1.0 never
                // counts as used up, and neither does a card for which hasToBeActive is true.
                return false;
            }
        }
        return true;
    }

    private void noFlow(int cardType) {
        String text = mContext.getString(R.string.no_flow);
        String charge = mContext.getString(R.string.to_charge);
        SpannableString spannableString = new SpannableString(text+charge);
        // The common-SIM check is repeated at tap time. A card type with no case below does
        // nothing when tapped.
        URLSpanNoUnderline span = new URLSpanNoUnderline(true, Color.YELLOW, (widget, url, text1) -> {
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
        });
        // The span covers only the recharge part: with a 5-character message and 4-character link
        // text it runs from index 5 to 9.
        spannableString.setSpan(span, text.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvOffline.setText(spannableString);
        // Without LinkMovementMethod the TextView would not deliver taps to the span.
        tvOffline.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
