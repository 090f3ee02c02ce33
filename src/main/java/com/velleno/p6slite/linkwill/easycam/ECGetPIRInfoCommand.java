/*
 * Fetches the device's PIR motion-detection settings and fills the caller's ECPIRInfoParam with
 * them, including the per-day detection times and the optional AI detection fields. getMessage
 * sends only the command id. onCommandResult parses the reply and posts its error code in a
 * Message, as onCommandSendFail does with -2. CommandHandler, bound to the constructing thread's
 * Looper, turns code 0 into onCommandSuccess and any other code into onCommandFail. A code-10
 * message scheduled in the constructor acts as a 15-second timeout.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECPIRInfoParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGetPIRInfoCommand implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {

    @Override
    public void onCommandResult(ECCommandTask task, int handle, int errorCode, String result) {
        if (handle != mHandle) {
            Log.e("LinkBell", "Session handle not match");
            return;
        }
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                Log.d("LinkBell","GetPIRInfo:"+result);
                // enable is true only when the device sends 1. This key and every key through
                // recordDuration are required: getInt throws on a missing or non-numeric value,
                // which lands in the catch and turns the outcome into -1. Setters that ran before
                // the failing key keep their new values.
                mParam.setEnable(json.getInt("enable") == 1);
                mParam.setSensitivity(json.getInt("sensitivity"));

                mParam.setWeekBitmap(json.getInt("weekBitmap"));

                mParam.setDetectTimeSun(json.getInt("detectTimeSun"));
                mParam.setDetectTimeMon(json.getInt("detectTimeMon"));
                mParam.setDetectTimeTue(json.getInt("detectTimeTue"));
                mParam.setDetectTimeWed(json.getInt("detectTimeWed"));
                mParam.setDetectTimeThu(json.getInt("detectTimeThu"));
                mParam.setDetectTimeFri(json.getInt("detectTimeFri"));
                mParam.setDetectTimeSat(json.getInt("detectTimeSat"));

                mParam.setRecordDuration(json.getInt("recordDuration"));
                // The remaining keys are optional, so a reply without them leaves the param's
                // existing values in place instead of failing.
                if (json.has("area")) {
                    mParam.setArea(json.getInt("area"));
                }
                if (json.has("pirSettingVersion")) {
                    mParam.setPIRSettingVer(json.getInt("pirSettingVersion"));
                }
                if (json.has("loiteringTime")) {
                    mParam.setLoiteringDetTime(json.getInt("loiteringTime"));
                }
                if (json.has("aiDetType")) {
                    mParam.setmAiDetType( json.getInt("aiDetType"));
                }
                if (json.has("aiDetSensitivity")) {
                    mParam.setmAiDetSensitivity(json.getInt("aiDetSensitivity"));
                }
                if (json.has("aiDetRoi")) {
                    // Each ROI entry is read as a long, so a non-numeric element throws and
                    // reports -1. An empty array still replaces the param's list with an empty
                    // one; for example, [] gives size 0.
                    JSONArray aiDetRoiJson = json.getJSONArray("aiDetRoi");
                    Log.e("jsmith", "aiDetRoi length " + aiDetRoiJson.length());
                    List<Long> objects = new ArrayList<>();
                    if (aiDetRoiJson.length() > 0) {
                        for (int i  = 0; i <aiDetRoiJson.length(); i++){
                            objects.add(aiDetRoiJson.getLong(i));
                        }
                    }
                    Log.e("jsmith", "objects length " + objects.size());
                    mParam.setmAiDetRoi(objects);
                }


            } catch (Exception e) {
                Log.e("LinkBell", "Parse PIR info result fail:" + e.getMessage());
                // Overrides the device's code, so a parse failure reaches onCommandFail(-1) even
                // when the device answered 0.
                errorCode = -1;
            }
        }
        Message msg = new Message();
        msg.what = errorCode;
        msg.obj = mParam;
        mCommandHandler.sendMessage(msg);
    }

    @Override
    public void onCommandSendFail(ECCommandTask task, int handle, int errorCode) {
        Message msg = new Message();
        msg.what = -2;
        mCommandHandler.sendMessage(msg);

    }
    private int mHandle;


    private ECPIRInfoParam mParam;

    private CommandHandler mCommandHandler;

    protected void onCommandSuccess(ECGetPIRInfoCommand command, ECPIRInfoParam param) {

    }

    protected void onCommandFail(int errorType) {

    }

    public ECGetPIRInfoCommand(int handle, ECPIRInfoParam param) {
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
            json.put("cmdId", 517);
        } catch (JSONException e) {
            Log.e("LinkBell" , "Create json fail:" + e.getMessage());
        }

        return json.toString();
    }

    private static class CommandHandler extends Handler {

        private ECGetPIRInfoCommand mContext;

        public CommandHandler(ECGetPIRInfoCommand context) {
            mContext = context;
        }
        @Override
        public void handleMessage(Message msg) {
            int errorCode = msg.what;
            if(errorCode == 0) {
                mContext.onCommandSuccess(mContext, (ECPIRInfoParam)msg.obj);
            }
            else {
                mContext.onCommandFail(errorCode);
            }
            // Cancels the queued timeout after any real outcome, so a reply at 2 s stops the
            // onCommandFail(10) scheduled for 15 s.
            if (errorCode != 10) {
                removeMessages(10);
            }
        }

    }
}
