/*
 * Reads the lamp's on/off state from the device. getMessage sends only command id 536.
 * onCommandResult writes the reply's onoff value into the param object given to the constructor,
 * so the caller's own reference sees it too, then posts the return code to a Handler. The Handler
 * calls onCommandSuccess for code 0 and onCommandFail otherwise, and cancels the 15-second timeout
 * (code 10) for any code other than 10.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECGetLampStateParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get lamp state
 */
public class EcGetLampStateCommand implements ECCommandTask.ECCommandResponse, ECCommander.ECCommand{

    private int mHandle;
    private ECGetLampStateParam mParam;
    private final CommandHandler commandHandler;

    public EcGetLampStateCommand(int mHandle, ECGetLampStateParam param) {
        this.mHandle = mHandle;
        this.mParam = param;
        commandHandler = new CommandHandler(this);
        // 15 * 1000 ms is 15 seconds; if no result message arrives first, handleMessage gets code
        // 10 and calls onCommandFail(10).
        commandHandler.sendEmptyMessageDelayed(10, 15 * 1000);
    }


    @Override
    public void onCommandResult(ECCommandTask commandTask, int handle, int returnValue, String msg) {
        if (mHandle != handle) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }

        if (msg != null) {
            try {
                JSONObject retObj = new JSONObject(msg);
                // onoff is stored as the raw int. A reply without it leaves mParam unchanged and
                // still succeeds on code 0, while a non-int onoff or unparsable reply sets the
                // code to -1.
                if (retObj.has("onoff")) {
                    mParam.setOnoff(retObj.getInt("onoff"));
                }

            } catch (Exception e) {
                Log.e("LinkBell", "Parse get dev info result fail:" + e.getMessage());
                returnValue = -1;
            }
        }

        Message message = new Message();
        message.what = returnValue;
        message.obj = mParam;
        commandHandler.sendMessage(message);
    }

    @Override
    public void onCommandSendFail(ECCommandTask commandTask, int handle, int errorCode) {
        Message message = new Message();
        message.what = -2;
        commandHandler.sendMessage(message);

    }

    @Override
    public int getHandle() {
        return mHandle;
    }

    @Override
    public String getMessage() {
        JSONObject dataObj  = new JSONObject();
        try{
            dataObj.put("cmdId", (int)536);

        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }
        return dataObj.toString();
    }

    protected void onCommandSuccess(EcGetLampStateCommand command,
                                    ECGetLampStateParam param) {}


    protected void onCommandFail(int errorCode) {}


    private static class CommandHandler extends Handler {
        private EcGetLampStateCommand mContext;

        public CommandHandler(EcGetLampStateCommand context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            int errorCode = msg.what;

            if (errorCode == 0) {
                mContext.onCommandSuccess(mContext, (ECGetLampStateParam) msg.obj);
            } else {
                mContext.onCommandFail(errorCode);
            }
            // This runs after both branches, so success and failure alike cancel the timeout.
            if (errorCode != 10){
                removeMessages(10);
            }
        }
    }
}
