/*
 * Sends the binding data to the device as a cmdId 3 request with secretString, scode, devId and
 * host, all read from the caller's parameter. The reply body is only logged, and the incoming
 * cmdId decides whether onCommandSuccess (0) or onCommandFail runs. Both paths go through the
 * private Handler. A code-10 message posted 15 seconds after construction reports a timeout unless
 * another outcome is handled first.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECP6sBindAccountParam;

import org.json.JSONException;
import org.json.JSONObject;

/*设置设备bindAccount
 */
public class EcSetP6sBindAccountCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {
    /**
     * Replies are accepted only when their handle matches this value.
     */
    private int mHandle;
    private ECP6sBindAccountParam mParam;
    private final EcSetP6sBindAccountCommand.CommandHandler commandHandler;
    public EcSetP6sBindAccountCommand(int handler, ECP6sBindAccountParam param) {
        this.mHandle = handler;
        this.mParam = param;
        commandHandler = new EcSetP6sBindAccountCommand.CommandHandler(this);
        // After 15000 ms without another outcome, onCommandFail receives 10.
        commandHandler.sendEmptyMessageDelayed(10, 15000L);
    }

    @Override
    public void onCommandResult(ECCommandTask cmd, int handle, int cmdId, String result) {
        if (handle != this.mHandle) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }
        Log.e("jdoe","EcSetP6sBindAccountCommand onCommandResult errCode："+cmdId+"---message: "+result);
        // No parsing happens here: a reply with code 0 counts as success whatever its body says.
        int ret = cmdId;
        Message msg = new Message();
        msg.what = ret;
        msg.obj = mParam;
        commandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask cmd, int handle, int errCode) {
        Message msg = new Message();
        // -2 signals that the request could not be sent; errCode is dropped.
        msg.what = -2;
        commandHandler.sendMessage(msg);
    }

    protected void onCommandSuccess(EcSetP6sBindAccountCommand command, ECP6sBindAccountParam param) {
    }

    protected void onCommandFail(int result) {
    }

    @Override
    public int getHandle() {
        return this.mHandle;
    }

    @Override
    public String getMessage() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmdId", 3);
            // Any field that is null is left out of the request, because the org.json put removes
            // null-valued keys.
            jsonObj.put("secretString", mParam.getSecretString());
            jsonObj.put("scode", mParam.getScode());
            jsonObj.put("devId", mParam.getDevId());
            jsonObj.put("host", mParam.getHost());
        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }
        Log.e("jdoe","下发 scode");
        return jsonObj.toString();
    }

    private static class CommandHandler extends Handler {

        private EcSetP6sBindAccountCommand mContext;

        public CommandHandler(EcSetP6sBindAccountCommand context) {
            this.mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {

            int ret = msg.what;
            if (ret == 0) {
                mContext.onCommandSuccess(mContext, (ECP6sBindAccountParam) msg.obj);
            } else {
                mContext.onCommandFail(ret);
            }

            // Clears the pending timeout after a real outcome so the command does not also report
            // code 10 later.
            if (ret != 10) {
                this.removeMessages(10);
            }
        }
    }
}
