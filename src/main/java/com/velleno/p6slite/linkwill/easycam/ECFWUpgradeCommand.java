/*
 * Asks the device to upgrade its firmware from a download URL and reports the outcome back on the
 * Looper thread that built the command. getMessage builds the JSON request. The ECCommandTask
 * callbacks turn a reply or a send failure into a Message whose what field holds the error code.
 * CommandHandler maps that code to onCommandSuccess for 0 or onCommandFail for any other value.
 * Unlike the sibling commands, no timeout message is scheduled, so only a reply or a send failure
 * ever reaches the hooks.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velleno.p6slite.linkwill.model.ECFWUpgradeParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ECFWUpgradeCommand implements ECCommander.ECCommand,
		ECCommandTask.ECCommandResponse {

	private int mHandle = -1;

	private ECFWUpgradeParam mParam;
	
	private CommandHandler mCommandHandler;

	protected void onCommandSuccess(ECFWUpgradeCommand command, ECFWUpgradeParam param) {
		
	}
	
	protected void onCommandFail(int errorType) {
		
	}
	
	/**
	 * Creating the Handler here binds it to the calling thread's Looper, so the constructor must
	 * run on a thread that has one, and both hooks later run on that thread.
	 */
	public ECFWUpgradeCommand(int handle, ECFWUpgradeParam param) {
		mHandle = handle;
		mParam = param;
		mCommandHandler = new CommandHandler(this);
	}

	@Override
	public int getHandle() {
		return mHandle;
	}

	@Override
	public String getMessage() {
		JSONObject json = new JSONObject();
		try {
			json.put("cmdId", 1024);
			json.put("url", mParam.getFWDownloadUrl());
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
		mCommandHandler.sendMessage(msg);
	
	}

	@Override
	public void onCommandSendFail(ECCommandTask task, int handle, int errorCode) {
		Message msg = new Message();
		msg.what = -2;
		mCommandHandler.sendMessage(msg);
	}
	
	private static class CommandHandler extends Handler {
		
		private ECFWUpgradeCommand mContext;
		
		public CommandHandler(ECFWUpgradeCommand context) {
			mContext = context;
		}
		@Override
		public void handleMessage(Message msg) {
			int errorCode = msg.what;
			if (errorCode == 0) {
				mContext.onCommandSuccess(mContext, (ECFWUpgradeParam)msg.obj);
			} else {
				mContext.onCommandFail(errorCode);
			}
		}
		
	}

}
