/*
 * Asks the device to switch to the stream type held in the param and reports the outcome through
 * overridable hooks. getMessage sends command id 535 with streamType. onCommandResult does nothing
 * with the reply body except log it, and forwards the device's return code to a Handler together
 * with the unchanged param. A timeout message with code 10 is posted to the same Handler 15
 * seconds after construction; the first result other than 10 cancels it.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECVthreeChangeStreamParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Change the stream type of the device.
 **/
public class ECVthreeChangeStreamCommand implements ECCommandTask.ECCommandResponse, ECCommander.ECCommand{

    private int mHandle;
    private ECVthreeChangeStreamParam mParam;
    private CommandHandler commandHandler;

    public ECVthreeChangeStreamCommand(int mHandle, ECVthreeChangeStreamParam mParam) {
        this.mHandle = mHandle;
        this.mParam = mParam;
        commandHandler = new CommandHandler(this);
        commandHandler.sendEmptyMessageDelayed(10, 15 * 1000);
    }

    @Override
    public void onCommandResult(ECCommandTask commandTask, int handle, int returnValue, String msg) {
        if (mHandle != handle) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }

        // The reply text never affects the outcome: a non-null body is only logged, and success
        // depends on returnValue being 0.
        if (msg != null) {
            Log.e("jdoe", "setting stream success"+ msg);
        }

        Message message = new Message();
        message.what = returnValue;
        message.obj = mParam;
        commandHandler.sendMessage(message);
    }

    @Override
    public void onCommandSendFail(ECCommandTask commandTask, int handle, int errorCode) {
        // A send failure is reported as code -2 with no param attached.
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
            dataObj.put("cmdId", (int)535);
            dataObj.put("streamType", mParam.getmStreamType());
        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }
        return dataObj.toString();
    }

    protected void onCommandSuccess(ECVthreeChangeStreamCommand command,
                                    ECVthreeChangeStreamParam param) {}


    protected void onCommandFail(int errorCode) {}


    private static class CommandHandler extends Handler {
        private ECVthreeChangeStreamCommand mContext;

        public CommandHandler(ECVthreeChangeStreamCommand context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            int errorCode = msg.what;

            if (errorCode == 0) {
                mContext.onCommandSuccess(mContext, (ECVthreeChangeStreamParam) msg.obj);
                removeMessages(10);
            } else {
                mContext.onCommandFail(errorCode);
                // This is skipped for code 10 because that is the timeout's own code. For a send
                // failure (-2) or a device error, the timeout is cancelled so onCommandFail is not
                // called a second time.
                if (errorCode != 10){
                    removeMessages(10);
                }
            }
        }
    }
}
