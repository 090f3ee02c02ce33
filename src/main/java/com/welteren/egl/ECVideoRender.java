/*
 * Displays bitmaps through an OpenGL view. On surface creation, initParam obtains a texture id
 * from ECGL2Jni.init, wraps it in a SurfaceTexture, and wraps that in a Surface. surfaceRender
 * draws a Bitmap onto that Surface with a Canvas. The SurfaceTexture then calls onFrameAvailable,
 * which raises a flag. The next onDrawFrame latches the image and its transform matrix and passes
 * the matrix to ECGL2Jni.onDrawFrame. Gesture, angle and rate calls are forwarded to ECGL2Jni.
 * Model fields must be set before the surface is created to take effect, and onDestroyed releases
 * what initParam built.
 */
package com.welteren.egl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ECVideoRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

	private static String TAG = "ECVideoRender";
	private static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

	/**
	 * Set by onFrameAvailable and cleared by onDrawFrame once the new image has been latched, so
	 * each posted frame is consumed only once.
	 */
	private boolean updateSurface = false;

	private Surface mLocalSurface;
	private SurfaceTexture mSurface;
	/**
	 * Holds the last matrix from getTransformMatrix; it is passed on every frame, including frames
	 * where no new image arrived.
	 */
	private float[] mSTMatrix = new float[16];
	public volatile float mRate = 4.0f;
	private int mTextureID;

	// 记录当前纹理缓冲区的大小，图片尺寸变化时重新设置
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;

	public volatile float mAngleX = 0;
	private final static float angleY_default = 90;
	public volatile float mAngleY = angleY_default;
	/**
	 * 180 - 15 gives 165, and minAng_Y works out to 180 - 165 = 15.
	 */
	private static final float maxAng_Y = 180 - 15;
	private static final float minAng_Y = 180 - maxAng_Y;

	/**
	 * Defaults that onSurfaceCreated hands to initParam; initModelParam or the setters below
	 * change them.
	 */
	int iModelType = 1;
	int iModelDegree = 2;// 默认坐下的模型
	int iModelErect = 1;// 默认直立模型
	float fRate = 3.85f;
	float fRateMax = 4.0f;
	float fRateMin = 3.3f;

	@Override
	public void onDrawFrame(GL10 arg0) {
		// Locks against surfaceRender, which may run on another thread; updateTexImage itself must
		// run here on the thread that owns the GL context.
		synchronized (this) {
			if (updateSurface) {
				mSurface.updateTexImage();
				mSurface.getTransformMatrix(mSTMatrix);
				updateSurface = false;
			}
		}

		// Called on every frame, so the scene is redrawn with the latest matrix even when the
		// texture did not change.
		ECGL2Jni.onDrawFrame(mSTMatrix);

	}

	@Override
	public void onSurfaceChanged(GL10 arg0, int width, int height) {
		ECGL2Jni.change(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs each time the GL surface is created, building a new texture and SurfaceTexture from
		// the current field values.
		initParam(iModelDegree, iModelErect, iModelType, fRate, fRateMax, fRateMin);

	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Fires after unlockCanvasAndPost in surfaceRender; only the flag is set here, and the GL
		// work waits for the next onDrawFrame.
		updateSurface = true;
	}

	private void checkGlError(String op) {
		int error;
		// The throw ends the loop, so at most the first pending error is logged and reported.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError " + error);
			throw new RuntimeException(op + ": glError " + error);
		}
	}

	// 显示图片数据到surface上，再将纹理id叠加在两个三角型组成的面上，这样在GLES20.GL_TEXTURE_EXTERNAL_OES中显示androidsurface上的数据
	public void surfaceRender(Bitmap bitmap) {

		synchronized (this) {
			// Does nothing until initParam has created the Surface, and also does nothing for a
			// null bitmap.
			if (mLocalSurface != null && mLocalSurface.isValid() && null != bitmap) {
				try {
					// 对这个surface加锁，并得到canvas对象
					Canvas canvas = mLocalSurface.lockCanvas(null);

					// The buffer is resized only when the size changes: a 640x480 bitmap followed
					// by a 1280x720 one resizes once, and later 1280x720 bitmaps skip this branch.
					if (this.surfaceWidth != bitmap.getWidth() || this.surfaceHeight != bitmap.getHeight()) {
						this.surfaceWidth = bitmap.getWidth();
						this.surfaceHeight = bitmap.getHeight();
						mSurface.setDefaultBufferSize(bitmap.getWidth(), bitmap.getHeight());
					}

					canvas.drawBitmap(bitmap, 0, 0, null);

					// 解锁canvas，将内容提交并在surface上显示
					mLocalSurface.unlockCanvasAndPost(canvas);

				} catch (Exception e) {
					// Any failure while locking or drawing is logged and that bitmap is dropped.
					Log.e("surfaceRender", e.toString());

				}
			}
		}

	}

	public void onZoom(float x0, float y0, float x1, float y1, float Distance3, float Distance4) {
		ECGL2Jni.onZoom(x0, y0, x1, y1, Distance3, Distance4);

	}

	public void onScroll(float x0, float y0, float x1, float y1, float Distance3, float Distance4) {
		ECGL2Jni.onScroll(x0, y0, x1, y1, Distance3, Distance4);
	}

	public void changeModelDegree(int type) {
		ECGL2Jni.changeModelDegree(type);
	}

	public void changeModelErect(int type) {
		ECGL2Jni.changeModelErect(type);
	}

	public void changeModel(int type) {
		// Only the local field is reset to 90; ECGL2Jni.changeModel receives just the type.
		this.mAngleY = 90f;
		ECGL2Jni.changeModel(type);
	}

	public void setAngleX(float angle) {
		mAngleX = angle;
		ECGL2Jni.setAngleX(mAngleX);
	}

	public void setAngleXIncrement(float angle) {
		// The angle accumulates without any bound before it is sent.
		mAngleX += angle;
		ECGL2Jni.setAngleX(mAngleX);
	}

	public void setAngleY(float angle) {
		mAngleY = angle;

		// The angle is clamped before sending: 150 becomes 140.81429, 30 becomes 39.18571, and 90
		// passes through unchanged.
		if (mAngleY >= 140.81429f) {
			mAngleY = 140.81429f;
		} else if (mAngleY <= 39.18571f) {
			mAngleY = 39.18571f;
		}
		ECGL2Jni.setAngleY(mAngleY);
	}

	public void setAngleYIncrement(float angle) {
		mAngleY += angle;

		if (mAngleY >= 140.81429f) {
			mAngleY = 140.81429f;
		} else if (mAngleY <= 39.18571f) {
			mAngleY = 39.18571f;
		}
		ECGL2Jni.setAngleY(mAngleY);
	}

	public void setRate(float z) {
		mRate = z;
		ECGL2Jni.setRate(mRate);
	}

	public void setRateIncrement(float z) {
		// The rate accumulates here without being checked against fRateMin or fRateMax.
		mRate += z;
		ECGL2Jni.setRate(mRate);
	}

	public void setRotateEnlarge(boolean isEnable, int direction) {
		ECGL2Jni.setRotateEnlarge(isEnable, direction);
	}

	public void setAutoPtz(boolean isEnable, int direction) {
		ECGL2Jni.setAutoPtz(isEnable, direction);
	}

	public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		ECGL2Jni.onFling(e1.getX(), e1.getY(), e2.getX(), e2.getY(), velocityX, velocityY);
	}

	/**
	 * Same setup as the overload below, but it starts ECGL2Jni with nativeInit instead of passing
	 * model parameters.
	 */
	public void initParam() {
		int[] textureid = new int[1];
		ECGL2Jni.getInstance().nativeInit();
		// init fills textureid[0] with the texture that the SurfaceTexture is bound to.
		ECGL2Jni.init(0, 0, textureid);
		mTextureID = textureid[0];
		mSurface = new SurfaceTexture(mTextureID);
		mSurface.setOnFrameAvailableListener(this);
		mLocalSurface = new Surface(mSurface);
	}

	public void initParam(int iModelDegree, int iModelErect, int iModelType, float fRate, float fRateMax, float fRateMin) {
		int[] textureid = new int[1];
		ECGL2Jni.getInstance().nativeInitParam(iModelDegree, iModelErect, iModelType, fRate, fRateMax, fRateMin);
		ECGL2Jni.init(0, 0, textureid);
		mTextureID = textureid[0];
		mSurface = new SurfaceTexture(mTextureID);
		mSurface.setOnFrameAvailableListener(this);
		// 创建用于显示图片资源的Surface
		mLocalSurface = new Surface(mSurface);
	}

	/**
	 * Only stores values; they reach ECGL2Jni at the next onSurfaceCreated through initParam.
	 */
	public void initModelParam(int channel, int iModelDegree, int iModelType, float fRate, float fRateMax, float fRateMin) {
		this.iModelType = iModelType;
		this.iModelDegree = iModelDegree;
		this.iModelErect = iModelType;
		this.fRate = fRate;
		this.fRateMax = fRateMax;
		this.fRateMin = fRateMin;
	}

	/**
	 * Overload taking a boxed Boolean, which is unboxed when passed on.
	 */
	public void setAutoPtz(Boolean isEnable, int direction) {
		ECGL2Jni.setAutoPtz(isEnable, direction);

	}

	/**
	 * Frees ECGL2Jni first, then the Surface, then detaches the listener so no further
	 * onFrameAvailable arrives, and finally releases the SurfaceTexture; initParam must have run
	 * before this.
	 */
	public void onDestroyed() {
		ECGL2Jni.getInstance().nativeFree();
		mLocalSurface.release();
		mSurface.setOnFrameAvailableListener(null);
		mSurface.release();
	}

	/**
	 * These getters and setters only touch the fields; a change is applied at the next surface
	 * creation.
	 */
	public int getiModelType() {
		return iModelType;
	}

	public void setiModelType(int iModelType) {
		this.iModelType = iModelType;
	}

	public int getiModelDegree() {
		return iModelDegree;
	}

	public void setiModelDegree(int iModelDegree) {
		this.iModelDegree = iModelDegree;
	}

	public int getiModelErect() {
		return iModelErect;
	}

	public void setiModelErect(int iModelErect) {
		this.iModelErect = iModelErect;
	}

	public float getfRate() {
		return fRate;
	}

	public void setfRate(float fRate) {
		this.fRate = fRate;
	}

	public float getfRateMax() {
		return fRateMax;
	}

	public void setfRateMax(float fRateMax) {
		this.fRateMax = fRateMax;
	}

	public float getfRateMin() {
		return fRateMin;
	}

	public void setfRateMin(float fRateMin) {
		this.fRateMin = fRateMin;
	}

}
