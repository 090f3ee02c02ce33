/*
 * Asks the device for its scode over a command session and stores the reply in the caller's
 * parameter object. getMessage supplies the {"cmdId":2} request. The reply arrives in
 * onCommandResult and a send failure in onCommandSendFail, and each outcome becomes a Message for
 * the private Handler. That Handler calls onCommandSuccess for code 0 and onCommandFail for any
 * other code. A delayed code-10 message acts as a 15-second timeout, and handling any other code
 * cancels it.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECGetP6sScodeParam;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *获取p6s scode
 */
public class EcGetP6sScodeCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {

    /**
     * Session handle this command belongs to; replies carrying a different handle are dropped
     * without any callback.
     */
    private int mHandle;
    private ECGetP6sScodeParam mParam;
    private final EcGetP6sScodeCommand.CommandHandler commandHandler;

    public EcGetP6sScodeCommand(int handle, ECGetP6sScodeParam param) {
        this.mHandle = handle;
        this.mParam = param;
        // The no-argument Handler constructor binds to the current thread's Looper, so the command
        // must be built on a thread that has one, and every callback runs there.
        commandHandler = new EcGetP6sScodeCommand.CommandHandler(this);
        // Timeout: if nothing else arrives within 15000 ms, the handler receives code 10 and
        // reports it through onCommandFail(10).
        commandHandler.sendEmptyMessageDelayed(10, 15000L);
    }

    @Override
    public void onCommandResult(ECCommandTask cmd, int handle, int cmdId, String result) {
        if (handle != this.mHandle) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }
        // The cmdId argument is used as the result code, so 0 means success and any other value
        // ends in onCommandFail.
        int ret = cmdId;
        if (result != null) {
            Log.e("jdoe", "获取scode： " + result);
//            {"cmdId":2,"scode":"12345678"}
            try {
                JSONObject object = new JSONObject(result);
                // A reply without "scode" still succeeds when the code is 0, leaving the
                // parameter's scode as it was.
                if(object.has("scode")){
                    mParam.setScode(object.getString("scode"));
                }
            } catch (Exception e) {
                Log.e("LinkBell", "Parse get dev info result fail:" + e.getMessage());
                // A parse failure overrides whatever code came back, so the caller sees -1.
                ret = -1;
            }
        }

        Message msg = new Message();
        msg.what = ret;
        msg.obj = mParam;
        commandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask cmd, int handle, int errCode) {
        Message msg = new Message();
        // -2 marks a send failure; errCode is not passed on to onCommandFail.
        msg.what = -2;
        commandHandler.sendMessage(msg);
    }

    protected void onCommandSuccess(EcGetP6sScodeCommand command, ECGetP6sScodeParam param) {
    }

    protected void onCommandFail(int result) {
    }

    @Override
    public int getHandle() {
        return this.mHandle;
    }

    @Override
    public String getMessage() {
//        {"cmdId":2}
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmdId", 2);
        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }

        return jsonObj.toString();
    }

    private static class CommandHandler extends Handler {

        private EcGetP6sScodeCommand mContext;

        public CommandHandler(EcGetP6sScodeCommand context) {
            this.mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {

            int ret = msg.what;
            if (ret == 0) {
                mContext.onCommandSuccess(mContext, (ECGetP6sScodeParam) msg.obj);
            } else {
                mContext.onCommandFail(ret);
            }

            // Cancels the pending timeout so a finished command does not later report a second
            // failure; skipped for code 10 because that message is the timeout itself.
            if (ret != 10) {
                this.removeMessages(10);
            }
        }
    }
}
