/*
 * Decides where a device's cloud-recording or cloud-message setting leads. checkCloudStatus and
 * checkMsgStatus each resolve a status through preferences and asynchronous server queries, then
 * cache it in a field. A matching handleJump method then opens a settings activity, a purchase web
 * page or an offer dialog. Passing jump false only refreshes the cache. Each query ends in a
 * handler call on success and on failure alike.
 */
package com.velleno.p6slite.control;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceObsPushSettingActivity;
import com.velleno.p6slite.activity.DeviceObsSettingActivity;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.interfaces.aucloud.AUCloudDueCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPushBuyInfo;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.HashMap;
import java.util.Map;

public class AovSettingController {
    private final FragmentActivity mContext;
    private final String mDid;
    private final DeviceInfo info;
    /**
     * Empty until the message query returns a value; once non-empty it is reused, and this object
     * sends no further query.
     */
    private String buyStatus = "";


    /**
     * NOT_OPEN and DUE lead to the offer dialog; USING leads to the record settings.
     */
    private static final int CLOUD_NOT_OPEN = 1;// 未开通
    private static final int CLOUD_USING = 2;// 正在使用
    private static final int CLOUD_DUE = 3;// 到期
    /**
     * Created on the first showCloudDialog and reused after that.
     */
    private CustomDialogFullScreen cloudDialog;

    /**
     * -1 means not yet resolved; a failed query leaves it at -1, so the next checkCloudStatus
     * queries again.
     */
    private int cloudStatus = -1;

    public AovSettingController(FragmentActivity context, String did, DeviceInfo info) {
        this.mContext = context;
        this.mDid = did;
        this.info = info;
    }

    /**
     * A cached status goes straight to the handler. Otherwise an empty deviceId resolves without
     * any request, Europe/YL or America servers use the equipment query, and other servers use the
     * buy-info query.
     */
    public void checkCloudStatus(boolean jump) {
        if (cloudStatus != -1) {
            handleJumpByCloudStatus(jump);
        } else {
            String sp_flag = "_userId";
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            // Reads the id stored under the current username followed by "_userId", defaulting to
            // -1; only the getBuyInfo path uses it.
            long id = sharedPreferences.getLong(sharedPreferences.getString("username", "") + sp_flag, -1);
            // Tests info.deviceId, not mDid, and that id is also what the queries receive.
            if (TextUtils.isEmpty(info.deviceId)) {// 未开通
                cloudStatus = CLOUD_NOT_OPEN;
                handleJumpByCloudStatus(jump);
            } else {
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    getEquBuyInfo(info.deviceId, jump);
                } else {
                    getBuyInfo(id, info.deviceId, 1, jump);
                }
            }
        }
    }

    public void checkMsgStatus(boolean jump) {
        // With no push root, nothing happens at all, not even a jump.
        if (ObsHttp.isObsPushRootEmpty()) {
            return;
        }

        if (!TextUtils.isEmpty(buyStatus)) {
            handleJumpByMsgStatus(jump);
        } else {
            Map<String, Object> param = new HashMap<>();
            param.put("did", mDid);
            EasyCallBack callback = new EasyCallBack() {
                @Override
                public void onSuccess(String response) {
                    // A null bean or data leaves buyStatus empty, so the handler takes the
                    // non-NOCOMBO branch and the next call queries again.
                    BaseBean<ObsPushBuyInfo> bean = EasyGson.fromJsonObject(response, ObsPushBuyInfo.class);
                    if (bean != null) {
                        ObsPushBuyInfo data = bean.getData();
                        if (data != null) {
                            buyStatus = data.buyStatus;
                        }
                    }
                    handleJumpByMsgStatus(jump);
                }

                @Override
                public boolean onFail(int code, String message) {
                    handleJumpByMsgStatus(jump);
                    return true;
                }
            };
            String url = ObsHttp.getObsPushSaleUrl("/api/v2/order/get-device-now-status");
            MsgHttp.getInstance().get(mContext.getApplicationContext(), url, param, callback);
        }
    }

    private void handleJumpByMsgStatus(boolean jump) {
        if (!jump) {
            return;
        }

        // Only the exact "NOCOMBO" opens the purchase page; any other value, including the empty
        // value left after a failed query, opens the push settings.
        if ("NOCOMBO".equals(buyStatus)) {
            // 未购买
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("OBS_TYPE", 0);
            intent.putExtra("isObsPush", true);
            // When HistoryOpenAiManager reports true for this did, OBS_TYPE 0 is replaced by 4.
            if (HistoryOpenAiManager.getInstance().getHistoryOpenAi(mDid)){
                intent.putExtra("OBS_TYPE", 4);
            }
            // Started for a result with request code 131, so the outcome returns to the host
            // activity's onActivityResult.
            mContext.startActivityForResult(intent, 131);
        } else {
            start2Activity("tag_obs_push");
        }
    }

    protected void getEquBuyInfo(String did, boolean jump) {
        ObsServerApi.queryEquDevice(mContext, did, new AUCloudDueCallback() {
            @Override
            public void onResult(int errorCode) {
                // 2422 maps to USING, 2423 to DUE, and any other code to NOT_OPEN.
                if (errorCode == 2422) {
                    cloudStatus = CLOUD_USING;
                } else if (errorCode == 2423) {
                    cloudStatus = CLOUD_DUE;
                } else {
                    cloudStatus = CLOUD_NOT_OPEN;
                }
                handleJumpByCloudStatus(jump);
            }

            @Override
            public void onFail() {
                // A failure leaves cloudStatus unchanged. On a first lookup it is still -1, which
                // is neither NOT_OPEN nor DUE, so the handler opens the record settings.
                super.onFail();
                handleJumpByCloudStatus(jump);
            }
        });
    }

    protected void getBuyInfo(long userId, String did, int netPurchase, boolean jump) {
        ObsApi.getBuyInfo(userId, did, netPurchase, new ObsBuyCallback() {
            @Override
            public void onResult(int errorCode) {
                // Only 1008 moves on to the due query; any other code counts as not opened.
                if (errorCode == 1008) {
                    getDueInfo(did, jump);
                } else {
                    cloudStatus = CLOUD_NOT_OPEN;
                    handleJumpByCloudStatus(jump);
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                super.onFail(errorCode, message);
                handleJumpByCloudStatus(jump);
            }
        });
    }

    protected void getDueInfo(String did, boolean jump) {
        ObsApi.getDueInfo(did, new ObsDueCallback() {
            @Override
            public void onResult(boolean isPurchase, boolean isDue) {
                if (isDue) {
                    cloudStatus = CLOUD_USING;
                } else {
                    cloudStatus = CLOUD_DUE;
                }
                handleJumpByCloudStatus(jump);
            }

            @Override
            public void onFail(int errorCode, String message) {
                super.onFail(errorCode, message);
                handleJumpByCloudStatus(jump);
            }
        });
    }

    private void handleJumpByCloudStatus(boolean jump) {
        if (!jump) {
            return;
        }

        // NOT_OPEN or DUE shows the dialog; USING, and also an unresolved -1, open the record
        // settings.
        if (cloudStatus == CLOUD_NOT_OPEN || cloudStatus == CLOUD_DUE) {
            showCloudDialog();
        } else {
            start2Activity("tag_obs_record");
        }
    }

    private void showCloudDialog() {
        if (cloudDialog == null) {
            cloudDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_cloud_open);
            // Both outside touch and the back key dismiss the dialog.
            cloudDialog.setCanceledOnTouchOutside(true);
            cloudDialog.setCancelable(true);
        }
        cloudDialog.show();

        // The listeners are set again on every show, and each new one replaces the old, so clicks
        // never run twice.
        cloudDialog.findViewById(R.id.dialog_cloud_open).setOnClickListener(v -> {
            cloudDialog.dismiss();
            // Unlike the message path, this adds no isObsPush extra and uses plain startActivity
            // with no result.
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("OBS_TYPE", 0);
            mContext.startActivity(intent);
        });

        cloudDialog.findViewById(R.id.dialog_cloud_cancel).setOnClickListener(v -> {
            cloudDialog.dismiss();
        });
    }

    private void start2Activity(String tag) {
        Intent intent = null;
        // Any tag other than the two handled starts nothing.
        switch (tag) {
            case "tag_obs_record":
                intent = new Intent(mContext, DeviceObsSettingActivity.class);
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;

            case "tag_obs_push":
                intent = new Intent(mContext, DeviceObsPushSettingActivity.class);
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
        }
    }

}
