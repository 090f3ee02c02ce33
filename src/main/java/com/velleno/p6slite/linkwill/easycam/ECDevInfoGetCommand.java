/*
 * Asks a device for its information and parses the JSON reply into the ECDevInfoParam the caller
 * supplied. The result is then passed through an Android Handler to the overridable
 * onCommandSuccess or onCommandFail hooks. The Handler is built with no Looper argument, so it
 * binds to the constructing thread's Looper, and the hooks run on that thread. A message with what
 * = 10, posted 15 seconds after construction, acts as a timeout and reaches onCommandFail(10)
 * unless a real result removes it first. Error codes travel as Message.what: 0 means success, -1 a
 * parse failure, -2 a send failure, -4 a dropped command, and other values come from the device.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECDevInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECDevInfoGetCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {

    private int mHandle;
    private ECDevInfoParam mParam;
    private CommandHandler mCommandHandler;

    public ECDevInfoGetCommand(int handle, ECDevInfoParam param) {
        mHandle = handle;
        mParam = param;
        mCommandHandler = new CommandHandler(this);
        // The 15000 ms timeout starts at construction, not when the command is sent, so time spent
        // waiting in the queue counts against it.
        mCommandHandler.sendEmptyMessageDelayed(10, 15 * 1000);
    }

    @Override
    public int getHandle() {
        return mHandle;
    }

    @Override
    public String getMessage() {

        // The request carries only the id, so the text sent is {"cmdId":512}, since 0x0200 is 512.
        JSONObject json = new JSONObject();

        try {
            json.put("cmdId", ECCommandId.EC_CMD_ID_GET_DEV_INFO);
        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }

        return json.toString();
    }

    @Override
    public void onCommandResult(ECCommandTask task, int handle, int errorCode, String message) {

        if (handle != mHandle) {
            // A reply for another handle posts nothing, which leaves only the timeout to end this
            // command.
            Log.e("LinkBell", "Session handle not match");
            return ;
        }

        // A null message, such as the one sent by ECCommandTask.dropCommand with -4, skips
        // parsing, and errorCode is forwarded unchanged.
        if (message != null) {

            JSONObject json = null;
            try {

                json = new JSONObject(message);

                // Keys read without a has() check are required. getString and getInt throw when a
                // key is missing, and control jumps to the catch block. Fields set before the
                // throw stay in mParam. For example, a reply without "langCode" leaves versionName
                // through timeZone (and timeDst, if present) updated, skips everything after it,
                // and reports -1.
                mParam.setFWVerName(json.getString("versionName"));
                mParam.setFWVerCode(json.getInt("versionCode"));
                mParam.setProductName(json.getString("productName"));
                mParam.setModelName(json.getString("modelName"));
                mParam.setPwrFreq(json.getInt("powerFreq"));
                mParam.setBatPercent(json.getInt("batPercent"));
                mParam.setTimeZone(json.getInt("timeZone"));

                if (json.has("timeDst")) {
                    mParam.setTimeDst(json.getInt("timeDst"));
                }

                mParam.setLangCode(json.getInt("langCode"));

                if (json.has("lightControl")) {
                    mParam.setLightControl(json.getInt("lightControl"));
                }

                mParam.setSdTotalMB(json.getInt("sdTotalMB"));
                mParam.setSdFreeMB(json.getInt("sdFreeMB"));
                mParam.setEstimateRecordDays(json.getInt("estimateRecordDays"));
                mParam.setRecordMode(json.getInt("recordMode"));

                if (json.has("connectedWiFi")) {
                    mParam.setConnectedWiFi(json.getString("connectedWiFi"));
                }

                if (json.has("wifiQuality")) {
                    mParam.setWifiQuality(json.getInt("wifiQuality"));
                }

                if (json.has("talkVol")) {
                    mParam.setTalkVol(json.getInt("talkVol"));
                }

                if (json.has("removeAlarm")) {
                    mParam.setRemoveAlarmEnable(json.getInt("removeAlarm"));
                }

                if (json.has("batType")) {
                    mParam.setBatType(json.getInt("batType"));
                }

                if (json.has("disableChargingBlink")) {
                    mParam.setDisableChargingBlink(json.getInt("disableChargingBlink"));
                }

                if (json.has("ledSwitch")) {
                    mParam.setIndicatorEnable(json.getInt("ledSwitch"));
                }

                if (json.has("ringVolume")) {
                    mParam.setRingVolume(json.getInt("ringVolume"));
                }

                if (json.has("micVolume")) {
                    mParam.setMicVolume(json.getInt("micVolume"));
                }

                if (json.has("supportCW2015")) {
                    mParam.setSupportCW2015(json.getInt("supportCW2015"));
                }

                if (json.has("mac")) {
                    mParam.setMac(json.getString("mac"));
                }

                // Inside "capability", the keys platform, devType, dualPir and supportCW2015 are
                // required. A new CapabilityBean replaces the old one only if all of them parse.
                if (json.has("capability")) {

                    JSONObject capabilityObject = json.getJSONObject("capability");

                    ECDevInfoParam.CapabilityBean capability = new ECDevInfoParam.CapabilityBean();
                    capability.setPlatform(capabilityObject.getString("platform"));
                    capability.setDevType(capabilityObject.getInt("devType"));
                    capability.setDualPir(capabilityObject.getInt("dualPir"));
                    capability.setSupportCW2015(capabilityObject.getInt("supportCW2015"));

                    if (capabilityObject.has("ledType")) {
                        capability.setLedType(capabilityObject.getInt("ledType"));
                    }

                    if (capabilityObject.has("supportPtz")) {
                        capability.setSupportPtz(capabilityObject.getInt("supportPtz"));
                    }

                    if (capabilityObject.has("onlyPan")) {
                        capability.setOnlyPan(capabilityObject.getInt("onlyPan"));
                    }

                    if (capabilityObject.has("dualLed")) {
                        capability.setDualLed(capabilityObject.getInt("dualLed"));
                    }

                    mParam.setCapability(capability);
                }

                if (json.has("sdCardFormatErr")) {
                    mParam.setSdCardFormatErr(json.getInt("sdCardFormatErr"));
                }

                // All four version strings must be present, or the whole parse fails with -1.
                if (json.has("p6sVer")) {
                    JSONObject p6sVerObj = json.getJSONObject("p6sVer");
                    ECDevInfoParam.P6sVerBean p6sverBean = new ECDevInfoParam.P6sVerBean();
                    p6sverBean.setBoardId(p6sVerObj.getString("boardId"));
                    p6sverBean.setCustomerId(p6sVerObj.getString("customerId"));
                    p6sverBean.setVersionId(p6sVerObj.getString("versionId"));
                    p6sverBean.setDevType(p6sVerObj.getString("devType"));
                    mParam.setP6sVerBean(p6sverBean);
                }
            } catch (Exception e) {
                Log.e("LinkBell", "Parse get dev info result fail:" + e.getMessage());
                // Parse failures override even a 0 result code from the device, so
                // onCommandFail(-1) runs and onCommandSuccess does not.
                errorCode = -1;
            }
        }

        Message msg = new Message();
        msg.what = errorCode;
        // The same mParam instance the caller passed in is handed back, now filled in.
        msg.obj = mParam;
        mCommandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask task, int handle, int sendReturn) {
        Message msg = new Message();
        // A failed send becomes -2, and the sendReturn value is not passed on.
        msg.what = -2;
        mCommandHandler.sendMessage(msg);
    }

    /**
     * This hook is empty here and is meant to be overridden. Codes such as 10 (timeout), -2 and -4
     * all arrive through it.
     */
    protected void onCommandFail(int errorCode) {
    }

    protected void onCommandSuccess(ECDevInfoGetCommand getDevInfo, ECDevInfoParam param) {
    }

    private static class CommandHandler extends Handler {

        private ECDevInfoGetCommand mContext;

        public CommandHandler(ECDevInfoGetCommand context) {
            super();
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {

            // The timeout message and real results share this path, distinguished only by the
            // value of what.
            int errorCode = msg.what;

            if (errorCode == 0) {
                mContext.onCommandSuccess(mContext, (ECDevInfoParam)msg.obj);
            } else {

                mContext.onCommandFail(errorCode);
            }

            // Any result other than the timeout cancels the pending timeout, so onCommandFail(10)
            // does not follow a real result. A real result that arrives after the timeout has
            // fired still runs its callback as well.
            if (errorCode != 10)
                removeMessages(10);
        }
    }
}
