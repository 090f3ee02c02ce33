/*
 * Sets the dual LED mode on the device and reads back the mode it reports. The constructor
 * schedules a 15 s timeout on CommandHandler. getMessage() supplies the JSON request.
 * onCommandResult or onCommandSendFail posts a result code, which the handler maps to
 * onCommandSuccess for 0 and onCommandFail otherwise.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECDualLedModeParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECSetDualLedModeCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {
    /**
     * Final here; it is created once in the constructor and also carries the timeout.
     */
    private final CommandHandler commandHandler;
    private int mHandle;
    private ECDualLedModeParam mParam;

    public ECSetDualLedModeCommand(int handle, ECDualLedModeParam param) {
        mHandle = handle;
        mParam = param;
        commandHandler = new CommandHandler(this);
        // timeout message (what = 10), removed once a result arrives
        commandHandler.sendEmptyMessageDelayed(10, 15000L);
    }

    @Override
    public int getHandle() {
        return mHandle;
    }

    @Override
    public String getMessage() {
        JSONObject rootObject = new JSONObject();
        try {
            // cmdId 538 with the requested mode; a JSON error is only logged.
            rootObject.put("cmdId", 538);
            rootObject.put("mode", mParam.getMode());
        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }
        return rootObject.toString();
    }

    protected void onCommandSuccess(ECSetDualLedModeCommand command, ECDualLedModeParam param) {

    }

    protected void onCommandFail(int code) {

    }

    @Override
    public void onCommandResult(ECCommandTask task, int handle, int resultCode, String returnContent) {
        // Results for another session are dropped, so only the timeout can end this command then.
        if (handle != mHandle) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }
        if (null != returnContent) {
            try {
                JSONObject rootObj = new JSONObject(returnContent);
                // The reply's mode is optional; when absent the param keeps the mode that was
                // sent.
                if (rootObj.has("mode")) {
                    int mode = rootObj.getInt("mode");
                    mParam.setMode(mode);
                }

            } catch (Exception err) {
                Log.e("LinkBell", "Parse get dev info result fail:" + err.getMessage());
                // Unparseable content turns the result into -1 even if the device reported 0.
                resultCode = -1;
            }
        }
        Message msg = new Message();
        msg.what = resultCode;
        msg.obj = mParam;
        commandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask task, int handle, int value) {
        Message msg = new Message();
        // -2 lets a send failure be told apart from a parse failure (-1) and the timeout (10).
        msg.what = -2;
        commandHandler.sendMessage(msg);
    }

    private static class CommandHandler extends Handler {
        private ECSetDualLedModeCommand mContext;

        public CommandHandler(ECSetDualLedModeCommand context) {
            super();
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            int resultCode = msg.what;
            if (resultCode == 0) {
                ECDualLedModeParam param = (ECDualLedModeParam) msg.obj;
                mContext.onCommandSuccess(mContext, param);
            } else {
                mContext.onCommandFail(resultCode);
            }
            if (resultCode != 10)
                removeMessages(10);
        }
    }
}
