package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 视频画面的基础视图：记录所显示的设备ID与通道，并跟踪两指缩放手势
 */
public class BaseMonitor extends GLSurfaceView {

	public enum MODE {
		NONE, DRAG, ZOOM
	}

	/**
	 * 当前显示的设备ID
	 */
	public String DID;
	/**
	 * 当前显示的通道，-1 表示未绑定
	 */
	public int mchannel = -1;
	/**
	 * 当前触摸模式
	 */
	public MODE mode = MODE.NONE;

	public BaseMonitor(Context context) {
		super(context);
	}

	public BaseMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getDID() {
		return DID;
	}

	public void setDID(String DID) {
		this.DID = DID;
	}

	public int getMchannel() {
		return mchannel;
	}

	public void setMchannel(int mchannel) {
		this.mchannel = mchannel;
	}

	/**
	 * 两指按下进入缩放模式，抬起回到空闲；缩放模式下返回 true 表示已处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mode = MODE.DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() >= 2) {
					mode = MODE.ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (event.getPointerCount() <= 2) {
					mode = MODE.DRAG;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = MODE.NONE;
				break;
			default:
				break;
		}
		return mode == MODE.ZOOM;
	}
}
