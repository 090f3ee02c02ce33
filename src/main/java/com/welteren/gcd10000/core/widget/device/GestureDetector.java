/*
 * Adds two-finger zoom handling on top of the system gesture detector. Once a second pointer
 * appears, every event until the gesture ends goes to the zoom listener, and the system detector
 * sees none of them.
 */
package com.welteren.gcd10000.core.widget.device;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 画面手势：单指手势同系统 GestureDetector，两指触摸交给 OnZoomInListener 处理缩放
 */
public class GestureDetector extends android.view.GestureDetector {

	public interface OnZoomInListener {
		void onZoom(MotionEvent event);
	}

	/**
	 * 与系统 SimpleOnGestureListener 相同，所有方法默认不处理
	 */
	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
	}

	private OnZoomInListener zoomInListener;
	private boolean zooming;

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		super(context, listener);
	}

	public void setOnZoomInListener(OnZoomInListener listener) {
		this.zoomInListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// zooming stays true after the second finger lifts, so the remaining one-finger moves of
		// that gesture also go to the zoom listener.
		if (ev.getPointerCount() > 1) {
			zooming = true;
		}
		if (zooming && zoomInListener != null) {
			zoomInListener.onZoom(ev);
			// The zoom listener still receives the up or cancel event before the flag is reset for
			// the next gesture.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				zooming = false;
			}
			return true;
		}
		// Resets the flag when a gesture with several fingers ended without a zoom listener, so
		// the next gesture starts in normal mode.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			zooming = false;
		}
		return super.onTouchEvent(ev);
	}
}
