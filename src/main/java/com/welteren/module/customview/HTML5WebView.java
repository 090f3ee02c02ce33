/*
 * Wraps a WebView in a ready-made screen: a root FrameLayout holds a 48 dp title bar above a
 * content frame that contains this WebView, plus a full-screen overlay frame that starts GONE.
 * Callers show getLayout(), not the WebView itself, because the WebView already has a parent. When
 * a page asks for a full-screen view, ChromeClient swaps the content frame for the overlay, and
 * hideCustomView() swaps them back. mCustomView and mCustomViewCallback hold that shared state,
 * and inCustomView() and isFullOrHalf() read it.
 */
package com.welteren.module.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支持HTML5全屏视频的网页视图：getLayout() 为整屏布局（标题栏 + 网页 + 全屏视频容器）
 */
public class HTML5WebView extends WebView {

	/**
	 * 标题栏返回按钮由页面自己设置点击事件
	 */
	public interface IreturnClick {
		/**
		 * Receives the title bar's return icon once, during construction, so the host can attach
		 * its own click handling.
		 */
		void setReturnClick(View mReturnImage);
	}

	private final Context mContext;
	private final FrameLayout mLayout;
	private final FrameLayout mCustomViewContainer;
	private final FrameLayout mContentView;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private final String videoPath;
	private final int columnsType;
	private final int subColumnType;

	/**
	 * returnClick may be null, in which case the return icon gets no handler; a null or empty
	 * title shows as blank text.
	 */
	public HTML5WebView(Context context, String videoPath, int columnsType, IreturnClick returnClick, int subColumnType,
						String title) {
		super(context);
		this.mContext = context;
		this.videoPath = videoPath;
		this.columnsType = columnsType;
		this.subColumnType = subColumnType;

		mLayout = new FrameLayout(context);
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		ImageView returnImage = new ImageView(context);
		returnImage.setImageResource(android.R.drawable.ic_menu_revert);
		titleBar.addView(returnImage, new LinearLayout.LayoutParams(dp(48), dp(48)));
		TextView titleView = new TextView(context);
		titleView.setText(TextUtils.isEmpty(title) ? "" : title);
		titleView.setTextColor(Color.BLACK);
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		main.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		mContentView = new FrameLayout(context);
		// Height 0 with weight 1 lets the content frame take all the height left under the 48 dp
		// bar.
		main.addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		mCustomViewContainer = new FrameLayout(context);
		mCustomViewContainer.setVisibility(View.GONE);

		mLayout.addView(main, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after main, so the overlay draws over both the title bar and the page when it is
		// made VISIBLE.
		mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mContentView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (returnClick != null) {
			returnClick.setReturnClick(returnImage);
		}

		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		// A wide viewport with overview mode lays pages out at their own width and zooms out to
		// fit the screen.
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setBuiltInZoomControls(false);
		// With a WebViewClient set, links load inside this view rather than being handed to
		// another app.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new ChromeClient());
	}

	private int dp(int v) {
		// Rounds to the nearest pixel: 48 dp at density 2.0 gives 96.5, truncated to 96.
		return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public FrameLayout getLayout() {
		return mLayout;
	}

	public boolean inCustomView() {
		return mCustomView != null;
	}

	/**
	 * 1 表示正在全屏播放视频，0 表示普通网页
	 */
	public int isFullOrHalf() {
		return mCustomView != null ? 1 : 0;
	}

	/**
	 * Returns at once when no full-screen view is shown, so a second call does nothing.
	 */
	public void hideCustomView() {
		if (mCustomView == null) {
			return;
		}
		mCustomView.setVisibility(View.GONE);
		mCustomViewContainer.removeView(mCustomView);
		// Cleared before the callback runs, so any re-entry into this method stops at the first
		// check.
		mCustomView = null;
		mCustomViewContainer.setVisibility(View.GONE);
		if (mCustomViewCallback != null) {
			mCustomViewCallback.onCustomViewHidden();
			mCustomViewCallback = null;
		}
		mContentView.setVisibility(View.VISIBLE);
	}

	private class ChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one full-screen view is allowed: a second request is refused at once by
			// reporting it hidden.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mContentView.setVisibility(View.GONE);
			mCustomViewContainer.setVisibility(View.VISIBLE);
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			hideCustomView();
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The title is pushed only to an Activity host and only when it is non-empty, so an
			// empty title never blanks the host's title.
			if (mContext instanceof Activity && !TextUtils.isEmpty(title)) {
				((Activity) mContext).setTitle(title);
			}
		}
	}
}
