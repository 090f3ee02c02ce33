/*
 * Shows a title-less loading screen whose text comes from the "loadText" extra, with the second
 * text line hidden. A receiver registered in onCreate finishes the activity when a broadcast with
 * action "ACTION_CLOSE_LOADING" arrives, and onDestroy unregisters it.
 */
package com.welteren.module.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welteren.module.R;

public class LoadingActivity extends Activity
{
	private TextView tv_loding_content;
	private TextView tv_loading_second;
	private CloseActivityBroadCast broadCast;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loding);
		initView();
		broadCast = new CloseActivityBroadCast();
		// Any broadcast carrying this action closes the screen, whoever sends it.
		IntentFilter intentFilter = new IntentFilter("ACTION_CLOSE_LOADING");
		registerReceiver(broadCast, intentFilter);
	}

	public void initView()
	{
		tv_loding_content = (TextView) findViewById(R.id.tv_loading_content);
		tv_loading_second = (TextView) findViewById(R.id.tv_loading_second);
		tv_loading_second.setVisibility(View.GONE);
		// The launching Intent must carry extras, because getExtras is dereferenced directly.
		Bundle bundle = getIntent().getExtras();
		String text =bundle.getString("loadText");
		tv_loding_content.setText(text);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		this.unregisterReceiver(this.broadCast);
	}

	class CloseActivityBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			LoadingActivity.this.finish();
		}
	}
}
