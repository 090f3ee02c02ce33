package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECSetPtzParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command setting the PTZ direction.
 * convert ECSetPtzParam parameter to json. 
 * get result from P6s and analysis it. If handled correctly, the onCommandSuccess() will be called, 
 * otherwise the onCommandFail() will be called.
 *
 */
public class ECSetPtzCommand
	implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {
	private int mHandle;
	private ECSetPtzParam mParam;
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
	public ECSetPtzCommand(int handle, ECSetPtzParam param) {		
		mHandle = handle;
		mParam = param;
		
		// The Handler uses the constructing thread's Looper, which must exist. After 15 s the
		// what=10 message reports failure code 10 unless a result cancels it first.
		mCommandHandler = new CommandHandler(this);
		//Start timeout timer
		mCommandHandler.sendEmptyMessageDelayed(10, 15000);
	}
	
	
	/**
	 * Implement function of ECCommander.ECCommand
	 */
	@Override
	public String getMessage() {
		JSONObject dataObj = new JSONObject();
		try{
			dataObj.put("cmdId", 624);
			// Only the direction is sent. If the put throws, the message holds just the cmdId.
			dataObj.put("PtzDirection", mParam.getPtzDirection());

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
		
		//Check session handle
		if (mHandle != handle) {
			// A reply for another session is dropped, so the timeout later reports code 10.
			Log.e("LinkBell", "Session handle not match");
			return;
		}

		Log.e("jdoe", "set pir info result" + msg);
		Message message = new Message();
		// The reply body is not parsed, and success depends only on this return code being 0.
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
		// -2 marks a send failure and carries no param, which only the success path would read.
		message.what = -2;
		mCommandHandler.sendMessage(message);
	}
	
	
	protected void onCommandSuccess(ECSetPtzCommand command, ECSetPtzParam param) {
	
	}
	
	
	protected void onCommandFail(int errorCode) {
	
	}
	
	
	/**
	 * Handler of ECSetPtzCommand, handles the result and the timeout. 
	 * If handled correctly, the onCommandSuccess() will be called, 
	 * otherwise the onCommandFail() will be called.
	 *
	 */
	private static class CommandHandler extends Handler {
		private ECSetPtzCommand mContext;
		
		public CommandHandler(ECSetPtzCommand context) {
			mContext = context;
		}

		
		@Override
		public void handleMessage(Message msg) {	
			int errorCode = msg.what;

			// Exactly one hook runs per message.
			if (errorCode == 0) {
				mContext.onCommandSuccess(mContext, (ECSetPtzParam) msg.obj);
			} else {
				mContext.onCommandFail(errorCode);
			}			
			// Only a non-timeout code cancels the pending what=10 timer.
			if (errorCode != 10){
				removeMessages(10);
			}			
		}
	}
}
