/*
 * Sends a request to start playing back a recorded event and reports the outcome through two
 * overridable hooks. getMessage builds the request from the event time and id. When the reply
 * arrives, onCommandResult copies any playback details into the same param object passed to the
 * constructor and posts the result code to a Handler, which calls onCommandSuccess for code 0 and
 * onCommandFail otherwise. No timeout message is scheduled here, so only a reply or a send failure
 * produces a callback.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECStartPlayEventRecordParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start play event record.<br/>
 * If handled correctly, the onCommandSuccess() will be called, 
 * otherwise the onCommandFail() will be called.
 *
 */
public class ECStartPlayEventRecordCommand 
	implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {
	private int mHandle;
	private ECStartPlayEventRecordParam mParam;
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
	public ECStartPlayEventRecordCommand(int handle, 
			ECStartPlayEventRecordParam param) {		
		mHandle = handle;
		mParam = param;
		
		// The Handler binds to the Looper of the constructing thread, so both hooks run on that
		// thread; constructing on a thread without a Looper throws.
		mCommandHandler = new CommandHandler(this);
	}
	
	
	/**
	 * Implement function of ECCommander.ECCommand
	 */
	@Override
	public String getMessage() {
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("cmdId", 770);
			dataObj.put("eventTimeUTC", mParam.getEventTime());
			dataObj.put("recordId", mParam.getEventId());
			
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
		// A reply for another session is dropped and produces no callback.
		if (mHandle != handle) {
			Log.e("LinkBell", "Session handle not match");
			return;
		}
		
		// A null reply skips parsing and passes returnValue through unchanged. Every key is
		// optional; a value that is not an int makes getInt throw, the code becomes -1, and fields
		// set before it stay set on mParam.
		if (msg != null) {	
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
				// startPbRet is only stored on mParam; success is still decided by returnValue
				// alone, so code 0 reaches onCommandSuccess whatever startPbRet holds.
				if (retObj.has("startPbRet")) {
					mParam.setResult(retObj.getInt("startPbRet"));
				}
				if (retObj.has("supportSessioNo")) {
					// Only 1 counts as supported; 0, 2 or any other int stores false.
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
		// Code -2 marks a send failure; msg.obj stays null, and onCommandFail takes only the code.
		Message message = new Message();
		message.what = -2;
		mCommandHandler.sendMessage(message);
	}
	
	
	protected void onCommandSuccess(ECStartPlayEventRecordCommand command,
			ECStartPlayEventRecordParam param) {
		
	}
	
	
	protected void onCommandFail(int errorCode) {
		
	}
	
	
	/**
	 * Handler of ECStartPlayEventRecordCommand, dispatches the result to
	 * onCommandSuccess() or onCommandFail().
	 *
	 */
	private static class CommandHandler extends Handler {
		private ECStartPlayEventRecordCommand mContext;
		
		public CommandHandler(ECStartPlayEventRecordCommand context) {
			mContext = context;
		}
		
		@Override
		public void handleMessage (Message msg) {
			int errorCode = msg.what;
			
			if (errorCode == 0) {		
				mContext.onCommandSuccess(mContext,	(ECStartPlayEventRecordParam) msg.obj);
			} else {
				mContext.onCommandFail(errorCode);
			}
		}
	}

}
