/*
 * Sends a video mirror request for the session identified by a handle and reports the result
 * through overridable hooks on the Looper of the thread that built it. Only the command id goes
 * into the request; mParam is never read and is only handed back on success. Device replies and
 * send failures become Messages carrying an error code. A code-10 message queued at construction
 * serves as a 15-second timeout.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECVideoMirrorFlipParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECMirrorVideoCommand implements ECCommander.ECCommand,
		ECCommandTask.ECCommandResponse {

	private int mHandle = -1;

	private ECVideoMirrorFlipParam mParam;
	
	private CommandHandler mCommandHandler;

	protected void onCommandSuccess(ECMirrorVideoCommand command, ECVideoMirrorFlipParam param) {
		
	}
	
	protected void onCommandFail(int errorType) {
		
	}
	
	public ECMirrorVideoCommand(int handle, ECVideoMirrorFlipParam param) {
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
			json.put("cmdId", 515);
		} catch (JSONException e) {
			Log.e("LinkBell", "Create json fail:" + e.getMessage());
		}
		return json.toString();
	}

	@Override
	public void onCommandResult(ECCommandTask task, int handle, int errorCode,
			String result) {
		if (handle != mHandle) {
			Log.e("LinkBell", "Session handle not match");
			return;
		}
		Message msg = new Message();
		msg.what = errorCode;
		msg.obj = mParam;
		// The reply's result string is ignored; only the device's errorCode decides which hook
		// runs.
		mCommandHandler.sendMessage(msg);
	
	}

	@Override
	public void onCommandSendFail(ECCommandTask task, int handle, int errorCode) {
		Message msg = new Message();
		msg.what = -2;
		mCommandHandler.sendMessage(msg);
	}
	
	private static class CommandHandler extends Handler {
		
		private ECMirrorVideoCommand mContext;
		
		public CommandHandler(ECMirrorVideoCommand context) {
			mContext = context;
		}
		@Override
		public void handleMessage(Message msg) {
			int errorCode = msg.what;
			if (errorCode == 0) {
				mContext.onCommandSuccess(mContext, (ECVideoMirrorFlipParam)msg.obj);
			} else {
				mContext.onCommandFail(errorCode);
			}
			// A real outcome removes the still-pending code-10 message, so a reply at 5 s prevents
			// onCommandFail(10) at 15 s.
			if (errorCode != 10) {
				removeMessages(10);
			}
		}
		
	}

}
