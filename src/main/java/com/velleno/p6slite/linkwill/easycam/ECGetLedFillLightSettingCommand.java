/*
 * Reads the LED fill-light setting from the device and writes it into the caller's
 * ECLedFillLightParam before reporting success or failure. getMessage sends only the command id,
 * and onCommandResult parses the JSON reply. The outcome travels as a Message error code to
 * CommandHandler on the constructing thread's Looper, which calls onCommandSuccess for 0 and
 * onCommandFail for anything else. A code-10 message queued at construction fires after 15 seconds
 * unless an earlier outcome removes it.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECLedFillLightParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGetLedFillLightSettingCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {

    private int mHandle;
    private ECLedFillLightParam mParam;
    private CommandHandler mCommandHandler;

    protected void onCommandSuccess(ECGetLedFillLightSettingCommand command, ECLedFillLightParam param) {

    }

    protected void onCommandFail(int errorType) {

    }

    public ECGetLedFillLightSettingCommand(int handle, ECLedFillLightParam param) {
        this.mHandle = handle;
        this.mParam = param;
        this.mCommandHandler = new CommandHandler(this);
        // Timeout: reports error code 10 if no reply arrives within 15 s
        this.mCommandHandler.sendEmptyMessageDelayed(10, 15000);
    }

    public int getHandle() {
        return this.mHandle;
    }

    public String getMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmdId", 522);
        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }
        return json.toString();
    }

    public void onCommandResult(ECCommandTask task, int handle, int errorCode, String result) {
        if (handle != this.mHandle) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }
        // When the device sends no body, the param is left as it was and the device's errorCode is
        // reported directly.
        if (result != null) {
            Log.e("jsmith", "get led success " + result);
            try {
                JSONObject json = new JSONObject(result);
                // The single "mode" field sets two things. enable is true only when mode equals 1,
                // so mode 2 gives enable false and mMode 2, while mMode always keeps the raw
                // value.
                this.mParam.setEnable(json.getInt("mode") == 1);
                // All three keys are required. A missing one throws inside the try, so setters
                // that ran before it may already have changed the param when -1 is reported.
                this.mParam.setLightOnTime(json.getInt("lightOnTime"));
                this.mParam.setmIntensity(json.getInt("intensity"));
                this.mParam.setmMode(json.getInt("mode"));
            } catch (Exception e) {
                Log.e("LinkBell", "Parse LED fill light setting result fail:" + e.getMessage());
                errorCode = -1;
            }
        }
        Message msg = new Message();
        msg.what = errorCode;
        msg.obj = this.mParam;
        this.mCommandHandler.sendMessage(msg);
    }

    public void onCommandSendFail(ECCommandTask task, int handle, int errorCode) {
        Message msg = new Message();
        msg.what = -2;
        this.mCommandHandler.sendMessage(msg);
    }

    private static class CommandHandler extends Handler {
        private ECGetLedFillLightSettingCommand mContext;

        public CommandHandler(ECGetLedFillLightSettingCommand context) {
            this.mContext = context;
        }

        public void handleMessage(Message msg) {
            int errorCode = msg.what;
            if (errorCode == 0) {
                this.mContext.onCommandSuccess(this.mContext, (ECLedFillLightParam) msg.obj);
            } else {
                this.mContext.onCommandFail(errorCode);
            }
            if (errorCode != 10) {
                removeMessages(10);
            }
        }
    }

}
