/*
 * Drives the live-view person-tracking toggle for one device and keeps the device's PEOPLE config,
 * the landscape icon and the controller's menu item in step. initData starts the async queries:
 * the cloud order id for the fall algorithm, whether fall detection is on (one of two device
 * commands, chosen by interfaceV1), and the people-detect config. A click flips tracking, unless
 * fall detection is on. In that case a dialog offers to switch fall detection off first, and
 * tracking is toggled only after that save succeeds. isOpen and mPeople.Track are the shared state
 * that the callbacks set and roll back.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoMallEnableConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;

public class AiotLiveTrack extends BaseAiotLiveController {
    private AlgoMallEnableConfigInfo algoMallEnableConfigInfo;
    private AlgoMallFallDetectInfo algoMallFallDetectInfo;
    /**
     * Order id of the "TUMBLE" entry found by getAiAlgo; it stays 0 until that cloud call answers
     * and is passed on to updateOpen.
     */
    private long fallOrderAggreId;
    /**
     * Set to true once a fall-config query answers, times out or returns a status, so the click
     * guard lifts even when the query fails.
     */
    private boolean isGetAlgoMallFallDetect = false;
    /**
     * Whether fall detection is on in the device; while true, click shows the mutual-exclusion
     * dialog instead of toggling tracking.
     */
    private boolean fallTrack = false;
    /**
     * Picks the enable-config commands (TUMBLE field) over the older fall-detect command for
     * reading and writing fall detection.
     */
    private boolean interfaceV1 = false;
    protected ImageView ivTrackLand;
    protected AiotLiveController mLiveFunc;
    /**
     * Last people config read from the device; it stays null until getPeopleDetect parses a reply,
     * and click does nothing while it is null.
     */
    protected PEOPLE mPeople;
    /**
     * Local tracking state; it is flipped before the save is sent and flipped back if the save
     * fails.
     */
    protected boolean isOpen;
    protected OnPeopleTrackChanged mOnPeopleTrackChanged;

    public AiotLiveTrack(View rootView, AiotLiveController liveFunc) {
        super(rootView);
        mLiveFunc = liveFunc;
    }

    @Override
    protected void initView() {
        ivTrackLand = findViewById(R.id.land_liveview_people_iv);
        ivTrackLand.setVisibility(View.VISIBLE);
        ivTrackLand.setOnClickListener(view -> click(ivTrackLand));
    }

    @Override
    public void initData() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
        // leaves interfaceV1 false.
        if (!TextUtils.isEmpty(mDeviceInfo.interfaceV1)) {
            try {
                interfaceV1 = Boolean.parseBoolean(mDeviceInfo.interfaceV1);
            } catch (Exception e) {

            }
        }
        // All three queries are asynchronous, so the user can tap before the fall state arrives;
        // click guards against this with isGetAlgoMallFallDetect.
        getAiAlgo();
        if (interfaceV1) {
            getAlgoMallEnableConfig();
        } else {
            getAlgoMallFallDetect();  //获取AI跌倒检测
        }
        getPeopleDetect();
    }

    public void getPeopleDetect() {
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        // Reads the people config with the same fixed argument 1 that the put calls use.
        cmdPeopleDetect.getPeopleDetectByCmdId(mDid, 1, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mPeople = XmlUtils.parsePeople(responseXml);
                if (mPeople != null) {
                    // The device's Track value becomes the local state. A reply that fails to
                    // parse leaves mPeople null, so clicks stay ignored.
                    isOpen = mPeople.Track;
                    showTrack(isOpen);
                }
                return true;
            }
        });
    }

    /**
     * Reports the detection Enable flag, which is separate from the Track flag that this class
     * toggles.
     */
    public boolean isPeopleDetectOpen() {
        return mPeople != null && mPeople.Enable;
    }


    public void click(ImageView image) {
        // On algorithm-warehouse devices, taps are ignored until the fall query has finished. On
        // all devices, taps are ignored until the people config has loaded.
        if (("true".equals(FList.getInstance().getDeviceInfoById(mDid).algorithmWarehouse) && !isGetAlgoMallFallDetect) || mPeople == null)
            return;
        //跌倒检测和属于互斥配置，如果跌倒检测开启，就先关掉跌倒检测，在开始人行追踪
        if (fallTrack) {
            // The message is filled with the joined feature names from isShowEnableDialog.
            String track = String.format(mContext.getString(R.string.android_al_mutually_exclusive_02), isShowEnableDialog());
            showEnableDialog(track);
            return;
        }
        // The busy dialog is dismissed by either callback of setPeopleTrack, or by the fall save's
        // failure path.
        showCommonDialog();
        // Optimistic flip: showTrack is not called until the device confirms.
        isOpen = !isOpen;
        setPeopleTrack(isOpen);
    }

    protected void setPeopleTrack(final boolean isOpen) {
        // Writes the requested state into the shared mPeople and sends the whole serialized
        // config, not just the Track field.
        mPeople.Track = isOpen;
        String xml = PutXMLString.getPeopleXml(mPeople);
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.putPeopleDetectByCmdId(mDid, 1, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showTrack(isOpen);
                if (isOpen) {
                    showToast(R.string.open_people_detect_success);
                } else {
                    showToast(R.string.close_people_detect_success);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                dismissCommonDialog();
                // These two device status codes get the low-battery message in place of the
                // generic open or close failure.
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_track);
                } else {
                    if (isOpen) {
                        showToast(R.string.open_people_detect_failed);
                    } else {
                        showToast(R.string.close_people_detect_failed);
                    }
                }
                // The qualifier is needed because the parameter shadows the field. If the field
                // was flipped to true and the save failed, the field returns to false.
                AiotLiveTrack.this.isOpen = !isOpen;
            }
        });
    }

    /**
     * Silent counterpart of setPeopleTrack with no busy dialog or toast. On failure only
     * mPeople.Track is set back to true, and isOpen is left unchanged.
     */
    protected void closePeopleTrackAuto() {
        mPeople.Track = false;
        String xml = PutXMLString.getPeopleXml(mPeople);
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.putPeopleDetectByCmdId(mDid, 1, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                showTrack(false);
                isOpen = mPeople.Track;
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                mPeople.Track = true;
            }
        });
    }

    protected void showTrack(boolean open) {
        // The controller item, the landscape icon and the listener are always updated together so
        // they show the same state.
        mLiveFunc.setItemSel("tag_people_track", open);
        ivTrackLand.setSelected(open);
        if (mOnPeopleTrackChanged != null) {
            mOnPeopleTrackChanged.onChanged(open);
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOnPeopleTrackChanged(OnPeopleTrackChanged onPeopleTrackChanged) {
        this.mOnPeopleTrackChanged = onPeopleTrackChanged;
    }

    /**
     * Reads the enable config; fallTrack follows its TUMBLE flag. All three outcomes mark the
     * query done, but only a result dismisses the busy dialog.
     */
    public void getAlgoMallEnableConfig() {
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.getAlgoMallEnableConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                dismissCommonDialog();
                isGetAlgoMallFallDetect = true;
                algoMallEnableConfigInfo = ModelConverter.convertXml(responseXml, AlgoMallEnableConfigInfo.class);
                if (algoMallEnableConfigInfo != null) {
                    fallTrack = algoMallEnableConfigInfo.TUMBLE;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetAlgoMallFallDetect = true;
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                isGetAlgoMallFallDetect = true;
                return super.onResponseStatus(responsestatus, intent);
            }
        });
    }

    /**
     * Same flow as getAlgoMallEnableConfig, but for the older fall-detect command; fallTrack
     * follows its enable flag.
     */
    private void getAlgoMallFallDetect() {
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.getAlgoMallFallDetect(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                isGetAlgoMallFallDetect = true;
                algoMallFallDetectInfo = ModelConverter.convertXml(responseXml, AlgoMallFallDetectInfo.class);
                if (algoMallFallDetectInfo != null) {
                    fallTrack = algoMallFallDetectInfo.enable;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetAlgoMallFallDetect = true;
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                isGetAlgoMallFallDetect = true;
                return super.onResponseStatus(responsestatus, intent);
            }
        });
    }


    /**
     * Lets outside code update the fall state, for example after fall detection is changed
     * elsewhere, so the next click takes the right branch.
     */
    public void setFallTrack(boolean b) {
        this.fallTrack = b;
    }

    /**
     * Joins the tracking and fall-detection labels. With labels "A" and "B" it returns "A、B". If
     * the tracking label is empty, only "B" is returned.
     */
    public String isShowEnableDialog() {
        StringBuilder stringBuilder = new StringBuilder();
        String people = mContext.getString(R.string.dev_people_track);
        stringBuilder.append(people);
        String cry = TextUtils.isEmpty(stringBuilder.toString()) ? mContext.getString(R.string.FallDetect) : "、" + mContext.getString(R.string.FallDetect);
        stringBuilder.append(cry);
        return stringBuilder.toString();
    }

    public void showEnableDialog(String content) {
        // OK turns fall detection off through setFallDetection, which then toggles tracking on
        // success. Cancel only closes the dialog and leaves tracking unchanged.
        final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContent(content);
        dialog.setTips(mContext.getString(R.string.dev_people_track));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFallDetection();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void setFallDetection() {
        // The older path needs the fall info and its functionCfg, and the V1 path needs the enable
        // config. If either is missing, nothing happens and the user gets no feedback.
        if (!interfaceV1 && (algoMallFallDetectInfo == null || algoMallFallDetectInfo.functionCfg == null)) {
            return;
        }
        if (!interfaceV1 || algoMallEnableConfigInfo != null) {
            showCommonDialog();
            if (interfaceV1) {
                putAlgoMallEnableConfig();
            } else {
                putAlgoMallFallDetect();
            }

        }
    }

    /**
     * Sets TUMBLE to false before building the XML. On success it clears fallTrack, reports to the
     * cloud and then toggles tracking, whose callbacks dismiss the busy dialog. On failure it
     * restores TUMBLE.
     */
    public void putAlgoMallEnableConfig() {
        algoMallEnableConfigInfo.TUMBLE = false;
        String functionCfgXmlStr = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.fallList);
        String xml = PutXMLString.putFallAlgoMallEnableConfigInfo(algoMallEnableConfigInfo.TUMBLE, functionCfgXmlStr);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.putAlgoMallEnableConfig(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent userResult) {
                fallTrack = false;
                updateOpen(algoMallEnableConfigInfo.TUMBLE, "TUMBLE", fallOrderAggreId);
                isOpen = !isOpen;
                setPeopleTrack(isOpen);//关闭跌倒检测后再打开人行追踪
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS arg0, Intent arg1) {
                showToast(R.string.modify_fail);
                dismissCommonDialog();
                algoMallEnableConfigInfo.TUMBLE = true;
            }
        });
    }

    //更新开关云端接口
    protected void updateOpen(boolean isOpen, String algoType, long orderAggreId) {
        if (ObsHttp.isMallRootEmpty() || mDeviceInfo == null) {
            return;
        }
        AlgoApi.updateOpen(mContext, algoType, mDeviceInfo.chipID, orderAggreId, isOpen, new AlgoCallback() {
            @Override
            public void onSuccess(String result) {
            }
        });
    }

    /**
     * Older-path counterpart of putAlgoMallEnableConfig: it clears enable, sends the fall info,
     * and on failure sets enable back to true.
     */
    private void putAlgoMallFallDetect() {
        algoMallFallDetectInfo.enable = false;
        String xml = PutXMLString.putAlgoMallFallDetectInfo(algoMallFallDetectInfo);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.putAlgoMallFaceRecognitionInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent userResult) {
                fallTrack = false;
                updateOpen(algoMallFallDetectInfo.enable, "TUMBLE", fallOrderAggreId);
                isOpen = !isOpen;
                setPeopleTrack(isOpen);//关闭跌倒检测后再打开人行追踪
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS arg0, Intent arg1) {
                showToast(R.string.modify_fail);
                dismissCommonDialog();
                algoMallFallDetectInfo.enable = true;
            }
        });
    }

    /**
     * Scans the available algorithms for "TUMBLE" and keeps the first order's orderAggreId. A
     * later TUMBLE entry would overwrite it. Failures leave the id unchanged.
     */
    public void getAiAlgo() {
        if (ObsHttp.isMallRootEmpty() || mDeviceInfo == null) {
            return;
        }
        AlgoApi.getAiAlgo(mContext, mDid, mDeviceInfo.deviceType, mDeviceInfo.chipID, new AlgoAddDeviceCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    AiAlgoInfo aiAlgoInfo = EasyGson.fromJson(result, AiAlgoInfo.class);
                    if (aiAlgoInfo != null && aiAlgoInfo.data != null) {
                        for (AiAlgoInfo.AvailableBean item : aiAlgoInfo.data.available) {
                            if (item.orderList == null || item.orderList.size() < 1) {
                                continue;
                            }
                            AiAlgoInfo.OrderBean item2 = item.orderList.get(0);
                            if (item.orderList != null && item.orderList.size() > 0) {
                                if ("TUMBLE".equals(item.algoType)) {
                                    fallOrderAggreId = item2.orderAggreId;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public boolean onFail(int errno, String description) {
                return true;
            }
        });
    }

    /**
     * Notified from showTrack with every state shown, including the initial read.
     */
    public interface OnPeopleTrackChanged {
        void onChanged(boolean isOpen);
    }
}
