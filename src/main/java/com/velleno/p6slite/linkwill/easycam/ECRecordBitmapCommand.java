/*
 * Requests a per-month recording bitmap from a connected device and hands the parsed value back on
 * the handler's thread. The constructor arms a 15 s timeout. getMessage() builds the JSON request,
 * and the response or send failure is turned into a Message whose what is the result code.
 * CommandHandler maps 0 to onCommandSuccess and any other code, including the timeout, to
 * onCommandFail.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECRecordBitmapParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECRecordBitmapCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {

    private CommandHandler mCommandHandler;
    private int mHandle;
    private ECRecordBitmapParam mParam;

    public ECRecordBitmapCommand(int handle, ECRecordBitmapParam param) {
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
        // Sends cmdId 768 with the param's year and month; a JSONException is only logged, so the
        // string may lack some fields.
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("cmdId", 768);
            rootObject.put("year", mParam.getYear());
            rootObject.put("month", mParam.getMonth());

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
        // With null content the device's resultCode is passed on unchanged and the bitmap is left
        // as it was.
        if (null != returnContent) {
            Log.e("tanyi", "get bitmap command message"+returnContent);
            try {
                JSONObject rootObj = new JSONObject(returnContent);
                // A missing or non-integer "bitmap" field throws, turning the result into -1.
                int bitmap = rootObj.getInt("bitmap");
                mParam.setBitmap(bitmap);
            } catch (Exception e) {
                Log.e("LinkBell", "Parse get dev info result fail:" + e.getMessage());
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

    protected void onCommandSuccess(ECRecordBitmapCommand command, ECRecordBitmapParam param) {

    }

    protected void onCommandFail(int code) {

    }

    /**
     * Built with the no-arg constructor, so it runs on the Looper of the thread that created the
     * command.
     */
    private static class CommandHandler extends Handler {

        private ECRecordBitmapCommand mContext;

        public CommandHandler(ECRecordBitmapCommand context) {
            super();
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            int resultCode = msg.what;
            if (resultCode == 0) {
                ECRecordBitmapParam param = (ECRecordBitmapParam) msg.obj;
                mContext.onCommandSuccess(mContext, param);
            } else {
                mContext.onCommandFail(resultCode);
            }
            // A result with code 10 is handled like the timeout and leaves the pending timeout in
            // place; a result after the timeout still dispatches its own callback.
            if (resultCode != 10)
                removeMessages(10);

        }
    }
}
