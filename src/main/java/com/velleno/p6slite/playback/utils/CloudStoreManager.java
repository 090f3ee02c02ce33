/*
 * Controls a cloud-storage purchase entry inside a given view for one device id. Its show methods
 * display, hide or label that entry from the device's info and a cloud-store string. A click asks
 * a server, chosen by region, for the device's cloud-storage list. obsHandler receives the reply
 * and opens one of two web view activities for the first listed device, with bought entries taking
 * precedence over not-bought ones. Call init, or initView before any show method, because the show
 * methods use the views that initView looks up.
 */
package com.velleno.p6slite.playback.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.PushImgActivityNew;
import com.velleno.p6slite.linkwill.Obs.LinkObsOfflineWebViewActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.model.obsreturn.OBS_GET_DEVICE;
import com.velleno.p6slite.umeng.qtconfig.PlaybackEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.cloud.CloudManager;

import java.util.ArrayList;
import java.util.List;

public class CloudStoreManager {
    private String did;
    private Context mContext;
    private View view;
    private View rlCloudStore;
    private TextView tvCloudStore;
    private TextView tvCloudStoreShape;
    private boolean isMultiDid;
    private boolean isNewUI;
    private boolean isObs;

    /**
     * Stores flags used only by the click handler: newUI decides whether the click analytics event
     * is sent, and isObs picks which of two labels that event carries.
     */
    public void setQtParam(boolean newUI, boolean isObs) {
        this.isNewUI = newUI;
        this.isObs = isObs;
    }
    public CloudStoreManager(Context context, View view, String did) {
        mContext = context;
        this.view = view;
        this.did = did;
    }

    /**
     * isMultiDid only matters when the context is a PushImgActivityNew, where it picks the
     * referring page name attached to launched intents.
     */
    public CloudStoreManager(Context context, View view, String did, boolean isMultiDid) {
        mContext = context;
        this.view = view;
        this.did = did;
        this.isMultiDid = isMultiDid;
    }

    /**
     * Views are looked up first because showCloudStore sets their visibility; reversing the calls
     * would leave the view fields null.
     */
    public void init() {
        initView();
        showCloudStore();
    }

    public void initView(){
        // findViewById returns null when the layout lacks the id. Only the container is
        // null-checked, so the show methods need both text views to exist whenever the entry is
        // shown.
        rlCloudStore = view.findViewById(R.id.rl_cloud_store);
        tvCloudStore = view.findViewById(R.id.iv_cloud_free);
        tvCloudStoreShape = view.findViewById(R.id.iv_cloud_free_shape);
        if(rlCloudStore != null){
            // The list request is asynchronous; its reply goes to obsHandler, which performs the
            // navigation.
            rlCloudStore.setOnClickListener(v -> {
                if (isNewUI) {
                    PlaybackEventUtil.playbackTopClickEvent("云存（未开通）云朵图标",isObs?"云回放":"卡回放");
                }
                // Europe/YL and America servers use a separate list call that also takes the
                // context; every other region uses getObsList.
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    ObsServerApi.getObsEuropeList(mContext, did, obsHandler);
                } else {
                    LogUtils.e("rzk", "start getObsList...");
                    ObsServerApi.getObsList(did, obsHandler);
                }
            });
        }
    }


    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs this manager, and replies are handled on that thread.
     */
    private Handler obsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only messages whose what is 622 are handled. The JSON reply is read from the bundle
            // key "data", and a missing bundle, empty string or missing data bean ends handling
            // silently.
            if (msg.what == 622) {
                Bundle bd = msg.getData();
                if (bd == null) {
                    return;
                }
                String jsonStr = bd.getString("data");
                if (TextUtils.isEmpty(jsonStr)) {
                    return;
                }
                OBS_GET_DEVICE obsDevices = ObsJsonParser.parseOBSGetDevice(jsonStr);
                OBS_GET_DEVICE.DataBean dataBean = obsDevices.getData();
                if (dataBean == null) {
                    return;
                }
                new ArrayList<>();
                List<OBS_GET_DEVICE.DataBean.DateBuyBean> dateBuys = dataBean.getDateBuy();
                List<OBS_GET_DEVICE.DataBean.DateNotBuyBean> dateNotBuys = dataBean.getDateNotBuy();
                // Bought entries win: when dateBuys has at least one item, dateNotBuys is ignored.
                // Only the first entry's did is passed to the launched page.
                if(dateBuys != null && dateBuys.size() > 0){
                    // Devices that LinkDeviceType.isLinkUid accepts open the Link web view with
                    // OBS_TYPE 1 and return before the generic path.
                    if(!TextUtils.isEmpty(dateBuys.get(0).getDid()) && LinkDeviceType.isLinkUid(dateBuys.get(0).getDid())){
                        Intent intent = new Intent(mContext, LinkObsOfflineWebViewActivity.class);
                        intent.putExtra("did", dateBuys.get(0).getDid());
                        intent.putExtra("OBS_TYPE", 1);

                        qtRefPage(intent);
                        mContext.startActivity(intent);
                        return;
                    }
                    for (OBS_GET_DEVICE.DataBean.DateBuyBean obsD : dateBuys) {
                        obsD.isDue();
                    }
                    // A bought device that is not a Link device opens the generic web view with
                    // OBS_TYPE 0.
                    Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                    intent.putExtra("did", dateBuys.get(0).getDid());
                    intent.putExtra("OBS_TYPE", 0);
                    qtRefPage(intent);

                    mContext.startActivity(intent);


                }else if(dateNotBuys != null && dateNotBuys.size() > 0){
                    // For not-bought Link devices the Link web view gets OBS_TYPE 0, so on that
                    // page OBS_TYPE separates bought (1) from not bought (0).
                    if(!TextUtils.isEmpty(dateNotBuys.get(0).getDid()) && LinkDeviceType.isLinkUid(dateNotBuys.get(0).getDid())) {
                        Intent intent = new Intent(mContext, LinkObsOfflineWebViewActivity.class);
                        intent.putExtra("did", dateNotBuys.get(0).getDid());
                        intent.putExtra("OBS_TYPE", 0);

                        qtRefPage(intent);
                        mContext.startActivity(intent);
                        return;
                    }
                    // The generic page for not-bought devices receives an OBS_NEXT extra of 0
                    // instead of OBS_TYPE.
                    Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                    intent.putExtra("did", dateNotBuys.get(0).getDid());
                    intent.putExtra("OBS_NEXT", 0);

                    qtRefPage(intent);
                    mContext.startActivity(intent);
                }

            }
        }
    };


    /**
     * Adds the referring page name for analytics, chosen by the concrete type of the context;
     * other contexts add nothing. Example: from a PushImgActivityNew with isMultiDid true, the
     * name is "messages_cloud_ai_search_pg".
     */
    private void qtRefPage(Intent intent){
        if(mContext instanceof BaseAiotLiveActivity){
            QtPageUtil.collectRefPageName(intent, "replay_pg");
        }else if(mContext instanceof PushImgActivityNew){
            QtPageUtil.collectRefPageName(intent, isMultiDid?"messages_cloud_ai_search_pg":"messages_device_pg");
        }
    }

    /**
     * The container is shown only when DeviceUtils.isShowCloudBuyPort accepts the device info from
     * FList. A non-empty cloud-store string appears as text only when the help language is zh_TW
     * or zh_CN. Other languages show the shape view instead, and an empty string hides both views.
     */
    public void showCloudStore() {
        boolean showCloudStore = DeviceUtils.isShowCloudBuyPort(FList.getInstance().getDeviceInfoById(did));
        if (showCloudStore) {
            if (rlCloudStore != null) rlCloudStore.setVisibility(View.VISIBLE);
            String cloudStoreString = CloudManager.getInstance().getCloudStoreString(mContext, did);
            if (!TextUtils.isEmpty(cloudStoreString)) {
                String helpLanguage = LanguageTypeUtils.getHelpLanguage(MyApplication.app);
                if("zh_TW".equals(helpLanguage) || "zh_CN".equals(helpLanguage)){
                    tvCloudStore.setVisibility(View.VISIBLE);
                    tvCloudStore.setText(cloudStoreString);
                    tvCloudStoreShape.setVisibility(View.INVISIBLE);

                } else {
                    tvCloudStoreShape.setVisibility(View.VISIBLE);
                    tvCloudStore.setVisibility(View.INVISIBLE);
                }
            } else {
                tvCloudStore.setVisibility(View.INVISIBLE);
                tvCloudStoreShape.setVisibility(View.INVISIBLE);
            }
        } else {
            if (rlCloudStore != null) rlCloudStore.setVisibility(View.GONE);
        }
    }
    /**
     * Same rule as showCloudStore but without the language check: a non-empty string is always
     * shown as text, and tvCloudStoreShape is never touched.
     */
    public void showCommonCloudStore() {
        boolean showCloudStore = DeviceUtils.isShowCloudBuyPort(FList.getInstance().getDeviceInfoById(did));
        if (showCloudStore) {
            if (rlCloudStore != null) rlCloudStore.setVisibility(View.VISIBLE);
            String cloudStoreString = CloudManager.getInstance().getCloudStoreString(mContext, did);
            if (!TextUtils.isEmpty(cloudStoreString)) {
                tvCloudStore.setVisibility(View.VISIBLE);
                tvCloudStore.setText(cloudStoreString);
            } else {
                tvCloudStore.setVisibility(View.INVISIBLE);
            }

        } else {
            if (rlCloudStore != null) rlCloudStore.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the entry regardless of device info; showCloudStore or showCommonCloudStore can show
     * it again.
     */
    public void hideCloudStore() {
        if (rlCloudStore != null) rlCloudStore.setVisibility(View.GONE);
    }
}
