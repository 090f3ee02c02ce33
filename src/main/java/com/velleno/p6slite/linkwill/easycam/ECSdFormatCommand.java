/*
 * Asks the device to format its SD card and copies the reported format result and card figures
 * into the param. The timeout is armed for 30 s, twice the other commands. A device result for
 * this handle, a send failure or the timeout ends up in CommandHandler. There code 0 calls
 * onCommandSuccess and every other code calls onCommandFail.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECSdFormatParam;
import com.velleno.p6slite.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ECSdFormatCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {
    private CommandHandler mCommandHandler;
    private int mHandle;
    private ECSdFormatParam mParam;

    public ECSdFormatCommand(int handle, ECSdFormatParam param) {
        mHandle = handle;
        mParam = param;
        mCommandHandler = new CommandHandler(this);
        // timeout message (what = 10), removed once a result arrives
        mCommandHandler.sendEmptyMessageDelayed(10, 30000L);
    }

    @Override
    public int getHandle() {
        return mHandle;
    }

    @Override
    public String getMessage() {
        JSONObject rootObject = new JSONObject();
        try {
            // Request is cmdId 520 alone.
            rootObject.put("cmdId", 520);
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
        // Logs the raw response before parsing.
        LogUtils.e("tanyi","格式化成功 "+returnContent);
        if (null != returnContent) {
            try {
                JSONObject rootObj = new JSONObject(returnContent);

                // formatRet is stored even if later fields fail to parse, so a -1 result can still
                // carry it.
                int formatRet = rootObj.getInt("formatRet");
                mParam.setFormatRet(formatRet);
                // Capacity figures are read only when the device reports format success; otherwise
                // they keep their previous values.
                if (formatRet == ECSdFormatParam.SD_FORMAT_RESULT_SUCCESS) {
                    int sdTotalMB = rootObj.getInt("sdTotalMB");
                    mParam.setSdTotalMB(sdTotalMB);

                    int sdFreeMB = rootObj.getInt("sdFreeMB");
                    mParam.setSdFreeMB(sdFreeMB);

                    // Any of these three fields missing makes getInt throw, sending -1 even though
                    // formatRet was success.
                    int estimateRecordDays = rootObj.getInt("estimateRecordDays");
                    mParam.setEstimateRecordDays(estimateRecordDays);
                }

            } catch (Exception err) {
                Log.e("LinkBell", "Parse get dev info result fail:" + err.getMessage());
                // A parse error replaces the device's resultCode, so a device code of 0 becomes a
                // failure.
                resultCode = -1;
            }
        }
        Message msg = new Message();
        msg.what = resultCode;
        msg.obj = mParam;
        mCommandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask task, int handle, int value) {
        Message msg = new Message();
        msg.what = -2;
        mCommandHandler.sendMessage(msg);
    }

    protected void onCommandSuccess(ECSdFormatCommand command, ECSdFormatParam param) {

    }

    protected void onCommandFail(int code) {

    }

    private static class CommandHandler extends Handler {
        private ECSdFormatCommand mContext;

        public CommandHandler(ECSdFormatCommand context) {
            super();
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            int resultCode = msg.what;
            if (resultCode == 0) {
                ECSdFormatParam param = (ECSdFormatParam) msg.obj;
                mContext.onCommandSuccess(mContext, param);
            } else {
                mContext.onCommandFail(resultCode);
            }
            if (resultCode != 10)
                removeMessages(10);
        }
    }
}
