/*
 * Starts or stops the device alarm depending on the param's isOpenAlarm flag and reports the
 * device's answer through overridable hooks. getMessage chooses the request body. onCommandResult
 * and onCommandSendFail post the error code as a Message to CommandHandler, which runs on the
 * Looper of the constructing thread and calls onCommandSuccess for 0 and onCommandFail otherwise.
 * A code-10 message queued in the constructor acts as a 15-second timeout that any earlier outcome
 * removes.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECAlarmParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECOpenAlarmCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {

    private int mHandle = -1;
    private ECAlarmParam mParam;
    private CommandHandler mCommandHandler;

    protected void onCommandSuccess(ECOpenAlarmCommand command, ECAlarmParam param) {

    }

    protected void onCommandFail(int errorType) {

    }

    @Override
    public int getHandle() {
        return this.mHandle;
    }

    public ECOpenAlarmCommand(int handle, ECAlarmParam param) {
        this.mHandle = handle;
        this.mParam = param;
        this.mCommandHandler = new CommandHandler(this);
        // Timeout: reports error code 10 if no reply arrives within 15 s
        this.mCommandHandler.sendEmptyMessageDelayed(10, 15 * 1000);
    }

    public String getMessage() {
        JSONObject json = new JSONObject();
        try {
            // The start request also sends sirenId 0 with repeatTimes -1, while the stop request
            // carries only its command id; so a param with isOpenAlarm false produces
            // {"cmdId":530}.
            if (this.mParam.isOpenAlarm()) {
                json.put("cmdId", 529);
                json.put("sirenId", 0);
                json.put("repeatTimes", -1);
            } else {
                json.put("cmdId", 530);
            }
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
        Log.e("jsmith", "set pir info result" + result);

        // The result body is ignored; only errorCode decides which hook runs, and mParam is passed
        // back unchanged.
        Message msg = new Message();
        msg.what = errorCode;
        msg.obj = this.mParam;
        this.mCommandHandler.sendMessage(msg);
    }

    public void onCommandSendFail(ECCommandTask task, int handle, int errorCode) {
        // Neither the handle nor the device code is checked; every send failure is reported as -2.
        Message msg = new Message();
        msg.what = -2;
        this.mCommandHandler.sendMessage(msg);
    }

    private static class CommandHandler extends Handler {
        private ECOpenAlarmCommand mContext;

        public CommandHandler(ECOpenAlarmCommand context) {
            this.mContext = context;
        }

        public void handleMessage(Message msg) {
            int errorCode = msg.what;
            if (errorCode == 0) {
                this.mContext.onCommandSuccess(this.mContext, (ECAlarmParam) msg.obj);
            } else {
                this.mContext.onCommandFail(errorCode);
            }
            if (errorCode != 10) {
                removeMessages(10);
            }
        }
    }
}
