/*
 * Shows the video of one device ID and channel on a GL surface through a GLFrameRenderer, and lets
 * the user zoom and pan it by touch. Frames arrive either as YUV arrays through the IAVListener
 * callback or as bitmaps; both are filtered by DID and mchannel (or the alternate mFakerChannel),
 * and the renderer is re-initialized whenever display was reset or the size changed. Zoom is the
 * renderer's m_rate, kept between 0 and 60, and pan is m_transX/m_transY, moved in steps of 0.04;
 * isBorder allows panning only while trans * 80 is inside ±m_rate. onTouchEvent runs the pinch
 * handler onZoom first, then the base view or the gesture detector.
 */
package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.LogUtils2;
import com.welteren.gcd10000.core.widget.device.GestureDetector;

import java.nio.ByteBuffer;

public class Monitor extends BaseMonitor implements SurfaceHolder.Callback, IAVListener {
	protected static final String TAG = Monitor.class.getSimpleName();
	private final static int BORDER_UP = 1;
	private final static int BORDER_DOWN = 2;
	private final static int BORDER_LEFT = 3;
	private final static int BORDER_RIGHT = 4;

	public boolean support_zoom = true;

	public boolean support_zoom_temp = true;
	public boolean support_double_tap = true;

	/**
	 * True means the next frame must re-initialize the renderer and plane buffers; set again by
	 * the clear methods.
	 */
	private boolean bIsDisplayFinished = true;

	public boolean isPTZCap = false;// 是否支持云台
	private float mPreviousDistance = 0;

	private boolean isDistan = false;

	public int m_width;
	public int m_height;

	private byte[] yPlane;
	private byte[] uPlane;
	private byte[] vPlane;

	private int planeSize;
	private int uvPlaneSize = 0;
	private int yuPlaneSize = 0;
	private int yuvSize;
	public byte[] m_yuvDatas;

	private long lastDoubleTime = 0;

	public int codeRate = 0;
	public int NotDataTime = 0;

	private boolean mTouchAble = true; // 默认可以接收控制
	/**
	 * A second channel number whose frames are accepted as well as mchannel; -1 matches no real
	 * channel.
	 */
	private int mFakerChannel = -1;
	public GLFrameRenderer glRenderer;
	protected GestureDetector mGestureDetector;

	/**
	 * Sets up an OpenGL ES 2 renderer that redraws only on request rather than continuously.
	 */
	public Monitor(Context context) {
		super(context);
		setEGLContextClientVersion(2);

		glRenderer = new GLFrameRenderer(this);
		setRenderer(glRenderer);

		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		mGestureDetector = new GestureDetector(context, gestureListener);
	}

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);

		glRenderer = new GLFrameRenderer(this);
		setRenderer(glRenderer);

		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		mGestureDetector = new GestureDetector(context, gestureListener);
	}

	public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		public boolean onDoubleTap(MotionEvent e) {

			if (!support_double_tap) {
				return super.onDoubleTap(e);
			}

			long currentTime = System.currentTimeMillis();

			// Taps within one second of the last handled double tap are swallowed so that a
			// running zoom animation is not restarted.
			if (currentTime - lastDoubleTime < 1000) {
				return true;
			}
			lastDoubleTime = currentTime;
			float initRate = glRenderer.m_rate;
			float fixRate = 60.0f;

			// Below full zoom, zooms in by up to 25 steps, capped at 60: from 10 the target is 35
			// (25 steps), from 40 it is 60 (20 steps). Each step sleeps 20 ms on the calling
			// thread, so 25 steps take about 0.5 s.
			if (initRate != fixRate) {
				if (initRate + 25 >= fixRate) {
					fixRate = 60;
				} else {
					fixRate = initRate + 25;
				}
				while (initRate < fixRate) {
					glRenderer.m_rate = glRenderer.m_rate + 1;
					try {
						Thread.sleep(20);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					initRate++;
				}
			} else {
				// At full zoom, steps back to 0 over 60 steps (about 1.2 s), moving the pan toward
				// the centre as it goes, then snaps the pan to exactly 0 to clear any rounding
				// left over.
				while (initRate > 0) {
					glRenderer.m_rate = glRenderer.m_rate - 1;

					float currentTransX = glRenderer.m_transX;
					float currentTransY = glRenderer.m_transY;
					if (currentTransY != 0) {
						if (currentTransY < 0) {
							glRenderer.m_transY += 0.04f;
						} else if (currentTransY > 0) {
							glRenderer.m_transY -= 0.04f;
						}
					}
					if (currentTransX != 0) {
						if (currentTransX < 0) {
							glRenderer.m_transX += 0.04f;
						} else if (currentTransX > 0) {
							glRenderer.m_transX -= 0.04f;
						}
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					initRate--;
				}
				glRenderer.m_transX = 0f;
				glRenderer.m_transY = 0f;
			}
			return super.onDoubleTap(e);
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			float m_rate = glRenderer.m_rate;
			float currentTransX = glRenderer.m_transX;
			float currentTransY = glRenderer.m_transY;
			// Moves under 5 px are ignored, and each call pans by one fixed 0.04 step whatever the
			// distance. At a border, only a move over 70 px sets isDistan.
			if (distanceX > 5) {
				// The border check uses the position before this step, so the pan can pass the
				// limit by one step: at rate 20 the limit is 0.25, and 0.24 still moves to 0.28.
				if (isBorder(BORDER_LEFT, currentTransX, m_rate)) {
					if (distanceX > 70) {
						if (!isDistan) {
							isDistan = true;
						}
					}
				} else {
					glRenderer.m_transX += 0.04f;
				}

			} else if (distanceX < -5) {
				if (isBorder(BORDER_RIGHT, currentTransX, m_rate)) {// 右边界
					if (distanceX < -70) {
						if (!isDistan) {
							isDistan = true;
						}
					}
				} else {
					glRenderer.m_transX -= 0.04f;
				}
			}
			if (distanceY > 5) {
				if (isBorder(BORDER_DOWN, currentTransY, m_rate)) {// 下边界
					if (distanceY > 70) {
						if (!isDistan) {
							isDistan = true;
						}
					}
				} else {
					glRenderer.m_transY += 0.04f;
				}
			} else if (distanceY < -5) {
				if (isBorder(BORDER_UP, currentTransY, m_rate)) {// 上边界
					if (distanceY < -70) {
						if (!isDistan) {
							isDistan = true;
						}
					}
				} else {
					glRenderer.m_transY -= 0.04f;
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}
	};

	private GestureDetector.OnZoomInListener zoomInListener = new GestureDetector.OnZoomInListener() {
		@Override
		public void onZoom(MotionEvent event) {
			if (support_zoom) {
				mode = BaseMonitor.MODE.ZOOM;
				touchSuper(event);
			}
		}
	};

	/**
	 * A positive position is tested against +m_rate and a negative one against -m_rate after
	 * scaling by 80. At rate 0 every position is a border, so an unzoomed picture cannot be
	 * panned.
	 */
	private static boolean isBorder(int border, float point, float m_rate) {
		switch (border) {
			case BORDER_LEFT:
				if (point * 80 >= m_rate) {
					return true;
				} else {
					return false;
				}

			case BORDER_RIGHT:
				if (point * 80 <= -m_rate) {
					return true;
				} else {
					return false;
				}
			case BORDER_UP:
				if (point * 80 <= -m_rate) {
					return true;
				} else {
					return false;
				}

			case BORDER_DOWN:
				if (point * 80 >= m_rate) {
					return true;
				} else {
					return false;
				}

			default:
				return false;
		}
	}

	/**
	 * Splits a planar frame (Y, then U, then V): for 640x480, Y is 307,200 bytes, U starts at
	 * 307,200, and V starts at 384,000, each chroma plane being 76,800 bytes.
	 */
	private final void renderData(byte[] data) {
		System.arraycopy(data, 0, yPlane, 0, planeSize);
		System.arraycopy(data, planeSize, uPlane, 0, uvPlaneSize);
		System.arraycopy(data, yuPlaneSize, vPlane, 0, uvPlaneSize);

		glRenderer.updateYuv(yPlane, uPlane, vPlane);
	}

	public interface OnZoomChangedListener {
		void onZoomChanged();
	}

	public OnZoomChangedListener zoomChangedListener;

	public void setZoomChangedListener(OnZoomChangedListener changedListener) {
		zoomChangedListener = changedListener;
	}

	public void operateBmpData(Bitmap MBmp) {

		if (MBmp == null)
			return;
		int newWidth = MBmp.getWidth();
		int newHeight = MBmp.getHeight();
		// Re-initializes the renderer in mode 1 only after a reset or when both width and height
		// differ; a change in one dimension alone does not re-initialize it.
		if (bIsDisplayFinished || (m_width != newWidth && m_height != newHeight)) {
			m_width = newWidth;
			m_height = newHeight;
			bIsDisplayFinished = false;
			glRenderer.init(1, newWidth, newHeight);
		}
		try {
			glRenderer.updateBmp(MBmp);
			System.gc();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void updateMoreVFrame(final String did, int channel, Bitmap bitmap) {
		// Frames are ignored until a DID and a non-negative channel are set.
		if (DID != null && mchannel >= 0) {
			if (DID.equalsIgnoreCase(did) && (channel == mchannel || mFakerChannel == channel)) {
				operateBmpData(bitmap);
			}
		}
	}

	public void operateYUVData(byte[] yuvData, int width, int height) {
		// A reset or a change in size rebuilds the renderer in mode 2 and reallocates the three
		// plane buffers to match the new size.
		if (bIsDisplayFinished || m_width != width || m_height != height) {
			m_width = width;
			m_height = height;
			bIsDisplayFinished = false;

			glRenderer.init(2, width, height);
			planeSize = width * height;

			uvPlaneSize = planeSize / 4;
			yuvSize = planeSize * 3 / 2;

			yuPlaneSize = planeSize + uvPlaneSize;
			this.yPlane = new byte[planeSize];
			this.uPlane = new byte[uvPlaneSize];
			this.vPlane = new byte[uvPlaneSize];
		}
		m_yuvDatas = yuvData;
		// A frame shorter than width*height*3/2 would overrun renderData's copies, so it is
		// dropped, although m_yuvDatas has already been replaced.
		if (yuvData.length < yuvSize) {
			Log.e("updateMoreYUVFrame", "Wrong arrays size: " + yuvData.length + "  yuvSize: " + yuvSize);
			return;
		} else {
			renderData(yuvData);
		}
	}

	@Override
	public void updateMoreYUVFrame(String did, int channel, byte[] yuvData, int width, int height, int timeStamp,
			String chars) {
		// did must be non-null here; after clearDrawAndReset, DID is null and nothing matches.
		if ((channel == mchannel || mFakerChannel == channel) && did.equals(DID)) {
			if (yuvData == null || width < 0 || height < 0) {
				LogUtils2.logError("updateMoreYUVFrame", "Monitor 接收到错误的数据的数据: " + chars + " width=" + width + " height="
						+ height);
				return;
			}
			operateYUVData(yuvData, width, height);

			// A zero timeStamp keeps the previous codeRate; any accepted frame resets NotDataTime
			// to 0.
			if (timeStamp != 0)
				codeRate = timeStamp;
			NotDataTime = 0;
		} else {
			LogUtils2.logInfo("updateMoreYUVFrame", "Monitor 接收到其他通道的数据: " + chars + "  channel=" + mchannel + " DID:"
					+ DID);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When touch is disabled, the event is not consumed, so parent views receive it.
		if (!mTouchAble) {
			return false;
		}
		// Pinch zoom is handled for every event before the base view or detector sees it; with
		// zoom support on, the detector runs only when the base view does not consume the event.
		onZoom(event);
		if (support_zoom) {
			if (!super.onTouchEvent(event) && mGestureDetector != null) {
				mGestureDetector.setOnZoomInListener(zoomInListener);
				mGestureDetector.onTouchEvent(event);
			}
		} else {
			if (mGestureDetector != null) {
				mGestureDetector.setOnZoomInListener(zoomInListener);
				mGestureDetector.onTouchEvent(event);
			}
		}
		return true;
	}

	/**
	 * true raises the rate and false lowers it, by at least 1 and clamped to 0..60. When the rate
	 * falls, the pan is moved one step back toward the new limit, since a smaller rate means a
	 * narrower range of allowed positions.
	 */
	public float zoomWithoutMotionEvent(boolean bZoomOut, int zoomLevel) {
		if (zoomLevel < 1) {
			zoomLevel = 1;
		}
		if (bZoomOut) {
			glRenderer.m_rate += zoomLevel;
			if (glRenderer.m_rate >= 60.0f) {
				glRenderer.m_rate = 60.0f;
			}
		} else {
			glRenderer.m_rate -= zoomLevel;
			if (glRenderer.m_rate <= 0) {
				glRenderer.m_rate = 0f;
			}
			float m_rate = glRenderer.m_rate;
			float currentTransX = glRenderer.m_transX;
			float currentTransY = glRenderer.m_transY;

			if (currentTransX * 80 > m_rate) {
				glRenderer.m_transX -= 0.04f;
			} else if (currentTransX * 80 < -m_rate) {
				glRenderer.m_transX += 0.04f;
			}
			if (currentTransY * 80 > m_rate) {
				glRenderer.m_transY -= 0.04f;
			} else if (currentTransY * 80 < -m_rate) {
				glRenderer.m_transY += 0.04f;
			}
		}
		if (zoomChangedListener != null) {
			zoomChangedListener.onZoomChanged();
		}
		isDistan = false;

		return glRenderer.m_rate;
	}

	/**
	 * 缩放
	 *
	 * @param event
	 */
	public void onZoom(MotionEvent event) {
		if (!support_zoom_temp) {
			return;
		}
		// Each two-finger event is compared with the previous one, not with the start of the
		// gesture, so the spacing must change by more than 10 px between successive events to zoom
		// by one step.
		if (event.getPointerCount() == 2) {
			int action = event.getAction();
			float mCurrentDistance = 0;
			if (action == MotionEvent.ACTION_MOVE) {
				int moveX = Math.abs((int) event.getX(0) - (int) event.getX(1));
				int moveY = Math.abs((int) event.getY(0) - (int) event.getY(1));
				double r = Math.sqrt(moveX * moveX + moveY * moveY);
				mCurrentDistance = (float) r;
				if (mCurrentDistance - mPreviousDistance > 10) {

					if (glRenderer.m_rate < 60) {
						glRenderer.m_rate += 1;
					}
					if (glRenderer.m_rate >= 60) {
						glRenderer.m_rate = 60;
					}
				} else if (mCurrentDistance - mPreviousDistance < -10) {

					// 以缩小前的倍率判断边界
					float m_rate = glRenderer.m_rate;
					glRenderer.m_rate = m_rate - 1;
					// The bounds check below uses the rate before the decrement, so the pan is
					// pulled back only if it was already outside the old limit.
					if (m_rate <= 0) {
						glRenderer.m_rate = 0;
					}
					float currentTransX = glRenderer.m_transX;
					float currentTransY = glRenderer.m_transY;

					if (currentTransX * 80 > m_rate) {
						glRenderer.m_transX -= 0.04f;
					} else if (currentTransX * 80 < -m_rate) {
						glRenderer.m_transX += 0.04f;
					}
					if (currentTransY * 80 > m_rate) {
						glRenderer.m_transY -= 0.04f;
					} else if (currentTransY * 80 < -m_rate) {
						glRenderer.m_transY += 0.04f;
					}
				}
				if (zoomChangedListener != null) {
					zoomChangedListener.onZoomChanged();
				}
			}
			// Non-move two-finger events store 0, so the first move after them counts as a large
			// spread and zooms in one step.
			mPreviousDistance = mCurrentDistance;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			isDistan = false;
		}
		return;
	}

	/**
	 * Resets to the unzoomed, centred view and turns off base-view zoom handling.
	 */
	public void setZoomOut() {
		support_zoom = false;
		glRenderer.m_rate = 0;
		glRenderer.m_transX = 0;
		glRenderer.m_transY = 0;
	}

	public void touchSuper(MotionEvent event) {
		super.onTouchEvent(event);
	}

	public void setTouchAble(boolean mTouchAble) {
		this.mTouchAble = mTouchAble;
	}

	public boolean isTouchAble() {
		return mTouchAble;
	}

	@Deprecated
	public void clearDraw(boolean... isRecord) {
		m_width = 0;
		m_height = 0;
		bIsDisplayFinished = true;
		boolean temp = false;
		// The optional first argument is passed on to clearRenderer; with no argument it passes
		// false.
		if (isRecord != null && isRecord.length > 0)
			temp = isRecord[0];
		glRenderer.clearRenderer(temp);
	}

	@Deprecated
	public void clearDrawAndReset() {
		// Detaching the channel and DID makes both frame callbacks ignore all input until they are
		// set again.
		mchannel = -1;
		setDID(null);
		m_yuvDatas = null;
		m_width = 0;
		m_height = 0;
		bIsDisplayFinished = true;
		glRenderer.clearRenderer(false);// 清图还原镜像
	}

	public int getFakerChannel() {
		return mFakerChannel;
	}

	@Override
	public void updateMoreDataAVInfo(String did, int channel, byte[] extra, int scale, int rate, int dataLen,
                                     int nType, int frameCount, int timeStamp) {

	}

	@Override
	public void updateMoreDataAVInfoDate(String did, int channel, int nValue, byte message) {

	}

	@Override
	public void updateAVInfo(String did, int channel, int state, int i1, String e) {

	}

	public void setFakerChannel(int mFakerChannel) {
		this.mFakerChannel = mFakerChannel;
	}

	public void setClip(String clip) {
		glRenderer.setClip(clip);
	}

	public void clearDrawByBitmap() {
		Bitmap Bmp = DevicesManage.initBitmap;
		int newWidth = Bmp.getWidth();
		int newHeight = Bmp.getHeight();
		// Same re-initialization rule as operateBmpData, but draws the shared
		// DevicesManage.initBitmap.
		if (bIsDisplayFinished || (m_width != newWidth && m_height != newHeight)) {
			m_width = newWidth;
			m_height = newHeight;
			bIsDisplayFinished = false;
			glRenderer.init(1, newWidth, newHeight);
		}
		try {
			glRenderer.updateBmp(Bmp);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 转换可用的bImage
	 *
	 * @param srcData
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap convertBitmap(byte[] srcData, int width, int height) {
		Bitmap bmp = null;
		if (srcData != null && srcData.length != 0) {
			try {
				// 16位
				byte[] rgb_565 = new byte[width * height * 2];
				FfmpegIF.changeYUV2RGB565(srcData, rgb_565, width, height); // 转换
				bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb_565));

				// 非对称图处理
				if ((960 == width && 1080 == height) || (944 == width && 1080 == height)
						|| (1024 == width && 1536 == height) || (1280 == width && 1440 == height)
						|| (1296 == width && 1944 == height) || (1280 == width && 1944 == height) || (1920 == width && 2160 == height)) {
					bmp = Bitmap.createScaledBitmap(bmp, width * 2, height, true);
				}
			} catch (Exception e) {
				Log.e("BaseMonitor", e.getMessage(), e);
			}
		}
		return bmp;
	}
}
