/*
 * Sends the device a new device id and host as a cmdId 5 request and reports the outcome through
 * overridable hooks. The reply body is only logged, and the incoming cmdId alone decides between
 * onCommandSuccess and onCommandFail. Unlike the other commands, no timeout message is scheduled,
 * so nothing is reported until a reply or send failure arrives.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECSetDevIdParam;
import com.velleno.p6slite.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EcSetDevIdCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {

    /**
     * Replies whose handle differs from this value are dropped.
     */
    private int mHandle;
    private ECSetDevIdParam param;
    private CommandHandler commandHandler;

    public EcSetDevIdCommand(int hander, ECSetDevIdParam param) {
        this.param = param;
        this.mHandle = hander;
        // The Handler binds to the constructing thread's Looper; no delayed code-10 message is
        // posted.
        commandHandler = new CommandHandler(this);
    }

    @Override
    public void onCommandResult(ECCommandTask cmd, int handle, int cmdId, String result) {
        if (handle != this.mHandle) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }

        // The code comes straight from cmdId; 0 means success.
        int ret = cmdId;
        if (result != null) {
            Log.e("jdoe", "set device id result" + result);
        }

        Message msg = new Message();
        msg.what = ret;
        msg.obj = param;
        commandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask cmd, int handle, int errCode) {
        Message msg = new Message();
        // A send failure is reported as -2.
        msg.what = -2;
        commandHandler.sendMessage(msg);
    }

    protected void onCommandSuccess(EcSetDevIdCommand mContext, ECSetDevIdParam param) {
    }

    protected void onCommandFail(int what) {

    }

    @Override
    public int getHandle() {
        return this.mHandle;
    }

    @Override
    public String getMessage() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmdId", 5);
            // The org.json put removes a key whose value is null, so a null devId or host is
            // simply left out of the request.
            jsonObj.put("devId", param.getDevId());
            jsonObj.put("host", param.getHost());
            LogUtils.e("jdoe","设置device id host " +  jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    private static class CommandHandler extends Handler {

        private EcSetDevIdCommand mContext;

        public CommandHandler(EcSetDevIdCommand context) {
            this.mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {

            int ret = msg.what;
            if (ret == 0) {
                // This removes a pending code-10 message if one is queued; this class never posts
                // one itself.
                removeMessages(10);
                mContext.onCommandSuccess(mContext, (ECSetDevIdParam) msg.obj);
            } else {
                mContext.onCommandFail(ret);
                if (ret != 10) {
                    removeMessages(10);
                }
            }
        }
    }
}
