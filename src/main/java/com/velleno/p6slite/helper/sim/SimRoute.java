/*
 * Opens the SIM card page for a device by choosing an Activity from the card's supplier or card
 * type. jumpExternalToast and jumpExternalWeb ask SimManager.getCardInfo to classify the card, and
 * each SimCallback branch calls one of the to...Web methods. Every to...Web method builds an
 * explicit Intent carrying "did" and "iccid". The ...Add variants also set "isAdd", or
 * "showDialog" for BaiHui4GActivity. toBeiWeiWeb, toCommonWeb and showCardLoading read SimCardInfo
 * from SimManager.getSimCardInfo, so their choices depend on what that lookup returns at call
 * time.
 */
package com.velleno.p6slite.helper.sim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaiHui4GActivity;
import com.velleno.p6slite.activity.Base4GWebActivity;
import com.velleno.p6slite.activity.WebViewActivity;
import com.velleno.p6slite.activity.WebViewAnFangActivity;
import com.velleno.p6slite.activity.WebViewBeiWeiActivity;
import com.velleno.p6slite.activity.WebViewJuZiActivity;
import com.velleno.p6slite.activity.WebViewLiuXinActivity;
import com.velleno.p6slite.activity.WebViewMiaoYueActivity;
import com.velleno.p6slite.activity.WebViewQianLaiShanActivity;
import com.velleno.p6slite.activity.WebViewShangWenActivity;
import com.velleno.p6slite.activity.WebViewShengShiActivity;
import com.velleno.p6slite.activity.WebViewTianJiActivity;
import com.velleno.p6slite.activity.WebViewTingTengActivity;
import com.velleno.p6slite.activity.WebViewXunBaoActivity;
import com.velleno.p6slite.activity.WebViewXunYouActivity;
import com.velleno.p6slite.activity.WebViewYiLianActivity;
import com.velleno.p6slite.activity.WebViewYiMingActivity;
import com.velleno.p6slite.activity.WebViewYouKeActivity;
import com.velleno.p6slite.activity.WebViewYunRuiActivity;
import com.velleno.p6slite.activity.WebViewZDiotActivity;
import com.velleno.p6slite.activity.WebViewZDiotXRSActivity;
import com.velleno.p6slite.activity.WebViewZDiotZYActivity;
import com.velleno.p6slite.activity.WebViewZhongXinShiTongActivity;
import com.velleno.p6slite.activity.WebViewZhongYiActivity;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.model.TianJiCardInfo;
import com.velleno.p6slite.model.XunBaoInfo;
import com.velleno.p6slite.model.YiLianCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;

public class SimRoute {

    /**
     * Differs from jumpExternalWeb only in the onExternal branch, which ends in a notice instead
     * of a page, and it never shows or dismisses a loading dialog.
     */
    public static void jumpExternalToast(Context context, String did, String iccid) {
        SimManager.getInstance().getCardInfo(did, iccid, new SimCallback() {
            @Override
            public void onExternal() {
                // showSimNotSupportToast returns whether it already handled the device. Only when
                // it returns false is the recharge notice shown, so the two notices are never both
                // shown for one call.
                if (ExternalCardController.showSimNotSupportToast(context, FList.getInstance().getDevice(did))) {
                    //do nothing
                } else {
                    showExternalToast(context);
                }
            }

            @Override
            public void onJinRui(boolean isHaveSurplusFlow) {
                toJinRuiWeb(context, did, iccid);
            }

            @Override
            public void onBeiWei(BeiWeiInfo info) {
                toBeiWeiWeb(context, did, iccid);
            }

            @Override
            public void onCommonSim(CommonSimInfo simInfo) {
                toCommonWeb(context, did, iccid);
            }

            @Override
            public void onXunBao(XunBaoInfo xunBaoInfo) {
                toXunBaoWeb(context, did, iccid);
            }

            @Override
            public void onYiLian(YiLianCardInfo yiLianInfo) {
                toYiLianWeb(context, did, iccid);
            }

            @Override
            public void onTianJi(TianJiCardInfo tianJiCardInfo) {
                toTianJiWeb(context, did, iccid);
            }
        });
    }

    /**
     * Passes a null loading callback, which makes showCardLoading and dismissCardLoading do
     * nothing.
     */
    public static void jumpExternalWeb(Context context, String did, String iccid) {
        jumpExternalWeb(context, did, iccid, null);
    }

    /**
     * Shows the loading dialog before the lookup and dismisses it first in every branch, onFail
     * included, before any navigation. Here an external card opens the same WebViewActivity page
     * as onJinRui. A failed lookup opens nothing.
     */
    public static void jumpExternalWeb(Context context, String did, String iccid, SimCallback loadingCallback) {
        showCardLoading(loadingCallback, did);
        SimManager.getInstance().getCardInfo(did, iccid, new SimCallback() {
            @Override
            public void onExternal() {
                dismissCardLoading(loadingCallback);
                toJinRuiWeb(context, did, iccid);
            }

            @Override
            public void onJinRui(boolean isHaveSurplusFlow) {
                dismissCardLoading(loadingCallback);
                toJinRuiWeb(context, did, iccid);
            }

            @Override
            public void onBeiWei(BeiWeiInfo info) {
                dismissCardLoading(loadingCallback);
                toBeiWeiWeb(context, did, iccid);
            }

            @Override
            public void onCommonSim(CommonSimInfo simInfo) {
                dismissCardLoading(loadingCallback);
                toCommonWeb(context, did, iccid);
            }

            @Override
            public void onXunBao(XunBaoInfo xunBaoInfo) {
                dismissCardLoading(loadingCallback);
                toXunBaoWeb(context, did, iccid);
            }

            @Override
            public void onYiLian(YiLianCardInfo yiLianInfo) {
                dismissCardLoading(loadingCallback);
                toYiLianWeb(context, did, iccid);
            }

            @Override
            public void onTianJi(TianJiCardInfo tianJiCardInfo) {
                dismissCardLoading(loadingCallback);
                toTianJiWeb(context, did, iccid);
            }

            @Override
            public void onFail() {
                dismissCardLoading(loadingCallback);
            }
        });
    }

    /**
     * The cache is keyed by DeviceUtils.getIccidOrImei of the device, not by the iccid argument. A
     * cached cardType above 0 means the branch will arrive without a wait, so the dialog is
     * skipped.
     */
    private static void showCardLoading(SimCallback loadingCallback, String did) {
        if (loadingCallback != null) {
            DeviceInfo device = FList.getInstance().getDevice(did);
            SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(DeviceUtils.getIccidOrImei(device));
            if (simCardInfo != null && simCardInfo.getCardType() > 0) {
                // already has card info, no need to show loading
                return;
            }
            loadingCallback.onShowDialog(true);
        }
    }

    /**
     * Runs on every result branch even when showCardLoading skipped the dialog, so onShowDialog
     * implementations must accept false without a preceding true.
     */
    private static void dismissCardLoading(SimCallback loadingCallback) {
        if (loadingCallback != null) {
            loadingCallback.onShowDialog(false);
        }
    }


    /**
     * Target of onJinRui, and in jumpExternalWeb also of onExternal. It carries only did and
     * iccid.
     */
    public static void toJinRuiWeb(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    /**
     * Picks one of four pages in a fixed priority: first the supplier in the cached SimCardInfo,
     * then the did prefix, and last WebViewBeiWeiActivity. For example, supplier "BeiWei-SG" opens
     * WebViewYunRuiActivity. With no cached info or an empty supplier, a did starting with
     * "IOTDEE" opens BaiHui4GActivity.
     */
    public static void toBeiWeiWeb(Context context, String did, String iccid) {
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(iccid);
        // 直接根据运营商来判断
        if (simCardInfo != null && !TextUtils.isEmpty(simCardInfo.supplier)) {
            // The two whole-string, case-insensitive supplier tests run before the substring test
            // for "BeiWei-AF".
            if (SimUtils.isSenYiYangBySupplier(simCardInfo.supplier)) {
                toSenYiYangWeb(context, did, iccid);
                return ;
            }
            if (SimUtils.isYunRuiBySupplier(simCardInfo.supplier)) {
                toYunRuiWeb(context, did, iccid);
                return ;
            }
            if (SimUtils.isBeiWeiAnFangBySupplier(simCardInfo.supplier)) {
                toBeiWeiAnFangWeb(context, did, iccid);
                return ;
            }
        }
        // Reached when the supplier is missing or matched none of the three tests.
        // WebViewAnFangActivity has no did-based route and opens only by supplier.
        if (SimUtils.isSenYiYang(did)) {
            toSenYiYangWeb(context, did, iccid);
            return;
        }
        if (SimUtils.isYunRui(did)) {
            toYunRuiWeb(context, did, iccid);
            return;
        }
        Intent intent = new Intent(context, WebViewBeiWeiActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    /**
     * Uses the same decision order as toBeiWeiWeb but calls each target's ...Add variant, so the
     * two orders have to be changed together to stay consistent.
     */
    public static void toBeiWeiWebAdd(Context context, String did, String iccid) {
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(iccid);
        // 直接根据运营商来判断
        if (simCardInfo != null && !TextUtils.isEmpty(simCardInfo.supplier)) {
            if (SimUtils.isSenYiYangBySupplier(simCardInfo.supplier)) {
                toSenYiYangWebAdd(context, did, iccid);
                return;
            }
            if (SimUtils.isYunRuiBySupplier(simCardInfo.supplier)) {
                toYunRuiWebAdd(context, did, iccid);
                return;
            }
            if (SimUtils.isBeiWeiAnFangBySupplier(simCardInfo.supplier)) {
                toBeiWeiAnFangWebAdd(context, did, iccid);
                return;
            }
        }
        if (SimUtils.isSenYiYang(did)) {
            toSenYiYangWebAdd(context, did, iccid);
            return;
        }
        if (SimUtils.isYunRui(did)) {
            toYunRuiWebAdd(context, did, iccid);
            return;
        }
        Intent intent = new Intent(context, WebViewBeiWeiActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        intent.putExtra("isAdd", true);
        context.startActivity(intent);
    }

    public static void toBeiWeiAnFangWeb(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewAnFangActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    public static void toBeiWeiAnFangWebAdd(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewAnFangActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        intent.putExtra("isAdd", true);
        context.startActivity(intent);
    }

    public static void toSenYiYangWeb(Context context, String did, String iccid) {
        Intent intent = new Intent(context, BaiHui4GActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    /**
     * Precondition: context must be an Activity, because the cast throws ClassCastException
     * otherwise. The result returns to that Activity with request code 101, and this variant sets
     * "showDialog" where the others set "isAdd".
     */
    public static void toSenYiYangWebAdd(Context context, String did, String iccid) {
        Intent intent = new Intent(context, BaiHui4GActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        intent.putExtra("showDialog", true);
        ((Activity) context).startActivityForResult(intent, 101);
    }

    public static void toYunRuiWeb(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewYunRuiActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    public static void toYiLianWeb(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewYiLianActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    public static void toYiLianWebAdd(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewYiLianActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        intent.putExtra("isAdd", true);
        context.startActivity(intent);
    }


    public static void toYunRuiWebAdd(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewYunRuiActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        intent.putExtra("isAdd", true);
        context.startActivity(intent);
    }

    public static void toXunBaoWeb(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewXunBaoActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    public static void toXunBaoWebAdd(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewXunBaoActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        intent.putExtra("isAdd", true);
        context.startActivity(intent);
    }

    /**
     * getCommonWebClass also returns this page for card types 8 and 18, so a TianJi card can reach
     * it both from onTianJi and from toCommonWeb.
     */
    public static void toTianJiWeb(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewTianJiActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    public static void toTianJiWebAdd(Context context, String did, String iccid) {
        Intent intent = new Intent(context, WebViewTianJiActivity.class);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        intent.putExtra("isAdd", true);
        context.startActivity(intent);
    }

    /**
     * Looks up the cached SimCardInfo by the device's iccid-or-IMEI key rather than by the iccid
     * argument. With no info, or with cardType 0, it returns without opening anything and without
     * telling the caller.
     */
    public static void toCommonWeb(Context context, String did, String iccid) {
        DeviceInfo device = FList.getInstance().getDevice(did);
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(DeviceUtils.getIccidOrImei(device));
        if (simCardInfo == null || simCardInfo.getCardType() == 0) {
            return ;
        }
        Class commonWebClass = getCommonWebClass(simCardInfo.getCardType());
        Intent intent = new Intent(context, commonWebClass);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        context.startActivity(intent);
    }

    /**
     * Same lookup and guard as the Context overload. It starts the page for a result, so the
     * caller's onActivityResult receives requestCode.
     */
    public static void toCommonWeb(Activity context, String did, String iccid, int requestCode) {
        DeviceInfo device = FList.getInstance().getDevice(did);
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(DeviceUtils.getIccidOrImei(device));
        if (simCardInfo == null || simCardInfo.getCardType() == 0) {
            return ;
        }
        Class commonWebClass = getCommonWebClass(simCardInfo.getCardType());
        Intent intent = new Intent(context, commonWebClass);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike toCommonWeb, this looks up SimCardInfo by the iccid argument directly. It adds
     * "isAdd" and the caller's isUCloudlink flag to the Intent.
     */
    public static void toCommonWebAdd(Context context, String did, String iccid, boolean isUCloudlink) {
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(iccid);
        if (simCardInfo == null || simCardInfo.getCardType() == 0) {
            return;
        }
        Class commonWebClass = getCommonWebClass(simCardInfo.getCardType());
        Intent intent = new Intent(context, commonWebClass);
        intent.putExtra("iccid", iccid);
        intent.putExtra("did", did);
        intent.putExtra("isAdd", true);
        intent.putExtra("isUCloudlink", isUCloudlink);
        context.startActivity(intent);
    }

    /**
     * Several card types share a page: 8 and 18, 12 and 19, and 17 and 20. Any unlisted type, such
     * as 10 or 16, falls back to Base4GWebActivity. Every caller returns early on type 0, so the
     * default case only sees other unlisted values.
     */
    private static Class getCommonWebClass(int cardType) {
        switch (cardType) {
            case 5:
                return WebViewZhongYiActivity.class;
            case 6:
                return WebViewYiMingActivity.class;
            case 7:
                return WebViewQianLaiShanActivity.class;
            case 8:
            case 18:
                return WebViewTianJiActivity.class;
            case 9:
                return WebViewMiaoYueActivity.class;
            case 11:
                return WebViewShengShiActivity.class;
            case 12:
            case 19:
                return WebViewShangWenActivity.class;
            case 13:
                return WebViewXunYouActivity.class;
            case 14:
                return WebViewZhongXinShiTongActivity.class;
            case 15:
                return WebViewTingTengActivity.class;
            case 17:
            case 20:
                return WebViewLiuXinActivity.class;
            case 21:
                return WebViewYouKeActivity.class;
            case 22:
                return WebViewZDiotActivity.class;
            case 23:
                return WebViewZDiotZYActivity.class;
            case 24:
                return WebViewZDiotXRSActivity.class;
            case 25:
                return WebViewJuZiActivity.class;
            default:
                return Base4GWebActivity.class;
        }
    }

    /**
     * Passes the R.string.recharge_from_seller text to DeviceUtils.showExternalCardDialog.
     */
    public static void showExternalToast(Context context) {
        DeviceUtils.showExternalCardDialog(context, context.getString(R.string.recharge_from_seller));
    }

}
