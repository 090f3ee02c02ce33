/*
 * Queries the device for its dual LED mode and copies the reported mode into the caller's
 * ECDualLedModeParam. getMessage sends only the command id, and onCommandResult parses the reply.
 * Both onCommandResult and onCommandSendFail post a Message whose what is the error code to
 * CommandHandler, which runs on the Looper of the thread that built the command. CommandHandler
 * calls onCommandSuccess for code 0 and onCommandFail otherwise, and a code-10 message queued in
 * the constructor stands for a 15-second timeout.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECDualLedModeParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGetDualLedModeCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {

    @Override
    public void onCommandResult(ECCommandTask task, int handle, int errorCode, String result) {
        if(handle != mHandle) {
            Log.e("LinkBell" , "Session handle not match");
            return;
        }
        // A null result skips parsing and forwards the device's errorCode as it is. A reply
        // without a "mode" key leaves the param's mode untouched but still counts as success when
        // errorCode is 0.
        if(result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if(json.has("mode")) {
                    mParam.setMode(json.getInt("mode"));
                }
            } catch (Exception e) {
                Log.e("LinkBell" , "Parse get dev info result fail:"+e.getMessage());
                // Unparsable JSON overrides the device code with -1, so the caller gets
                // onCommandFail(-1) even if the device reported success.
                errorCode = -1;
            }
        }
        Message msg = new Message();
        msg.what = errorCode;
        msg.obj = mParam;
        commandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask task, int handle, int errorCode) {
        Message msg = new Message();
        msg.what = -2;
        commandHandler.sendMessage(msg);
    }
    private int mHandle;
    private ECDualLedModeParam mParam;
    private final CommandHandler commandHandler;

    public ECGetDualLedModeCommand(int handle, ECDualLedModeParam param) {
        mHandle = handle;
        mParam = param;
        commandHandler = new CommandHandler(this);
        // Timeout: reports error code 10 if no reply arrives within 15 s
        commandHandler.sendEmptyMessageDelayed(10, 15 * 1000);
    }

    @Override
    public int getHandle() {
        return mHandle;
    }

    @Override
    public String getMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmdId", 537);
        } catch (JSONException e) {
            Log.e("LinkBell" , "Create json fail:" + e.getMessage());
        }
        return json.toString();
    }

    protected void onCommandFail(int errorType) {

    }

    protected void onCommandSuccess(ECGetDualLedModeCommand command, ECDualLedModeParam param) {

    }

    private static class CommandHandler extends Handler {

        private ECGetDualLedModeCommand mContext;

        public CommandHandler(ECGetDualLedModeCommand context) {
            mContext = context;
        }
        @Override
        public void handleMessage(Message msg) {
            int errorCode = msg.what;
            if(errorCode == 0) {
                mContext.onCommandSuccess(mContext, (ECDualLedModeParam)msg.obj);
            }
            else {
                mContext.onCommandFail(errorCode);
            }
            // Removes the queued timeout once a real outcome is handled; for example, a reply at 3
            // s cancels the onCommandFail(10) that would otherwise run at 15 s.
            if (errorCode != 10) {
                removeMessages(10);
            }
        }

    }
}
