package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECStopPlayRecordParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stop playing the recording file
 */
public class ECStopPlayRecordCommand 
	implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse  {
	private int mHandle;
	private ECStopPlayRecordParam mParam;
	private CommandHandler mCommandHandler;


	/**
	 * Construction method.
	 * @param handle The session handle of P6s device
	 * @param param the command parameter
	 */
	public ECStopPlayRecordCommand(int handle, ECStopPlayRecordParam param) {		
		mHandle = handle;
		mParam = param;
		
		// The Handler binds to the constructing thread's Looper. A 15 s what=10 timer reports code
		// 10 if no result arrives.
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
		try {
			// The stop request carries only its command id.
			dataObj.put("cmdId", 772);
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
		
		
		// The reply content is ignored. A body that is not a JSON object turns the result into -1,
		// and a null body keeps returnValue.
		if (msg != null) {
			try {
				// Only checks that the reply is valid JSON
				new JSONObject(msg);
				
			} catch (Exception e) {
				Log.e("LinkBell", "Parse result fail:" + e.getMessage());
				returnValue = -1;
			}
		}

		//handled, inform user the retrieve completed 
		Message message = new Message();
		message.what = returnValue;
		// mParam is handed back to the success hook unchanged.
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
		// -2 marks a send failure, and no param is attached.
		message.what = -2;
		mCommandHandler.sendMessage(message);

	}
	
	
	protected void onCommandSuccess(ECStopPlayRecordCommand command,
			ECStopPlayRecordParam param) {
		
	}
	
	
	protected void onCommandFail(int errorCode) {
		
	}
	
	
	/**
	 * Handler of ECStopPlayRecordCommand, dispatches the result to
	 * onCommandSuccess() or onCommandFail().
	 *
	 */
	private static class CommandHandler extends Handler {
		
		private ECStopPlayRecordCommand mContext;
		
		
		public CommandHandler(ECStopPlayRecordCommand context) {
			mContext = context;
		}
		
		
		@Override
		public void handleMessage(Message msg) {	
			int errorCode = msg.what;
			
			// Success cancels the timer. A failure cancels it unless it is the timeout code 10.
			if (errorCode == 0) {		
				mContext.onCommandSuccess(mContext, 
						(ECStopPlayRecordParam) msg.obj);	
				removeMessages(10);
			} else {
				mContext.onCommandFail(errorCode);
				if (errorCode != 10){
					removeMessages(10);
				}
			}
		}
	}

}
