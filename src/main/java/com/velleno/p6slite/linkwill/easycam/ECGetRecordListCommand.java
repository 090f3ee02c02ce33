/*
 * Requests the list of recordings for one date, optionally for one page, and loads the device's
 * answer into the caller's ECRecordListParam. getMessage builds the request from the param's year,
 * month, day and page. onCommandResult parses the reply into the param and posts the error code in
 * a Message to CommandHandler on the constructing thread's Looper. CommandHandler calls
 * onCommandSuccess for 0 and onCommandFail otherwise, and a code-10 message queued in the
 * constructor serves as the 15-second timeout.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECRecordListParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGetRecordListCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse{

    @Override
    public void onCommandResult(ECCommandTask task, int handle, int errorCode, String result) {
        if(handle != mHandle) {
            Log.e("LinkBell" , "Session handle not match");
            return;
        }
        if(result != null) {
            try {
                JSONObject json  = new JSONObject(result);
                // getRecordListRet is required and is stored as the param's result. handleMessage
                // decides only on errorCode, so a nonzero getRecordListRet still arrives through
                // onCommandSuccess when errorCode is 0.
                this.mParam.setResult(json.getInt("getRecordListRet"));
                if(json.has("recordTotalNums")) {
                    this.mParam.setTotalNum(json.getInt("recordTotalNums"));
                }
                if(json.has("recordList")) {
                    JSONArray recordList = json.getJSONArray("recordList");
                    // The old list is cleared only when recordList is present, so a reply without
                    // it keeps the previous entries. Each element is stored in its string form.
                    this.mParam.clearRecordList();
                    for(int i=0 ;i<recordList.length();i++) {
                        this.mParam.addRecordToList(recordList.get(i).toString());
                    }
                }
            }
            catch(Exception e) {
                Log.e("LinkBell" , "Parse get dev info result fail:"+e.getMessage());
                // Replaces the device code, so malformed JSON reaches onCommandFail(-1). By then
                // the list may already be cleared or partly filled.
                errorCode = -1;
            }
        }
        Message msg = new Message();
        msg.what = errorCode;
        msg.obj = this.mParam;
        mCommandHandler.sendMessage(msg);    }

    @Override
    public void onCommandSendFail(ECCommandTask task, int handle, int errorCode) {
        Message msg = new Message();
        msg.what = -2;
        mCommandHandler.sendMessage(msg);
    }
    private int mHandle;
    private ECRecordListParam mParam;
    private CommandHandler mCommandHandler;

    protected void onCommandSuccess(ECGetRecordListCommand command, ECRecordListParam param) {

    }

    protected void onCommandFail(int errorType) {

    }

    public ECGetRecordListCommand(int handle, ECRecordListParam param) {
        mHandle = handle;
        mParam = param;
        mCommandHandler = new CommandHandler(this);
        // Timeout: reports error code 10 if no reply arrives within 15 s
        mCommandHandler.sendEmptyMessageDelayed(10, 15 * 1000);
    }


    @Override
    public int getHandle() {
        return mHandle;
    }

    @Override
    public String getMessage() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmdId", 769);
            json.put("year", mParam.getYear());
            json.put("month", mParam.getMonth());
            json.put("day", mParam.getDay());
            // A page of -1 means no page, so the key is omitted; for example, page 2 adds
            // "page":2, while page -1 sends only the date.
            if (mParam.getPage() != -1){
                json.put("page", mParam.getPage());
            }
            Log.e("jsmith", "ECGetRecordListCommand getMessage"  + json.toString());
        } catch (JSONException e) {
            Log.e("LinkBell" , "Create json fail:" + e.getMessage());
        }
        return json.toString();
    }

    private static class CommandHandler extends Handler {

        private ECGetRecordListCommand mContext;

        public CommandHandler(ECGetRecordListCommand context) {
            mContext = context;
        }
        @Override
        public void handleMessage(Message msg) {
            int errorCode = msg.what;
            if(errorCode == 0) {
                mContext.onCommandSuccess(mContext, (ECRecordListParam)msg.obj);
            }
            else {
                mContext.onCommandFail(errorCode);
            }
            if (errorCode != 10) {
                removeMessages(10);
            }
        }

    }
}
