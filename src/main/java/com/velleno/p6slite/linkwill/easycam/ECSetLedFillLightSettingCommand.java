/*
 * Sends LED fill-light settings to the device and reports success or failure through overridable
 * hooks. The constructor arms a 15 s timeout that arrives as code 10. getMessage() encodes mode,
 * an optional on-time and intensity. The device's result code is forwarded unchanged with the same
 * param, and CommandHandler maps 0 to onCommandSuccess and other codes to onCommandFail.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECLedFillLightParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECSetLedFillLightSettingCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse{
    private int mHandle;
    private CommandHandler mCommandHandler;
    private ECLedFillLightParam mParam;

    public ECSetLedFillLightSettingCommand(int handle, ECLedFillLightParam param) {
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
            // cmdId 523; mode and intensity are always sent.
            rootObject.put("cmdId", 523);

            rootObject.put("mode", mParam.getmMode());

            // -1 marks no on-time, so the key is left out of the request rather than sent as -1.
            if(mParam.getLightOnTime()!=-1)
                rootObject.put("lightOnTime",mParam.getLightOnTime());
            rootObject.put("intensity", mParam.getmIntensity());

        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }
        return rootObject.toString();
    }

    protected void onCommandSuccess(ECSetLedFillLightSettingCommand command, ECLedFillLightParam param) {

    }

    protected void onCommandFail(int code) {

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
    public void onCommandSendFail(ECCommandTask task, int seq, int returnValue) {
        Message msg = new Message();
        msg.what = -2;
        mCommandHandler.sendMessage(msg);
    }

    private static class CommandHandler extends Handler {
        private ECSetLedFillLightSettingCommand mContext;

        public CommandHandler(ECSetLedFillLightSettingCommand context) {
            super();
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            int resultCode = msg.what;
            if (resultCode == 0) {
                ECLedFillLightParam param = (ECLedFillLightParam) msg.obj;
                mContext.onCommandSuccess(mContext, param);
            } else {
                mContext.onCommandFail(resultCode);
            }
            if (resultCode != 10)
                removeMessages(10);
        }
    }
}
