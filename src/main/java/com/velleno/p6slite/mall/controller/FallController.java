/*
 * Drives the fall-detection settings screen. It loads the fall-detect config and, on a separate
 * chain, the device capabilities and people-detect settings, then writes the toggled enable state
 * back. initData starts getDeviceCap, which leads into getPeopleDetect; that read records whether
 * people tracking is on and sets isGetPeopleTrack however it ends. When enabling, setFallDetection
 * first sends the polygon config or turns people tracking off through putPeopleTrack, which then
 * continues to the enable write; otherwise it writes the V1 enable config or the fall-detect XML.
 * setFallEnable shows the area row only while detection is on.
 */
package com.velleno.p6slite.mall.controller;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.mall.activity.fall.FallConfigActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.mall.model.BaseControllerModel;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

public class FallController extends BaseMallController2 {
    /**
     * People-detect settings parsed by getPeopleDetect; putPeopleTrack edits this object and sends
     * it back.
     */
    private PEOPLE people;
    /**
     * Device capabilities; HumanSensitivity selects the V1 or plain people-detect command and XML
     * builder for both the read and the write.
     */
    private DEV_CAP mCap;
    /**
     * Set once the people-detect read has ended by any path: parsed, timed out, capability read
     * timed out, or no capabilities parsed.
     */
    public boolean isGetPeopleTrack = false;
    /**
     * Becomes true only after people was parsed with Track on, so whenever it is true both people
     * and mCap are set; putPeopleTrack clears it.
     */
    public boolean peopleTrack = false;
    private Dialog mCommonDialog;
    private LinearLayout llArea;

    public FallController(BaseControllerModel baseControllerModel, View rootView) {
        super(baseControllerModel, rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        llArea = (LinearLayout) findViewById(R.id.ll_area);
    }

    @Override
    protected void initData() {
        super.initData();
        if (interfaceV1) {
            // The polygon config is read only on V1 when the device's fall list names
            // PeopleDetect.
            if (!TextUtils.isEmpty(mDeviceInfo.fallList) && mDeviceInfo.fallList.contains("PeopleDetect"))
                getPolygonConfig();
        }
        showCommonDialog();
        // initAi starts the capability read, which leads into the people-detect read alongside
        // getConfig.
        initAi();
        getConfig();
    }

    @Override
    public void getConfig() {
        getDeviceState(() -> {
            if (interfaceV1) getAlgoMallEnableConfig();
            getAlgoMallFallDetect();
        });
    }

    @Override
    protected boolean getEnable() {
        return algoMallEnableConfigInfo.TUMBLE;
    }

    @Override
    protected void setData(AlgoConfigInfo.DataBean data) {
        ((FallConfigActivity) mContext).data = data;
    }

    private void getAlgoMallFallDetect() {
        new CmdAlgoCustom(mCmdManager).getAlgoMallFallDetect(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String sCmdResultXml, Intent pipeData) {
                dismissCommonDialog();
                algoMallFallDetectInfo = ModelConverter.convertXml(sCmdResultXml, AlgoMallFallDetectInfo.class);
                if (algoMallFallDetectInfo != null) {
                    // setEnable runs only when the parsed flag differs from the switch; a failed
                    // parse leaves the switch unchanged.
                    if (algoMallFallDetectInfo.enable != switchEnable.isChecked()) {
                        setEnable(algoMallFallDetectInfo.enable);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent pipeData) {
                if (status != null) {
                    onSetStatusClickListener.onSetStatus(status.statusCode);
                }
                dismissCommonDialog();
                return super.onResponseStatus(status, pipeData);
            }
        });
    }

    @Override
    protected void dismissDialog() {
        // Closes the same dialog that setFallDetection chose from the switch state, falling back
        // to the shared one if the local dialog was never made.
        if (!switchEnable.isChecked() && mCommonDialog != null) {
            mCommonDialog.dismiss();
        } else dismissCommonDialog();
    }

    public void setFallDetection() {
        // No write starts until the needed config has loaded: non-V1 needs the fall info with its
        // functionCfg, and V1 needs the enable config.
        if ((!interfaceV1 && (algoMallFallDetectInfo == null || algoMallFallDetectInfo.functionCfg == null))
                || (interfaceV1 && algoMallEnableConfigInfo == null))
            return;
        if (!switchEnable.isChecked()) {
            if (mCommonDialog == null) {
                mCommonDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                mCommonDialog.setContentView(R.layout.dialog_layout2);
                mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                mCommonDialog.setCancelable(true);
                mCommonDialog.setOwnerActivity(((FallConfigActivity) mContext));
            } else {
                mCommonDialog.setCancelable(true);
            }
            mCommonDialog.show();
        } else showCommonDialog();
        getDeviceState(() -> {
            // When enabling, the order is polygon config first, then turning people tracking off,
            // and only then the enable write; each branch returns, so one request chain runs per
            // tap.
            if (peopleDetect && !switchEnable.isChecked()) {
                putPolygonConfig();
                return;
            }

            if (peopleTrack && !switchEnable.isChecked()) {
                putPeopleTrack();
                return;
            }

            if (interfaceV1) putAlgoMallEnableConfig();
            else putAlgoMallFallDetect();
        });
    }

    private void putPeopleTrack() {
        ResponseStatusCallback cmdResponseStatusCallback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent pipeData) {
                // peopleTrack is cleared on any status reply, so a later tap does not try to turn
                // tracking off again.
                peopleTrack = false;
                dismissCommonDialog();
                // Status code 0 continues to the enable write: V1 sends the enable config and
                // non-V1 sends the fall XML through putConfig. Any other code flips Track back to
                // true, undoing the change made before sending, and reports failure.
                if (TextUtils.equals(status.statusCode, "0")) {
                    if (interfaceV1) putAlgoMallEnableConfig();
                    else putConfig();
                } else {
                    people.Track = !people.Track;
                    dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        };
        // Track is switched off in the model before the XML is built from it.
        people.Track = false;
        if (mCap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).putPeopleDetectV1ByCmdId(mDid, 1, PutXMLString.getPeopleXmlV1(people), cmdResponseStatusCallback);
        } else {
            new CmdPeopleDetect(mCmdManager).putPeopleDetectByCmdId(mDid, 1, PutXMLString.getPeopleXml(people), cmdResponseStatusCallback);
        }

    }

    @Override
    protected void putConfig() {
        // This routes to the fall-detect write, which putPeopleTrack relies on for non-V1
        // interfaces.
        putAlgoMallFallDetect();
    }

    private void putAlgoMallFallDetect() {
        // The switch is read as the old value, so the request asks for the opposite state.
        algoMallFallDetectInfo.enable = !switchEnable.isChecked();
        String xml = PutXMLString.putAlgoMallFallDetectInfo(algoMallFallDetectInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallFaceRecognitionInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent pipeData) {
                // dismissDialog runs before setEnable, so it sees the switch state that chose the
                // dialog; the cached sub-process status is then cleared before it is requested
                // again.
                dismissDialog();
                showToast(R.string.ptz_set_success);
                algoMallAISubProcessStatusInfo = null;
                setEnable(algoMallFallDetectInfo.enable);
                getAllAlgoState();
                getAlgoMallAISubProcessStatus();
                startRunnable();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent pipeData) {
                // This restores the flag to the unchanged switch. Status code 1001 shows the
                // enable-error dialog, and other codes or a null status go to saveFailure.
                algoMallFallDetectInfo.enable = switchEnable.isChecked();
                dismissDialog();
                if (responseStatus != null && "1001".equals(responseStatus.statusCode)) {
                    showEnableErrorDialog();
                } else {
                    saveFailure(responseStatus);
                }
            }
        });
    }

    private void initAi() {
        getDeviceCap();
    }

    private void getDeviceCap() {
        new CmdDeviceCap(mCmdManager).getDeviceCapByCmdId(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String sCmdResultXml, Intent pipeData) {
                // The parsed capabilities feed getPeopleDetect, which treats a null parse by just
                // marking the read done.
                mCap = XmlUtils.parseCAP(sCmdResultXml);
                getPeopleDetect();
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout still sets isGetPeopleTrack, because getPeopleDetect will not run on
                // this path.
                isGetPeopleTrack = true;
                super.onTimeOut();
            }
        });
    }

    private void getPeopleDetect() {
        if (mCap == null) {
            isGetPeopleTrack = true;
            return;
        }
        CmdSerialCallback cmdSerialCallback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String sCmdResultXml, Intent pipeData) {
                isGetPeopleTrack = true;
                people = XmlUtils.parsePeople(sCmdResultXml);
                // peopleTrack copies the parsed Track flag, and setFallDetection uses it to decide
                // whether to turn tracking off first.
                peopleTrack = people.Track;
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetPeopleTrack = true;
                super.onTimeOut();
            }
        };
        if (mCap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, 1, cmdSerialCallback);
        } else {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectByCmdId(mDid, 1, cmdSerialCallback);
        }
    }

    @Override
    protected void setFallEnable(boolean enable) {
        if (enable) {
            llArea.setVisibility(View.VISIBLE);
        } else {
            llArea.setVisibility(View.GONE);
        }
    }
}
