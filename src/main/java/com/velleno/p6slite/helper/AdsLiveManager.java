/*
 * Collects promotional activities for one device and shows the best one in a LiveAcitivtiesDialog.
 * init() resets state and fires up to three requests: cloud-storage ads, message ads and a 4G
 * preview activity. It also asks SimManager for card data that sets consumerType, which filters
 * the 4G entry. The shared counter index goes up before each request and down in every success or
 * failure callback through checkIndex. When it reaches zero, the replay or preview handler picks
 * the entry with the lowest up value, marks it shown, opens the dialog and reports each shown
 * entry to a region-specific server call. Server-maintenance status goes to the serverMaintain
 * hook and to an optional listener.
 */
package com.velleno.p6slite.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.SimpleWebActivity;
import com.velleno.p6slite.dialog.LiveAcitivtiesDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.interfaces.obs.ObsServerStatusCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.model.TianJiCardInfo;
import com.velleno.p6slite.model.XunBaoInfo;
import com.velleno.p6slite.model.YiLianCardInfo;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_SCREEN;
import com.velleno.p6slite.umeng.qtconfig.CommonEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsLiveManager {
    /**
     * Used for every request, dialog and startActivity call; showAds and showPlayBackAds return
     * early when this activity is finishing.
     */
    protected Activity mContext;
    protected OBS_ACTIVE_SCREEN obsActivity; //云存储活动
    protected OBS_ACTIVE_SCREEN m4GActivity; //4g活动
    protected OBS_ACTIVE_SCREEN msgActivity; //消息活动
    /**
     * Holds only the entry chosen by handleAdsInfo or handlePlayBackAdsInfo, and it is the list
     * the dialog in showAds displays. It is cleared at the start of each getObsServerStatus run so
     * a repeated init does not stack entries.
     */
    protected List<OBS_ACTIVE_SCREEN.DataBean.EntriesBean> activityList = new ArrayList<>();
    /**
     * Empty hook that subclasses can override; it runs on a status failure before the listener is
     * told.
     */
    protected void serverMaintain(String isSaleMaintain,String isIndexesMaintain, String isStoreMaintain){

    }

    public AdsLiveManager(Activity context,String did) {
        mContext = context;
        // The device is looked up by did and may be null, in which case init does nothing.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
    }

    public AdsLiveManager(Activity context, String did, boolean isPlayBack) {
        mContext = context;
        mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
        this.isPlayBack = isPlayBack;
    }

    private DeviceInfo mDeviceInfo;


    private boolean isPlayBack = false;
    /**
     * Stays "" unless onCommonSim runs for a card of type 21; then it becomes "1", "2" or "3" and
     * is matched against the 4G activity's consumerType in handleAdsInfo.
     */
    private String consumerType = "";//当前设备使用的流程卡消费属性
    public void init(){
        // Without device info no request is made, index stays 0, and no dialog can ever appear.
        if(mDeviceInfo == null) {
            return;
        }
        getObsServerStatus();
        // Of all the SIM callbacks, only onCommonSim has a body; the others leave consumerType
        // untouched.
        SimManager.getInstance().getCardInfo(mDeviceInfo.did, mDeviceInfo.iccid, new SimCallback() {
            @Override
            public void onExternal() {

            }

            @Override
            public void onCommonSim(CommonSimInfo simInfo) {
                // Card info is read again by ICCID or IMEI so the card type can be checked; a
                // missing record or any type other than 21 leaves consumerType as it was.
                SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(DeviceUtils.getIccidOrImei(mDeviceInfo));
                if (simCardInfo == null) return;
                if (21 != simCardInfo.cardType) return;
                consumerType = "1";//设置默认值为未购买
                // "1" stays when any of isInfinite, expiredTime or residualFlow is empty. With all
                // three present, the value is "2" when flow remains and TimeUtils.isTimeValid
                // accepts expiredTime, and "3" otherwise.
                if (simInfo!=null && !TextUtils.isEmpty(simInfo.isInfinite) && !TextUtils.isEmpty(simInfo.expiredTime) && !TextUtils.isEmpty(simInfo.residualFlow)){
                    //有剩余流量且未过期为"2"，否则为"3"
                    if (simInfo.hasResidualFlow() && (TextUtils.isEmpty(simInfo.expiredTime) || TimeUtils.isTimeValid(simInfo.expiredTime))){
                        consumerType = "2";
                    }else {
                        consumerType = "3";
                    }
                }
            }

            @Override
            public void onBeiWei(BeiWeiInfo info) {

            }

            @Override
            public void onYiLian(YiLianCardInfo yiLianInfo) {

            }

            @Override
            public void onTianJi(TianJiCardInfo tianJiCardInfo) {

            }

            @Override
            public void onShowDialog(boolean isShow) {

            }

            @Override
            public void onJinRui(boolean isHaveSurplusFlow) {

            }

            @Override
            public void onXunBao(XunBaoInfo xunBaoInfo) {

            }
        });

    }

    private void getObsServerStatus() {
        // Resetting the counter and all three activity holders makes each init start from nothing,
        // so stale results from an earlier run cannot be chosen.
        index = 0;
        obsActivity = null;
        m4GActivity = null;
        msgActivity = null;
        activityList.clear();
        // Cloud-storage ads are requested only for host devices or on the China server, and only
        // when the OBS root is set; otherwise only message ads are fetched.
        if (DeviceUtils.isHost(mDeviceInfo.attr3) || ErpCustom.isServerChina()){
            //欧洲/美国版只取消息活动消息服务
            if (!ObsHttp.isObsRootEmpty()) {
                getAdsInfo();//云存储活动请求
            }
        }
        // Called in every region; getMsgAdsInfo itself returns without counting when the device is
        // not a message device.
        getMsgAdsInfo();
        //AIOT新版预览设备且支持4g功能或为IMEI设备时，非回放下请求4g观看页活动
        if (DeviceUtils.isAIOTDeviceNewUiPreview(mDeviceInfo) && (DeviceUtils.isSupport4G(mDeviceInfo) || DeviceUtils.isImeiDevice(mDeviceInfo)) && !isPlayBack){
            get4gPreviewActivity();
        }
        // The status check is separate from the index counter, so its result neither waits for nor
        // delays the activity dialog.
        ObsApi.getObsServerStatus(new ObsServerStatusCallback() {
            @Override
            public void onSuccess() {
                if (listener != null){
                    listener.getObsServerStatusSuccess();
                }
            }

            @Override
            public void onFail(String isSaleMaintain,String isIndexesMaintain, String isStoreMaintain) {
                serverMaintain(isSaleMaintain, isIndexesMaintain, isStoreMaintain);
                if (listener != null){
                    listener.getObsServerStatusFail(isSaleMaintain, isIndexesMaintain, isStoreMaintain);
                }
            }
        });

    }

    private OnObsServerStatusListener listener;

    /**
     * The listener only receives status results that arrive after it is set, so set it before
     * calling init.
     */
    public void setListener(OnObsServerStatusListener listener) {
        this.listener = listener;
    }

    private void getMsgAdsInfo() {
        if (!DeviceUtils.isObsMessageDev(mDeviceInfo)) {
            return;
        }
        // The counter is raised only after the device check passes, so a skipped request never
        // leaves index above zero.
        index++;
        ObsApi.getMsgAdsInfo(mContext, mDeviceInfo.did, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                msgActivity = ObsJsonParser.parseScreenActivity(result);
                checkIndex();
            }

            @Override
            public boolean onFail(int status, String msg) {
                checkIndex();
                return true;
            }
        });
    }

    /**
     * Number of activity requests still pending; every path that raises it also reaches checkIndex
     * exactly once.
     */
    private int index = 0;

    /**
     * Example: cloud and message requests both sent make index 2. The first callback brings it to
     * 1 and does nothing; the second brings it to 0 and runs the handler that matches isPlayBack.
     */
    private void checkIndex() {
        index--;
        if (index == 0) {
            if (isPlayBack) {
                handlePlayBackAdsInfo();
            } else {
                handleAdsInfo();
            }
        }
    }

    /**
     * Compares the replay entries of the message and cloud activities and keeps the one with the
     * smallest up.
     */
    private void handlePlayBackAdsInfo() {
        OBS_ACTIVE_SCREEN.DataBean.EntriesBean msgPlayback = null;
        if (msgActivity != null && msgActivity.getData() != null && msgActivity.getData().getReplay() != null){
            msgPlayback = msgActivity.getData().getReplay();
        }
        OBS_ACTIVE_SCREEN.DataBean.EntriesBean obsPlayback = null;
        if (obsActivity != null && obsActivity.getData() != null && obsActivity.getData().getReplay() != null){
            obsPlayback = obsActivity.getData().getReplay();
        }
        // Starting at Integer.MAX_VALUE lets the first present entry always qualify.
        int time = Integer.MAX_VALUE;
        OBS_ACTIVE_SCREEN.DataBean.EntriesBean needShowObj = null;
        if (msgPlayback != null && msgPlayback.getUp() <= time) {
            needShowObj = msgPlayback;
            time = msgPlayback.getUp();
        }
        // Because the test is <=, the cloud entry wins a tie. Example: message up 3 and cloud up 3
        // picks cloud, while message up 1 and cloud up 5 picks message.
        if (obsPlayback != null && obsPlayback.getUp() <= time) {
            needShowObj = obsPlayback;
            time = obsPlayback.getUp();
        }
        if (needShowObj != null) {
            // Only one entry is added. Marking it shown makes showLivePlayAds and showPlayBackAds
            // skip it later when it is first in their lists.
            activityList.add(needShowObj);
            activityList.get(0).setShow(true);
            showAds();
        }
    }

    private void getAdsInfo() {
        String ability = getAbility(mDeviceInfo);
        // With neither 4G nor cloud ability there is no request and no counter change.
        if (TextUtils.isEmpty(ability)) {
            return;
        }
        // %23 is the percent-encoded "#", sent when board type or serial number are not known.
        String boardType = "%23";
        String serial = "%23";
        if (!TextUtils.isEmpty(mDeviceInfo.deviceInfoCGI)){
            DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(mDeviceInfo.deviceInfoCGI,DeviceInfoCGI.class);
            if (deviceInfoCGI != null){
                if (!TextUtils.isEmpty(deviceInfoCGI.boardType)){
                    // boardType must be a decimal integer string, or Integer.parseInt throws.
                    // Example: "4660" becomes hex "1234", which is sent as "0x1234".
                    int type = Integer.parseInt(deviceInfoCGI.boardType);
                    boardType = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(type), 0, Integer.toHexString(type).length());
                }
                if (!TextUtils.isEmpty(deviceInfoCGI.serialNum)){
                    serial = deviceInfoCGI.serialNum;
                }
            }
        }
        index++;
        ObsApi.getAdsInfo(mContext, mDeviceInfo.did, ability, mDeviceInfo.deviceId, boardType, serial, new EasyCallBack() {
            @Override
            public void onSuccess(String s) {
                // On success the parsed result replaces obsActivity before the counter is lowered,
                // so the handler sees it.
                obsActivity = ObsJsonParser.parseScreenActivity(s);
                checkIndex();
            }

            @Override
            public boolean onFail(int i, String s) {
                checkIndex();
                return true;
            }
        });
    }

    /**
     * Picks one preview entry from the 4G, message and cloud activities by the smallest up.
     * Because the checks go in that order with <=, ties go to cloud, then message, then 4G.
     */
    protected void handleAdsInfo() {
        OBS_ACTIVE_SCREEN.DataBean.EntriesBean msgPreView = null;
        if (msgActivity != null && msgActivity.getData() != null && msgActivity.getData().getPreview() != null){
            msgPreView = msgActivity.getData().getPreview();
        }
        OBS_ACTIVE_SCREEN.DataBean.EntriesBean obsPreView = null;
        if (obsActivity != null && obsActivity.getData() != null && obsActivity.getData().getPreview() != null){
            obsPreView = obsActivity.getData().getPreview();
        }
        OBS_ACTIVE_SCREEN.DataBean.EntriesBean m4GPreView = null;
        //4G预览活动的消费属性与当前设备匹配时，将该活动纳入优先级比较
        if (m4GActivity != null && m4GActivity.getData() != null && m4GActivity.getData().getPreview() != null
                && !TextUtils.isEmpty(m4GActivity.getData().getPreview().getConsumerType()) && m4GActivity.getData().getPreview().getConsumerType().contains(consumerType)){
            m4GPreView = m4GActivity.getData().getPreview();
        }
        int time = Integer.MAX_VALUE;
        OBS_ACTIVE_SCREEN.DataBean.EntriesBean needShowObj = null;
        // Example: 4G up 1, message up 2 and cloud up 2 picks 4G, since neither 2 <= 1 test
        // passes; with all three at up 0, cloud is picked.
        if (m4GPreView != null && m4GPreView.getUp() <= time) {
            needShowObj = m4GPreView;
            time = m4GPreView.getUp();
        }
        if (msgPreView != null && msgPreView.getUp() <= time) {
            needShowObj = msgPreView;
            time = msgPreView.getUp();
        }
        if (obsPreView != null && obsPreView.getUp() <= time) {
            needShowObj = obsPreView;
            time = obsPreView.getUp();
        }
        if (needShowObj != null) {
            activityList.add(needShowObj);
            activityList.get(0).setShow(true);
            showAds();
        }

    }

    //获取活动入口名称
    private String getButtonName() {
        // Gives the cloud label when cloud data is loaded, otherwise the message label when
        // message data is loaded, otherwise the algorithm label.
        String popText = "算法活动";
        if (obsActivity != null && obsActivity.getData() != null) {
            popText = "云存储活动";
        } else if (msgActivity != null && msgActivity.getData() != null) {
            popText = "云消息活动";
        }
        return popText;
    }
    /**
     * Returns the category label and home name of the first entry. It gives two empty strings for
     * a missing list or entry, and an empty label with the home name when jumpType is empty.
     */
    private Pair<String, String> getPopButtonName(List<OBS_ACTIVE_SCREEN.DataBean.EntriesBean> list) {
        if (list == null || list.isEmpty()) {
            return Pair.create("", "");
        }

        OBS_ACTIVE_SCREEN.DataBean.EntriesBean bean = list.get(0);
        if (bean == null) {
            return Pair.create("", "");
        }

        String mhomeName = bean.getHomeName();
        if (TextUtils.isEmpty(mhomeName)) {
            mhomeName = "";
        }

        String jumpType = bean.getJumpType();
        if (TextUtils.isEmpty(jumpType)) {
            return Pair.create("", mhomeName);
        }

        // 计算 popText
        String popText;
        // jumpType values other than "4G", "YUN" and "message", for example "URL", get the
        // algorithm label.
        switch (jumpType) {
            case "4G":
                popText = "4G活动";
                break;
            case "YUN":
                popText = "云存储活动";
                break;
            case "message":
                popText = "云消息活动";
                break;
            default:
                popText = "算法活动";
                break;
        }

        return Pair.create(popText, mhomeName);
    }


    protected void showAds() {
        // Leaving a finishing activity alone keeps the dialog off a closing window; nothing is
        // reported in that case.
        if (mContext.isFinishing()) {
            return;
        }
        // 获取活动名称
        Pair<String, String> popButtonName = getPopButtonName(activityList);
        // The popup analytics event is logged before the dialog is built, so it is recorded even
        // if show fails.
        CommonEventUtil.popupEvent(popButtonName.first, "预览",popButtonName.second,mDeviceInfo);

        LiveAcitivtiesDialog dialog = new LiveAcitivtiesDialog(mContext, activityList,"预览", popButtonName, mDeviceInfo);
        // String.endsWith is called on the literal, so each branch matches its exact name or any
        // ending of it, and an empty jumpType matches the "message" branch. Each handled branch
        // dismisses the dialog after navigating.
        dialog.setListener(activityBean -> {
            CommonEventUtil.popupClickEvent(popButtonName.first, "预览",popButtonName.second,mDeviceInfo);
            String did = mDeviceInfo.did;
            String iccid = mDeviceInfo.iccid;
            String jumpType = activityBean.getJumpType();
            String redirectUrl = activityBean.getRedirectUrl();
            String activityName = activityBean.getActivityName();
            if (!TextUtils.isEmpty(jumpType)) {
                if ("message".endsWith(jumpType)) {
                    //云消息跳转
                    startNextActivity(did, activityBean.getActivityId(), true);

                    dialog.dismiss();
                } else if ("YUN".endsWith(jumpType)) {
                    //直接跳转H5
                    startNextActivity(did, activityBean.getActivityId(), false);
                    dialog.dismiss();
                } else if ("4G".endsWith(jumpType)) {
                    //直接跳转H5
                    if (!TextUtils.isEmpty(iccid)) {
                        SimRoute.jumpExternalWeb(mContext, did, iccid);
                    }else{
                        // With no ICCID the handler returns before dismissing, so the dialog stays
                        // open; the URL branch does the same for an empty redirect URL.
                        return;
                    }

                    dialog.dismiss();
                } else if ("URL".endsWith(jumpType)) {
                    //跳转到指定的URL，通过Intent
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        Intent intent = new Intent(mContext, SimpleWebActivity.class);
                        intent.putExtra("url", redirectUrl);
                        intent.putExtra("title", activityName);
                        mContext.startActivity(intent);
                    }else{
                        return;
                    }

                    dialog.dismiss();
                }
            }else{
                return;
            }

        });
        // Dismissing the dialog also releases its banner, whichever branch or user action closed
        // it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.destroyBanner();
            }
        });
        // A failure to show is ignored, and the reporting loop below still runs.
        try {
            dialog.show();
        }catch (Exception e){

        }
        //获取活动弹窗数据后，表明活动在时间内且有活动信息，此时向服务器请求接收
        for (OBS_ACTIVE_SCREEN.DataBean.EntriesBean bean : activityList){
            // Every entry in activityList is reported once per showAds call: message entries go to
            // receiveMessageActivity, others to the Europe call on Europe, YL or America servers,
            // and to adsHasShown elsewhere. An empty jumpType also counts as message here, and
            // getJumpType must not be null because endsWith rejects null.
            if ("message".endsWith(bean.getJumpType())) {
                ObsServerApi.receiveMessageActivity(mContext,bean.getId(), mDeviceInfo.did);
            }else {
                //欧洲YL
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    ObsServerApi.receiveEuropeActivity(mContext, bean.getId(), mDeviceInfo.did);
                }else{
                    ObsApi.adsHasShown(mDeviceInfo.did, bean.getId(), null);
                }
            }
        }
    }

    /**
     * Uses the message and cloud preview entries only to decide whether to show again; the dialog
     * itself is built by showAds from activityList, and the 4G entry is not checked.
     */
    public void showLivePlayAds() {
        List<OBS_ACTIVE_SCREEN.DataBean.EntriesBean> list = new ArrayList<>();
        if (msgActivity != null && msgActivity.getData() != null && msgActivity.getData().getPreview() != null) {
            list.add(msgActivity.getData().getPreview());
        }
        if (obsActivity != null && obsActivity.getData() != null && obsActivity.getData().getPreview() != null) {
            list.add(obsActivity.getData().getPreview());
        }
        if (list.size() < 1) {
            return;
        }

        // Only the first entry's shown flag is checked, so if the message preview exists it
        // decides even when the cloud entry was the one shown.
        if (list.get(0).isShow()) {
            return;
        }
        list.get(0).setShow(true);
        showAds();
    }



    /**
     * Like showLivePlayAds but for replay entries, and it builds its own dialog from the local
     * list, which can hold both the message and cloud entries.
     */
    public void showPlayBackAds(){
        if (mContext.isFinishing()) {
            return;
        }
        List<OBS_ACTIVE_SCREEN.DataBean.EntriesBean> list = new ArrayList<>();
        if (msgActivity != null && msgActivity.getData() != null && msgActivity.getData().getReplay() != null) {
            list.add(msgActivity.getData().getReplay());
        }
        if (obsActivity != null && obsActivity.getData() != null && obsActivity.getData().getReplay() != null) {
            list.add(obsActivity.getData().getReplay());
        }
        if (list.size() < 1) {
            return;
        }

        if (list.get(0).isShow()) {
            return;
        }
        list.get(0).setShow(true);
        // 获取活动名称
        Pair<String, String> popButtonName = getPopButtonName(list);
        CommonEventUtil.popupEvent(popButtonName.first,"预览",popButtonName.second,mDeviceInfo);
        LiveAcitivtiesDialog dialog = new LiveAcitivtiesDialog(mContext, list, "预览",popButtonName,mDeviceInfo);
        // Unlike showAds, this click handler never calls dismiss, so navigation leaves the dialog
        // in place; an empty ICCID or URL just returns.
        dialog.setListener(activityBean -> {
            CommonEventUtil.popupClickEvent(popButtonName.first,"预览",popButtonName.second,mDeviceInfo);
            String did = mDeviceInfo.did;
            String iccid = mDeviceInfo.iccid;
            String jumpType = activityBean.getJumpType();
            String redirectUrl = activityBean.getRedirectUrl();
            String activityName = activityBean.getActivityName();
            if (!TextUtils.isEmpty(jumpType)) {
                if ("message".endsWith(jumpType)) {
                    //云消息跳转
                    startNextActivity(did, activityBean.getActivityId(), true);

                } else if ("YUN".endsWith(jumpType)) {
                    //直接跳转H5
                    startNextActivity(did, activityBean.getActivityId(), false);

                } else if ("4G".endsWith(jumpType)) {
                    //直接跳转H5
                    if (!TextUtils.isEmpty(iccid)) {
                        SimRoute.jumpExternalWeb(mContext, did, iccid);
                    }else{
                        return;
                    }

                } else if ("URL".endsWith(jumpType)) {
                    //跳转到指定的URL，通过Intent
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        Intent intent = new Intent(mContext, SimpleWebActivity.class);
                        intent.putExtra("url", redirectUrl);
                        intent.putExtra("title", activityName);
                        mContext.startActivity(intent);
                    }else{
                        return;
                    }

                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.destroyBanner();
            }
        });
        try {
            dialog.show();
        }catch (Exception e){

        }
        //获取活动弹窗数据后，表明活动在时间内且有活动信息，此时向服务器请求接收
        for (OBS_ACTIVE_SCREEN.DataBean.EntriesBean bean : list){
            if ("message".endsWith(bean.getJumpType())) {
                ObsServerApi.receiveMessageActivity(mContext,bean.getId(), mDeviceInfo.did);
            }else {
                //欧洲YL
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                    ObsServerApi.receiveEuropeActivity(mContext, bean.getId(), mDeviceInfo.did);
                }else{
                    ObsApi.adsHasShown(mDeviceInfo.did, bean.getId(), null);
                }
            }
        }
    }

    /**
     * Opens the offline web page with OBS_TYPE 0. isObsPush is true for message activities and
     * false for cloud ones.
     */
    protected void startNextActivity(String did, int id, boolean isObsPush) {
        Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", did);
        intent.putExtra("OBS_TYPE", 0);
        intent.putExtra("isObsPush", isObsPush);
        // The referring-page tag is added only when launched from an AIOT live screen.
        if (mContext instanceof BaseAiotLiveActivity){
            QtPageUtil.collectRefPageName(intent, "device_preview_pg");
        }
        // An id of 0 is treated as no activity, so ACTIVITY_ID is left out.
        if (id != 0){
            intent.putExtra("ACTIVITY_ID", id);
        }
        mContext.startActivity(intent);
    }


    /**
     * Builds the comma-separated ability list sent with the cloud ad request. Examples: 4G and
     * cloud give "4G,YUN", 4G only gives "4G" (the trailing comma is cut), cloud only gives "YUN",
     * and neither gives "".
     */
    private String getAbility(DeviceInfo deviceInfo) {
        StringBuilder builder = new StringBuilder();
        if (DeviceUtils.isSupport4G(deviceInfo)) {
            builder.append("4G,");
        }
        // Cloud counts only when the device supports cloud and also allows buying cloud in
        // playback.
        if (DeviceUtils.getSupportCloud(deviceInfo) && DeviceUtils.enableBuyCloudInPlayback(deviceInfo)) {
            builder.append("YUN");
        } else if (builder.length() > 0) {
            return builder.substring(0, builder.length() - 1);
        }
        return builder.toString();

    }

    private void get4gPreviewActivity() {
        if (mDeviceInfo == null){
            return;
        }
        // The serial number defaults to the encoded "#" when the CGI info or its serial is
        // missing.
        String serialNum = "%23";
        if (!TextUtils.isEmpty(mDeviceInfo.deviceInfoCGI)) {
            DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(mDeviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
            if (deviceInfoCGI != null) {
                if (!TextUtils.isEmpty(deviceInfoCGI.serialNum)) {
                    serialNum = deviceInfoCGI.serialNum;
                }
            }
        }
        // Raised before the request, like the other fetches, so checkIndex at the end of either
        // callback balances it.
        index++;
        Map<String, Object> params = new HashMap();
        params.put("did",mDeviceInfo.did);
        params.put("deviceSn",serialNum);
        params.put("addr","preview");
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (!TextUtils.isEmpty(result)){
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code", -1);
                        // Only code 200 with a data object builds an entry; any other reply leaves
                        // m4GActivity null from the reset in getObsServerStatus.
                        if (code == 200){
                            jsonObject = jsonObject.optJSONObject("data");
                            if (jsonObject != null){
                                // Each field is copied with a default, so missing keys give 0 or
                                // "" rather than an exception. jumpType is never null, so the
                                // endsWith checks in showAds can read it.
                                OBS_ACTIVE_SCREEN.DataBean.EntriesBean bean = new OBS_ACTIVE_SCREEN.DataBean.EntriesBean();
                                bean.setId(jsonObject.optLong("id", 0));
                                bean.setHomeName(jsonObject.optString("homeName", ""));
                                bean.setPictureUrl(jsonObject.optString("pictureUrl", ""));
                                bean.setRedirectUrl(jsonObject.optString("redirectUrl", ""));
                                long start = jsonObject.optLong("beginTime", 0);
                                // Begin and end times are stored as strings only when positive; 0
                                // or absent leaves them unset.
                                if (start > 0){
                                    bean.setBeginTime(String.valueOf(start));
                                }
                                long end = jsonObject.optLong("endTime", 0);
                                if (end > 0){
                                    bean.setEndTime(String.valueOf(end));
                                }
                                bean.setUp(jsonObject.optInt("up", 0));
                                bean.setStatus(jsonObject.optInt("openStatus", 0));
                                bean.setDeleteflag(jsonObject.optInt("deleteFlag", 0));
                                bean.setAddr(jsonObject.optString("addr", ""));
                                bean.setCycle(jsonObject.optString("cycle", ""));
                                bean.setCycleGap(jsonObject.optInt("cycleGap", 0));
                                bean.setTime(jsonObject.optLong("time", 0));
                                bean.setEnvironment(jsonObject.optString("environment", ""));
                                bean.setAccount(jsonObject.optString("account", ""));
                                bean.setTipType(jsonObject.optString("tipType", ""));
                                bean.setJumpType(jsonObject.optString("jumpType", ""));
                                bean.setConsumerType(jsonObject.optString("consumerType", ""));
                                String msg = jsonObject.optString("msg", "");
                                //活动名称优先取msg，否则取homeName
                                if (!TextUtils.isEmpty(msg)){
                                    bean.setActivityName(msg);
                                }else {
                                    String homeName = jsonObject.optString("homeName", "");
                                    if (!TextUtils.isEmpty(homeName)){
                                        bean.setActivityName(homeName);
                                    }
                                }
                                // Wrapping the entry as the preview of a fresh activity object
                                // lets handleAdsInfo read it the same way as the message and cloud
                                // results.
                                m4GActivity = new OBS_ACTIVE_SCREEN();
                                OBS_ACTIVE_SCREEN.DataBean dataBean = new OBS_ACTIVE_SCREEN.DataBean();
                                dataBean.setPreview(bean);
                                m4GActivity.setData(dataBean);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A malformed body only prints the stack trace; the counter is still lowered
                    // below, so the other entries can still be shown.
                    e.printStackTrace();
                }
                checkIndex();
            }

            @Override
            public boolean onFail(int i, String s) {
                checkIndex();
                return true;
            }
        };
        // Europe, YL and America use the full OBS sale URL through EasyHttp; other servers send
        // the relative path through ObsHttp.
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            EasyHttp.getInstance().get(mContext, ObsHttp.getObsSaleUrl("/api/v1/activit-home/get4gHome"), params, callBack);
        } else {
            ObsHttp.getInstance().get("/api/v1/activit-home/get4gHome",params, callBack);
        }
    }

    /**
     * Receives the result of the status check started in getObsServerStatus. On failure it gets
     * the same three maintenance flags passed to serverMaintain.
     */
    public interface OnObsServerStatusListener{
        void getObsServerStatusSuccess();
        void getObsServerStatusFail(String isSaleMaintain,String isIndexesMaintain, String isStoreMaintain);
    }
}
