package com.welteren.gcd10000.core.device.custom.yuv;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 画面渲染：YUV420P（三个平面，着色器转RGB）或位图纹理；m_rate 为缩放（0-60），m_transX/m_transY 为平移
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "GLFrameRenderer";
	public static final int TYPE_BITMAP = 1;
	public static final int TYPE_YUV = 2;

	public float m_rate = 0f;
	public float m_transX = 0f;
	public float m_transY = 0f;

	private final GLSurfaceView mTargetSurface;
	private int mType;
	private int mVideoWidth, mVideoHeight;
	private int mViewWidth, mViewHeight;
	private ByteBuffer y, u, v;
	private Bitmap bitmap;
	private boolean frameReady;
	private boolean clearRequested;
	private String clip = "";

	private int yuvProgram, bmpProgram;
	private final int[] yuvTextures = new int[3];
	private final int[] bmpTexture = new int[1];
	private boolean texturesCreated;

	private static final String VERTEX = "attribute vec4 aPosition;attribute vec2 aTex;varying vec2 vTex;"
			+ "uniform vec2 uScale;uniform vec2 uTrans;"
			+ "void main(){gl_Position=vec4(aPosition.x*uScale.x+uTrans.x,aPosition.y*uScale.y+uTrans.y,0.0,1.0);vTex=aTex;}";
	private static final String FRAGMENT_YUV = "precision mediump float;varying vec2 vTex;"
			+ "uniform sampler2D tY;uniform sampler2D tU;uniform sampler2D tV;"
			+ "void main(){float yy=texture2D(tY,vTex).r;float uu=texture2D(tU,vTex).r-0.5;float vv=texture2D(tV,vTex).r-0.5;"
			+ "gl_FragColor=vec4(yy+1.402*vv,yy-0.344*uu-0.714*vv,yy+1.772*uu,1.0);}";
	private static final String FRAGMENT_BMP = "precision mediump float;varying vec2 vTex;uniform sampler2D tB;"
			+ "void main(){gl_FragColor=texture2D(tB,vTex);}";

	private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

	public GLFrameRenderer(GLSurfaceView surface) {
		mTargetSurface = surface;
	}

	/**
	 * 画面类型与尺寸变化时调用（type 1 位图，2 YUV）
	 */
	public synchronized void init(int type, int width, int height) {
		mType = type;
		mVideoWidth = width;
		mVideoHeight = height;
		if (type == TYPE_YUV) {
			y = ByteBuffer.allocate(width * height);
			u = ByteBuffer.allocate(width * height / 4);
			v = ByteBuffer.allocate(width * height / 4);
		}
		frameReady = false;
	}

	public synchronized void updateYuv(byte[] yData, byte[] uData, byte[] vData) {
		if (y == null || y.capacity() < yData.length || u.capacity() < uData.length || v.capacity() < vData.length) {
			return;
		}
		y.clear();
		u.clear();
		v.clear();
		y.put(yData, 0, yData.length);
		u.put(uData, 0, uData.length);
		v.put(vData, 0, vData.length);
		frameReady = true;
		mTargetSurface.requestRender();
	}

	public synchronized void updateBmp(Bitmap bmp) {
		bitmap = bmp;
		frameReady = bmp != null;
		mTargetSurface.requestRender();
	}

	/**
	 * 清除画面；keepMirror 为 false 时同时还原缩放与平移
	 */
	public synchronized void clearRenderer(boolean keepMirror) {
		frameReady = false;
		bitmap = null;
		clearRequested = true;
		if (!keepMirror) {
			m_rate = 0f;
			m_transX = 0f;
			m_transY = 0f;
		}
		mTargetSurface.requestRender();
	}

	/**
	 * 只显示画面的一半："left" 左半，"right" 右半，其它为整幅
	 */
	public synchronized void setClip(String clip) {
		this.clip = clip == null ? "" : clip;
		mTargetSurface.requestRender();
	}

	public synchronized boolean hasFrame() {
		return frameReady;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		yuvProgram = buildProgram(VERTEX, FRAGMENT_YUV);
		bmpProgram = buildProgram(VERTEX, FRAGMENT_BMP);
		GLES20.glGenTextures(3, yuvTextures, 0);
		GLES20.glGenTextures(1, bmpTexture, 0);
		texturesCreated = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (clearRequested) {
			clearRequested = false;
		}
		if (!frameReady || !texturesCreated) {
			return;
		}
		float scale = 1f + m_rate / 20f;
		float[] tex = texCoords();
		if (mType == TYPE_YUV && y != null) {
			GLES20.glUseProgram(yuvProgram);
			upload(yuvTextures[0], mVideoWidth, mVideoHeight, y);
			upload(yuvTextures[1], mVideoWidth / 2, mVideoHeight / 2, u);
			upload(yuvTextures[2], mVideoWidth / 2, mVideoHeight / 2, v);
			bindSampler(yuvProgram, "tY", 0, yuvTextures[0]);
			bindSampler(yuvProgram, "tU", 1, yuvTextures[1]);
			bindSampler(yuvProgram, "tV", 2, yuvTextures[2]);
			draw(yuvProgram, scale, tex);
		} else if (mType == TYPE_BITMAP && bitmap != null && !bitmap.isRecycled()) {
			GLES20.glUseProgram(bmpProgram);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bmpTexture[0]);
			setTexParams();
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(bmpProgram, "tB"), 0);
			draw(bmpProgram, scale, tex);
		}
	}

	private float[] texCoords() {
		float left = 0f, right = 1f;
		if ("left".equals(clip)) {
			right = 0.5f;
		} else if ("right".equals(clip)) {
			left = 0.5f;
		}
		return new float[]{left, 1f, right, 1f, left, 0f, right, 0f};
	}

	private void draw(int program, float scale, float[] tex) {
		int pos = GLES20.glGetAttribLocation(program, "aPosition");
		int tc = GLES20.glGetAttribLocation(program, "aTex");
		GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scale, scale);
		GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTrans"), m_transX * scale, m_transY * scale);
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(VERTICES));
		GLES20.glEnableVertexAttribArray(pos);
		GLES20.glVertexAttribPointer(tc, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(tex));
		GLES20.glEnableVertexAttribArray(tc);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(pos);
		GLES20.glDisableVertexAttribArray(tc);
	}

	private void upload(int texture, int w, int h, ByteBuffer data) {
		data.position(0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		setTexParams();
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
				GLES20.GL_UNSIGNED_BYTE, data);
	}

	private static void bindSampler(int program, String name, int unit, int texture) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
	}

	private static void setTexParams() {
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	private static FloatBuffer floatBuffer(float[] a) {
		FloatBuffer fb = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(a).position(0);
		return fb;
	}

	private static int buildProgram(String vertex, String fragment) {
		int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertex);
		int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vs);
		GLES20.glAttachShader(program, fs);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
