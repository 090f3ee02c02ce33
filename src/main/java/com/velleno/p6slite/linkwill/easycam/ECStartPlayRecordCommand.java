/*
 * Asks the device to start playing the recorded file named in the param and reports the outcome
 * through overridable hooks. getMessage sends the file name with command id 771. onCommandResult
 * parses playback details from the reply into the caller's param object and posts the result code
 * to a Handler. That Handler also receives a timeout message with code 10, posted 25 seconds after
 * construction. It calls onCommandSuccess for code 0 and onCommandFail for any other code, and
 * cancels the pending timeout whenever the code is not 10.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECStartPlayRecordParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start play the recording file
 */
public class ECStartPlayRecordCommand 
	implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {
	private int mHandle;
	private ECStartPlayRecordParam mParam;
	private CommandHandler mCommandHandler;
	
	/**
	 * Implement function of ECCommander.ECCommand
	 */
	@Override
	public int getHandle() {
		
		return mHandle;
	}

	
	/**
	 * Construction method. 
	 * @param handle The session handle of P6s device
	 * @param param the command parameter
	 */
	public ECStartPlayRecordCommand(int handle, ECStartPlayRecordParam param) {		
		mHandle = handle;
		mParam = param;
		
		mCommandHandler = new CommandHandler(this);
		//Start timeout timer
		mCommandHandler.sendEmptyMessageDelayed(10, 25000);
	}
	
	
	/**
	 * Implement function of ECCommander.ECCommand
	 */
	@Override
	public String getMessage() {
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("cmdId", 771);
			
			dataObj.put("pbFileName", mParam.getFileName());
		} catch (JSONException e) {
			Log.e("LinkBell", "Create json fail:" + e.getMessage());
			
		}
		
		return dataObj.toString();
	}

	
	/**
	 * Implement function of ECCommandTask.ECCommandResponse
	 */
	@Override
	public void onCommandResult(ECCommandTask commandTask, 
			int handle, int returnValue, String msg) {		
		if (mHandle != handle) {
			Log.e("LinkBell", "Session handle not match");
			return;
		}
		
		// Absent keys are skipped. A non-int value or unparsable text turns the code into -1, and
		// fields already written stay on mParam.
		if (msg != null) {
			Log.e("jdoe", "start play record success " + msg);
			try {
				JSONObject retObj = new JSONObject(msg);	
				
				if (retObj.has("videoWidth")) {
					mParam.setVideoWidth(retObj.getInt("videoWidth"));
				}
				if (retObj.has("videoHeight")) {
					mParam.setVideoHeight(retObj.getInt("videoHeight"));
				}
				if (retObj.has("totalFrame")) {
					mParam.setTotalFrame(retObj.getInt("totalFrame"));
				}
				if (retObj.has("totalTime")) {
					mParam.setTotalTime(retObj.getInt("totalTime"));
				}
				if (retObj.has("startPbRet")) {
					mParam.setResult(retObj.getInt("startPbRet"));
				}
				if (retObj.has("supportSessioNo")) {
					mParam.setSupportSessionNo((retObj.getInt("supportSessioNo") == 1));
				}
				
			} catch (Exception e) {
				Log.e("LinkBell", "Parse result fail:" + e.getMessage());
				returnValue = -1;
			}
		}
		
		Message message = new Message();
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
		// A send failure is reported as -2, which also cancels the timeout in the handler.
		Message message = new Message();
		message.what = -2;
		mCommandHandler.sendMessage(message);
	}
	
	
	protected void onCommandSuccess(ECStartPlayRecordCommand command, 
			ECStartPlayRecordParam param) {
		
	}
	
	
	protected void onCommandFail(int errorCode) {
		
	}
	
	private static class CommandHandler extends Handler {
		private ECStartPlayRecordCommand mContext;
		
		public CommandHandler(ECStartPlayRecordCommand context) {
			mContext = context;
		}

		@Override
		public void handleMessage(Message msg) {	
			int errorCode = msg.what;

			if (errorCode == 0) {		
				mContext.onCommandSuccess(mContext, 
						(ECStartPlayRecordParam) msg.obj);	
				// Removing code 10 stops a later timeout from calling onCommandFail after success
				// has already been reported.
				removeMessages(10);
			} else {
				mContext.onCommandFail(errorCode);
				// Code 10 is the timeout's own code, so in that case the pending timeout is left
				// alone.
				if (errorCode != 10){
					removeMessages(10);
				}
			}
		}
	}

}
