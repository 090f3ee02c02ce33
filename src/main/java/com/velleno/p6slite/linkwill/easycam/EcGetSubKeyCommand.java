/*
 * Asks the device for its subkey and writes the answer into the caller's EcGetP6sSubkeyParam. The
 * request is {"cmdId":4}. A reply or send failure is posted to the private Handler, which calls
 * onCommandSuccess for code 0 and onCommandFail otherwise. A code-10 message posted 15 seconds
 * after construction reports a timeout unless another outcome is handled first and removes it.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.EcGetP6sSubkeyParam;

import org.json.JSONException;
import org.json.JSONObject;

/*获取sub_key
*/
public class EcGetSubKeyCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {
    /**
     * Only replies whose handle equals this value are processed.
     */
    private int mHandle;
    private EcGetP6sSubkeyParam mParam;

    private EcGetSubKeyCommand.CommandHandler mCommandHandler;
    public EcGetSubKeyCommand(int handle, EcGetP6sSubkeyParam param) {
        this.mHandle = handle;
        this.mParam = param;
        // Created on the constructing thread's Looper, which is where the success and failure
        // hooks later run.
        mCommandHandler = new EcGetSubKeyCommand.CommandHandler(this);
        // If no reply or send failure is handled within 15000 ms, onCommandFail receives 10.
        mCommandHandler.sendEmptyMessageDelayed(10, 15000L);
    }

    @Override
    public void onCommandResult(ECCommandTask cmd, int handle, int cmdId, String result) {
        if (handle != this.mHandle) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }

        Log.e("jdoe", "get subKEY info result" + result);
        // The incoming cmdId is the result code: 0 leads to onCommandSuccess, anything else to
        // onCommandFail.
        int ret = cmdId;
        if (result != null) {
            Log.e("jdoe", "获取subkey ： " + result);
            try {
                JSONObject object = new JSONObject(result);
                // With no "subkey" key and code 0, success is still reported and the parameter
                // keeps its previous subkey.
                if(object.has("subkey")){
                    mParam.setSubkey(object.getString("subkey"));
                }
            } catch (Exception e) {
                Log.e("LinkBell", "Parse get subKEY info result fail:" + e.getMessage());
                // Unparseable JSON forces the code to -1 regardless of what the device returned.
                ret = -1;
            }
        }

        Message msg = new Message();
        msg.what = ret;
        msg.obj = mParam;
        mCommandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask cmd, int handle, int errCode) {
        Message msg = new Message();
        // Send failures always surface as -2, independent of errCode.
        msg.what = -2;
        mCommandHandler.sendMessage(msg);
    }

    protected void onCommandSuccess(EcGetSubKeyCommand command, EcGetP6sSubkeyParam param) {
    }

    protected void onCommandFail(int result) {
    }

    @Override
    public int getHandle() {
        return this.mHandle;
    }

    @Override
    public String getMessage() {
//        发送下发命令：{ "cmdId" : 4 }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmdId", 4);
        } catch (JSONException e) {
            Log.e("LinkBell", "Create json fail:" + e.getMessage());
        }

        return jsonObj.toString();
    }

    private static class CommandHandler extends Handler {

        private EcGetSubKeyCommand mContext;

        public CommandHandler(EcGetSubKeyCommand context) {
            this.mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {

            int ret = msg.what;
            if (ret == 0) {
                mContext.onCommandSuccess(mContext, (EcGetP6sSubkeyParam) msg.obj);
            } else {
                mContext.onCommandFail(ret);
            }

            // Drops the queued timeout once a real outcome is handled; a code-10 message is the
            // timeout itself, so nothing remains to remove.
            if (ret != 10) {
                this.removeMessages(10);
            }
        }
    }
}
