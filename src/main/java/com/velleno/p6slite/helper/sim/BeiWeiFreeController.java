/*
 * Offers a free data plan for a device's SIM card. init looks up the card's BeiWei info
 * asynchronously and, if the device qualifies, shows a full-screen dialog. The dialog's claim
 * button requests a free order with a fixed price id and shows the result as a toast.
 */
package com.velleno.p6slite.helper.sim;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.manager.BeiWeiHttp;
import com.velleno.p6slite.interfaces.BeiWeiInfoCallback;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;

public class BeiWeiFreeController {
    private final Context mContext;
    private String mDid;
    private String mIccid;

    public BeiWeiFreeController(Context context, String did, String iccid) {
        this.mContext = context;
        this.mIccid = iccid;
        this.mDid = did;
    }

    /**
     * Does nothing without an ICCID. The dialog is shown only when SimUtils.isSenYiYang is false,
     * the card is a BeiWei card, the free order has not already been claimed, and the app is on
     * the China server; if any check fails, the callback returns silently.
     */
    public void init() {
        if (TextUtils.isEmpty(mIccid)) return;
        SimManager.getInstance().getBeiWeiInfo(mDid,mIccid,new BeiWeiInfoCallback() {
            @Override
            public void onResult(boolean isBeiWei, BeiWeiInfo beiWeiInfo) {
                if (SimUtils.isSenYiYang(mDid)) return;
                if (!isBeiWei) return;
                if (SimUtils.isOrderFreeGot(beiWeiInfo)) return;
                if (ErpCustom.isServerChina()) {
                    showFreeDialog();
                }
            }
        });
    }

    private void showFreeDialog() {
        final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_bei_wei_free);
        // Outside taps do not close the dialog, but the back key does; the close button also just
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        dialog.findViewById(R.id.btn_got).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent, and the result is reported only by
                // toast.
                dialog.dismiss();

                getFree("TBC_CLIENT_LONG_PERIOD_MEAL355_sale_001");
            }
        });

        dialog.findViewById(R.id.bei_wei_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Requests a free order for this device and card with the given price id; success and failure
     * each show a short toast, and no retry is made.
     */
    private void getFree(String priceId) {
        BeiWeiHttp.freeOrder(mDid, mIccid, priceId, new BeiWeiHttp.FreeCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.showToast(mContext, "领取成功");
            }

            @Override
            public void onFail(int status, String body) {
                ToastUtil.showToast(mContext, "领取失败");
            }
        });
    }
}
