/*
 * Switches the device lamp on or off and reports the outcome through overridable hooks. A 15 s
 * timeout is armed at construction. The request carries the param's onoff value. The device's
 * result code is forwarded unchanged, with the same param, to CommandHandler, which calls
 * onCommandSuccess for 0 and onCommandFail for anything else.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECGetLampStateParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECSetLampStateCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {
    private CommandHandler mCommandHandler;
    private int mHandle;
    private ECGetLampStateParam mParam;

    public ECSetLampStateCommand(int handle, ECGetLampStateParam param) {
        mHandle = handle;
        mParam = param;
        mCommandHandler = new CommandHandler(this);
        // timeout message (what = 10), removed once a result arrives
        mCommandHandler.sendEmptyMessageDelayed(10, 15000L);
    }

    @Override
    public int getHandle() {
        return mHandle;
    }

    @Override
    public String getMessage() {
        JSONObject rootObject = new JSONObject();
        try {
            // cmdId 532 with the param's onoff value.
            rootObject.put("cmdId", 532);
            rootObject.put("onoff", mParam.getOnoff());
        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }
        return rootObject.toString();
    }

    @Override
    public void onCommandResult(ECCommandTask task, int handle, int resultCode, String returnContent) {
        if (handle != mHandle) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }
        Message msg = new Message();
        msg.what = resultCode;
        msg.obj = mParam;
        mCommandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask task, int handle, int value) {
        // Send failures are always reported as -2.
        Message msg = new Message();
        msg.what = -2;
        mCommandHandler.sendMessage(msg);
    }

    protected void onCommandSuccess(ECSetLampStateCommand command, ECGetLampStateParam param) {

    }

    protected void onCommandFail(int code) {

    }

    private static class CommandHandler extends Handler {
        private ECSetLampStateCommand mContext;

        public CommandHandler(ECSetLampStateCommand context) {
            super();
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            int resultCode = msg.what;
            if (resultCode == 0) {
                ECGetLampStateParam param = (ECGetLampStateParam) msg.obj;
                mContext.onCommandSuccess(mContext, param);
            } else {
                mContext.onCommandFail(resultCode);
            }
            if (resultCode != 10)
                removeMessages(10);
        }
    }
}
