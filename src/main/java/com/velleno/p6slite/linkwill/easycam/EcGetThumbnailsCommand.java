/*
 * Asks the device for thumbnails of a list of times and records the device's cmdRet value in the
 * caller's parameter. getMessage builds a cmdId 804 request carrying thumbnailType and, when a
 * time list exists, a "thumbnails" array. The outcome travels through the private Handler, which
 * calls onCommandSuccess for code 0 and onCommandFail otherwise. A code-10 message scheduled 15
 * seconds after construction serves as the timeout.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.EsMessageGetThumbnailsParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcGetThumbnailsCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {

    /**
     * Holds the session handle, not a Handler; replies must carry the same value to be processed.
     */
    private int mHandler;
    private EsMessageGetThumbnailsParam mParam;
    private final CommandHandler commandHandler;

    public EcGetThumbnailsCommand(int hander, EsMessageGetThumbnailsParam param) {
        this.mParam = param;
        this.mHandler = hander;
        commandHandler = new CommandHandler(this);
        // Timeout: with no earlier outcome, onCommandFail(10) runs after 15000 ms.
        commandHandler.sendEmptyMessageDelayed(10, 15000L);
    }

    @Override
    public void onCommandResult(ECCommandTask cmd, int handle, int cmdId, String result) {
        if (handle != this.mHandler) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }

        // The cmdId argument is the result code that decides between the success and failure
        // hooks.
        int ret = cmdId;
        if (result != null) {
            Log.e("jdoe", "get device thumbnails result" + result);
//            {"cmdRet":0,"cmdId":804}
            try {
                JSONObject object = new JSONObject(result);
                // cmdRet is stored separately from the result code, so a reply with code 0 and a
                // non-zero cmdRet still reaches onCommandSuccess; callers must check cmdRet
                // themselves.
                if (object.has("cmdRet")) {
                    mParam.setCmdRet(object.getInt("cmdRet"));
                }
            } catch (JSONException e) {
                Log.i("linkBell", "get device message exception" + e.getMessage());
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
        // -2 reports a send failure; errCode is not forwarded.
        msg.what = -2;
        commandHandler.sendMessage(msg);
    }

    protected void onCommandSuccess(EcGetThumbnailsCommand mContext, EsMessageGetThumbnailsParam param) {
    }

    protected void onCommandFail(int what) {

    }


    @Override
    public int getHandle() {
        return this.mHandler;
    }

    @Override
    public String getMessage() {
//        发送下发命令：{"cmdId":804,"thumbnails":["time1","time2","time3"],"thumbnailType":1}
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmdId", 804);
            jsonObj.put("thumbnailType", mParam.getThumbnailType());
            // A null time list omits the "thumbnails" key entirely, while an empty list sends an
            // empty array.
            if (mParam.getmTimeList() != null) {
                JSONArray array = new JSONArray();
                // Times are added in list order, so the list ["t1","t2"] with type 1 yields cmdId
                // 804, thumbnailType 1 and thumbnails ["t1","t2"].
                for (String time : mParam.getmTimeList()) {
                    array.put(time);
                }
                Log.e("jdoe", "GET device Thumbnails: " + array.toString());
                jsonObj.put("thumbnails", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    private static class CommandHandler extends Handler {

        private EcGetThumbnailsCommand mContext;

        public CommandHandler(EcGetThumbnailsCommand context) {
            this.mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {

            int ret = msg.what;
            if (ret == 0) {
                // The timeout is removed before the success hook runs, so a late code 10 cannot
                // follow a success.
                removeMessages(10);
                mContext.onCommandSuccess(mContext, (EsMessageGetThumbnailsParam) msg.obj);
            } else {
                mContext.onCommandFail(ret);
                // A code-10 message is the timeout firing, so only other failures need to cancel
                // it.
                if (ret != 10) {
                    removeMessages(10);
                }
            }
        }
    }
}
