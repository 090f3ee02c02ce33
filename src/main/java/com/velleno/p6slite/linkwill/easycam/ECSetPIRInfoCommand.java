package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECPIRInfoParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command setting the PIR detection info.
 * convert ECPIRInfoParam parameter to json. 
 * get result from P6s and analysis it. If handled correctly, the onCommandSuccess() will be called, 
 * otherwise the onCommandFail() will be called.
 *
 */
public class ECSetPIRInfoCommand 
	implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {
	/**
	 * Subclasses receive results by overriding onCommandSuccess() and onCommandFail(), which are
	 * empty here.
	 */
	private int mHandle;
	private ECPIRInfoParam mParam;
	private CommandHandler mCommandHandler;
	
	/**
	 * Construction method.
	 * @param handle The session handle of P6s device
	 * @param param the command parameter
	 */
	public ECSetPIRInfoCommand(int handle, ECPIRInfoParam param) {		
		mHandle = handle;
		mParam = param;
		
		// The Handler binds to the constructing thread's Looper, so the command must be built on a
		// Looper thread, and both hooks run there. After 15 s the pending what=10 message reports
		// failure code 10 unless an earlier result cancels it.
		mCommandHandler = new CommandHandler(this);
		//Start timeout timer
		mCommandHandler.sendEmptyMessageDelayed(10, 15000);
	}
	
	/**
	 * Implement function of ECCommander.ECCommand
	 */
	@Override
	public int getHandle() {
		return mHandle;
	}

	
	/**
	 * Implement function of ECCommander.ECCommand
	 */
	@Override
	public String getMessage() {
		JSONObject dataObj = new JSONObject();
		try{
			dataObj.put("cmdId", 518);
			// The flag goes out as 1 or 0, not as a JSON boolean.
			dataObj.put("enable", mParam.isEnable()?1:0);
			dataObj.put("sensitivity", mParam.getSensitivity());
			dataObj.put("weekBitmap", mParam.getWeekBitmap());
			// -1 marks an optional value as unset, and the key is then left out of the JSON. The
			// same rule applies to loiteringTime, recordDuration, aiDetType and aiDetSensitivity.
			if(mParam.getArea() !=  -1){
				dataObj.put("area", mParam.getArea());
			}
			if(mParam.getLoiteringDetTime() !=  -1){
				dataObj.put("loiteringTime", mParam.getLoiteringDetTime());
			}

			dataObj.put("detectTimeSun", mParam.getDetectTimeSun());
			dataObj.put("detectTimeMon", mParam.getDetectTimeMon());
			dataObj.put("detectTimeTue", mParam.getDetectTimeTue());
			dataObj.put("detectTimeWed", mParam.getDetectTimeWed());
			dataObj.put("detectTimeThu", mParam.getDetectTimeThu());
			dataObj.put("detectTimeFri", mParam.getDetectTimeFri());
			dataObj.put("detectTimeSat", mParam.getDetectTimeSat());
			if(mParam.getRecordDuration() !=  -1){
				dataObj.put("recordDuration", mParam.getRecordDuration());
			}

			if(mParam.getmAiDetType() != -1){
				dataObj.put("aiDetType", mParam.getmAiDetType());
			}
			if(mParam.getmAiDetSensitivity() != -1){
				dataObj.put("aiDetSensitivity", mParam.getmAiDetSensitivity());
			}
			// A null region list leaves out the key entirely, while an empty list sends an empty
			// array.
			if(mParam.getmAiDetRoi() != null){
				JSONArray jsonArray = new JSONArray();
				for (Long s : mParam.getmAiDetRoi())
					jsonArray.put(s);
				Log.e("jdoe", "mParam.getmAiDetRoi"+jsonArray.length() + "--"+ jsonArray.toString());
				dataObj.put("aiDetRoi", jsonArray);
			}

		} catch (JSONException e) {
			
			Log.e("LinkBell", "Create json fail:" + e.getMessage());
		}
		
		// If a put throws, the keys added before it are still sent.
		return dataObj.toString();
	}

	
	/**
	 * Implement function of ECCommandTask.ECCommandResponse
	 */
	@Override
	public void onCommandResult(ECCommandTask commandTask, 
			int handle, int returnValue, String msg) {
		
		//Check session handle
		if (mHandle != handle) {
			// A reply for another session is dropped without a callback, so the timeout later
			// reports code 10.
			Log.e("LinkBell", "Session handle not match");
			return;
		}

		Log.e("jdoe", "set pir info result" + msg);
		Message message = new Message();
		// The device's return code is passed through unchanged, and only 0 counts as success.
		message.what = returnValue;
		message.obj = mParam;
		mCommandHandler.sendMessage(message);		
	}

	
	/**
	 * Implement function of ECCommandTask.ECCommandResponse
	 */
	@Override
	public void onCommandSendFail(ECCommandTask commandTask, 
			int handle, int returnValue) {
		Message message = new Message();
		// -2 marks a send failure. No param is attached because only the success path reads
		// msg.obj.
		message.what = -2;
		mCommandHandler.sendMessage(message);
	}
	
	
	protected void onCommandSuccess(ECSetPIRInfoCommand command, 
			ECPIRInfoParam param) {
		
	}
	
	
	protected void onCommandFail(int errorCode) {
	
	}
	
	
	/**
	 * Handler of ECSetPIRInfoCommand, handles the result and the timeout. 
	 * If handled correctly, the onCommandSuccess() will be called, 
	 * otherwise the onCommandFail() will be called.
	 *
	 */
	private static class CommandHandler extends Handler {
		private ECSetPIRInfoCommand mContext;
		
		public CommandHandler(ECSetPIRInfoCommand context) {
			mContext = context;
		}

		
		@Override
		public void handleMessage(Message msg) {	
			int errorCode = msg.what;

			// Each message calls exactly one of the two hooks.
			if (errorCode == 0) {	
				mContext.onCommandSuccess(mContext, (ECPIRInfoParam) msg.obj);
			} else {
				mContext.onCommandFail(errorCode);
			}			
			// Code 10 is the timeout message itself, so only other codes cancel the pending timer.
			if (errorCode != 10){
				removeMessages(10);
			}			
		}
	}
	
}
