/*
 * Sends a SET_DEV_INFO command that includes only the fields of the supplied ECDevInfoParam whose
 * getters do not return -1. The reply's content is ignored; only its error code is passed on.
 * Results reach onCommandSuccess or onCommandFail through a Handler bound to the constructing
 * thread's Looper. The same 15-second timeout (what = 10) as ECDevInfoGetCommand applies.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECDevInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECDevInfoSetCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {

    private int mHandle;
    private ECDevInfoParam mParam;
    private CommandHandler mCommandHandler;

    public ECDevInfoSetCommand(int handle, ECDevInfoParam param) {
        mHandle = handle;
        mParam = param;
        mCommandHandler = new CommandHandler(this);
        // The timeout counts from construction, so time spent in the commander's queue is
        // included.
        mCommandHandler.sendEmptyMessageDelayed(10, 15 * 1000);
    }

    @Override
    public int getHandle() {
        return mHandle;
    }

    @Override
    public String getMessage() {

        // -1 means "leave unchanged" for every field. For example, if only the time zone is set to
        // 8 and every other getter returns -1, the message is {"cmdId":513,"timeZone":8}, since
        // 0x0201 is 513.
        JSONObject json = new JSONObject();

        try {
            json.put("cmdId", ECCommandId.EC_CMD_ID_SET_DEV_INFO);

            if (mParam.getUtcTimeSec() != -1) {
                json.put("utcTime", mParam.getUtcTimeSec());
            }

            if (mParam.getTimeZone() != -1) {
                json.put("timeZone", mParam.getTimeZone());
            }

            if (mParam.getTimeDst() != -1) {
                json.put("timeDst", mParam.getTimeDst());
            }

            if (mParam.getPwrFreq() != -1) {
                json.put("powerFreq", mParam.getPwrFreq());
            }

            if (mParam.getLangCode() != -1) {
                // This key is written as lang_code, while ECDevInfoGetCommand reads a key named
                // langCode. Renaming either one changes what is sent or what is read.
                json.put("lang_code", mParam.getLangCode());
            }

            if (mParam.getRecordMode() != -1) {
                json.put("recordMode", mParam.getRecordMode());
            }

            if (mParam.getTalkVol() != -1) {
                json.put("talkVol", mParam.getTalkVol());
            }

            if (mParam.getRemoveAlarmEnable() != -1) {
                json.put("removeAlarm", mParam.getRemoveAlarmEnable());
            }

            if (mParam.getBatType() != -1) {
                json.put("batType", mParam.getBatType());
            }

            if (mParam.getDisableChargingBlink() != -1) {
                json.put("disableChargingBlink", mParam.getDisableChargingBlink());
            }

            if (mParam.getIndicatorEnable() != -1) {
                json.put("ledSwitch", mParam.getIndicatorEnable());
            }

            if (mParam.getRingVolume() != -1) {
                json.put("ringVolume", mParam.getRingVolume());
            }

            if (mParam.getMicVolume() != -1) {
                json.put("micVolume", mParam.getMicVolume());
            }
        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }

        Log.d("LinkBell", "SetDevInfo:" + json.toString());

        return json.toString();
    }

    @Override
    public void onCommandResult(ECCommandTask task, int handle, int errorCode, String message) {
        if (handle != mHandle) {
            // A mismatched handle posts nothing, so the timeout alone ends the command.
            Log.e("LinkBell", "Session handle not match");
            return ;
        }

        // The reply message body is not parsed. msg.obj is the same param that was sent,
        // unchanged.
        Message msg = new Message();
        msg.what = errorCode;
        msg.obj = mParam;
        mCommandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask task, int handle, int sendReturn) {
        Message msg = new Message();
        // A failed send becomes -2, and the sendReturn value is dropped.
        msg.what = -2;
        mCommandHandler.sendMessage(msg);
    }

    protected void onCommandFail(int errorCode) {
    }

    protected void onCommandSuccess(ECDevInfoSetCommand setDevInfo, ECDevInfoParam param) {
    }

    private static class CommandHandler extends Handler {

        private ECDevInfoSetCommand mContext;

        public CommandHandler(ECDevInfoSetCommand context) {
            super();
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {

            int errorCode = msg.what;

            if (errorCode == 0) {
                // The timeout is cancelled before the success hook runs, so a slow hook cannot
                // race it.
                removeMessages(10);
                mContext.onCommandSuccess(mContext, (ECDevInfoParam)msg.obj);
            } else {

                mContext.onCommandFail(errorCode);

                // A failure other than the timeout cancels the pending timer. When the timeout
                // itself is handled, no timer is left to remove.
                if (errorCode != 10)
                    removeMessages(10);
            }
        }
    }
}
