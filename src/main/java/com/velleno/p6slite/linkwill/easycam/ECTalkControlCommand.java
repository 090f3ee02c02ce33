package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECTalkControlParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Mobile app call the command to open or close talk on P6s device.
 */
public class ECTalkControlCommand 
	implements ECCommander.ECCommand, ECCommandTask.ECCommandResponse {
	private int mHandle;
	/**
	 * This field is static, so every instance shares it. Constructing a new command replaces the
	 * param that all pending instances send, update and report.
	 */
	private static ECTalkControlParam mParam;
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
	public ECTalkControlCommand( int handle, ECTalkControlParam param) {
		mHandle = handle;
		mParam = param;
		
		// The timeout is 5 s. The Handler needs a Looper on the constructing thread, and the hooks
		// run there.
		mCommandHandler = new CommandHandler(this);
		
		//Start timeout timer
		mCommandHandler.sendEmptyMessageDelayed(10, 5000);
	}
	
	/**
	 * Implement function of ECCommander.ECCommand<br></br>
	 * JSON message structure:<br></br>
	 * { "cmdId":256 } ,which represent open talk.<br></br>
	 * { "cmdId":257 } ,which represent close talk.
	 * @return message string in JSON format need to be send to P6s
	 */
	@Override
	public String getMessage() {
		JSONObject dataObj = new JSONObject();
		try{
			if( mParam.getIsEnable() ) {
				dataObj.put("cmdId", 256);

			} else {
				dataObj.put("cmdId", 257);
			}
							
		} catch (JSONException e) {
			Log.e("LinkBell", "Create json fail:" + e.getMessage());
		}
		
		return dataObj.toString();
	}
	
	/**
	 * Implement function of ECCommandTask.ECCommandResponse
	 */
	@Override
	public final void onCommandResult(ECCommandTask commandTask,
			int handle, int errorCode, String messageJson) {	
		if (mHandle != handle) {
			Log.e("LinkBell", "Session handle not match, handle:" + handle + ", mHandle" + mHandle);
			return;
		}
		
		// openTalkResult is stored only when present. A parse error forces -1, even over a 0
		// return.
		if(null != messageJson){
			try {
				JSONObject json = new JSONObject(messageJson);
				if (json.has("openTalkResult")) {
					mParam.setOpenTalkResult(json.getInt("openTalkResult"));
				}				
				
			}catch(Exception e) {
				Log.e("LinkBell", "Parse Open talk result fail:" + e.getMessage());
				errorCode = -1;
			}
		}

		Message msg = new Message();
		msg.what = errorCode;
		msg.obj = mParam;
		mCommandHandler.sendMessage(msg);
	}

	
	/**
	 * Implement function of ECCommandTask.ECCommandResponse
	 */
	@Override
	public final void onCommandSendFail(ECCommandTask commandTask,
			int handle, int errorCode) {
		// Unlike the result path, this takes a pooled message and still attaches the param.
		Message msg = mCommandHandler.obtainMessage();
		msg.what = -2;
		msg.obj = mParam;
		mCommandHandler.sendMessage(msg);		
	}
	
	
	/**
	 * onCommandResult and onCommandSendFail are final, so subclasses change behaviour only through
	 * these hooks.
	 */
	protected void onCommandSuccess(ECTalkControlCommand command,
			ECTalkControlParam param) {	
	}
	
	
	protected void onCommandFail(int errorCode, ECTalkControlParam param){		
	}
	
	
	private static class CommandHandler extends Handler {
		private ECTalkControlCommand mContext;
		
		public CommandHandler(ECTalkControlCommand context) {
			mContext = context;
		}
		
		
		@Override
		public void handleMessage(Message msg) {
			int errorCode = msg.what;			
			
			if (errorCode == 0) {					
				mContext.onCommandSuccess(mContext,
						(ECTalkControlParam) msg.obj);
			} else {	
				// This reads the shared static param rather than msg.obj, so the hook also gets a
				// param on timeout, where no obj is attached.
				mContext.onCommandFail(errorCode, mParam);
			}
			// Only a non-timeout code cancels the pending what=10 timer.
			if (errorCode != 10){
				removeMessages(10);
			}	
		}
	}
}
