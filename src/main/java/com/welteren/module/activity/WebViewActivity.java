/*
 * Hosts an HTML5WebView and supports two launch forms. One is a "data" Bundle carrying url,
 * productId, videoPath, columnsType and subColumnType. The other is plain extras carrying url and
 * title, in which case subColumnType is -1. The view either restores saved state or loads the url,
 * and its layout becomes the content. The back key and the return image close a custom view first
 * and otherwise finish the activity. Lifecycle calls are forwarded to the web view.
 */
package com.welteren.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.module.R;
import com.welteren.module.customview.HTML5WebView;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebViewActivity extends Activity
{

	List<NameValuePair> parameters;
	private boolean areButtonsShowing;
	private SharedPreferences sp;
	private ViewGroup composerButtonsWrapper;
	private View composerButtonsShowHideButton;
	private View composerButtonsShowHideButtonIcon;
	private Handler handler_js;
	WebSettings webSettings;
	private TextView tv_page_title;
	private String url, productId, typeId;
	private Animation rotateStoryAddButtonIn;
	private Animation rotateStoryAddButtonOut;
	private RelativeLayout rl_collection;

	private String videoPath;

	
	
	private int columnsType;
	HTML5WebView mWebView;
	private int subColumnType;

	// 自定义标题
	private String strTitle;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Stays 0 only if the Bundle path runs; otherwise it is replaced below.
		subColumnType = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		Bundle bundle = getIntent().getBundleExtra("data");
		if (bundle != null)
		{

			url = bundle.getString("url");
			// getInt returns 0 for a missing key, so productId becomes "0" in that case.
			productId = bundle.getInt("productId") + "";
			videoPath = bundle.getString("videoPath");
			columnsType = bundle.getInt("columnsType");
			subColumnType = bundle.getInt("subColumnType");
		}
		else
		{
			// -1 tells HTML5WebView that the plain-extras form was used; this path also requires
			// extras with a url.
			subColumnType = -1;
			url = getIntent().getExtras().getString("url");
			strTitle = getIntent().getExtras().getString("title");
		}

		// The callback lets HTML5WebView hand over its return image so this activity can attach
		// the close behaviour.
		mWebView = new HTML5WebView(this, videoPath, columnsType, new HTML5WebView.IreturnClick() {

			@Override
			public void setReturnClick(View mReturnImage) {
				mReturnImage.setOnClickListener(new mOnclickListener());
			}
		}, subColumnType,strTitle);

		webSettings = mWebView.getSettings();

		// Saved state takes precedence, and in that case the url is not loaded again.
		if (savedInstanceState != null)
		{
			mWebView.restoreState(savedInstanceState);
		}
		else
		{
			if (url != null)
			{
				// A null or empty url leaves the view blank.
				if (!"".equals(url))
				{
					mWebView.loadUrl(url);
				}
			}
		}

		// The content is the view's wrapping layout, not mWebView directly.
		setContentView(mWebView.getLayout());
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		mWebView.stopLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first leaves a custom view, such as full-screen video, before it closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.inCustomView())
		{
			mWebView.hideCustomView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	class mOnclickListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// When isFullOrHalf returns 1 the custom view is hidden; for any other value the
			// activity finishes.
			if (mWebView.isFullOrHalf() == 1)
			{
				mWebView.hideCustomView();
			}
			else
			{
				WebViewActivity.this.finish();
			}
		}
	}

	public void initView()
	{
	}

	protected void onPause()
	{
		super.onPause();
		try
		{
			// Everything in this block shares one catch, so if the reflective call throws, the
			// direct calls after it are skipped and only the stack trace is printed.
			mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
			mWebView.onPause();
			mWebView.stopLoading();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void onResume()
	{
		super.onResume();
		try
		{
			mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
			mWebView.onResume();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// clearCache(true) also removes disk-cached files, and the history is cleared as well.
		mWebView.clearCache(true);
		mWebView.clearHistory();
	}


	public void doClick(View v)
	{
		int id = v.getId();
		if (id == R.id.fl_reture)
		{
			Intent intent = new Intent();
			// Returns result code 200 with an empty Intent to the caller.
			this.setResult(200, intent);
			this.finish();
		}
	}

}
