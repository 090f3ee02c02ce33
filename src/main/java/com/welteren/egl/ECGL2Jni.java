package com.welteren.egl;

/**
 * 全景（鱼眼）画面的本地渲染库接口：纹理由本地库创建，模型、角度、缩放与手势都交给本地库处理
 */
public class ECGL2Jni {
    private static ECGL2Jni instance;

    private ECGL2Jni() {
        System.loadLibrary("ECGL2");
    }

    /**
     * 第一次调用时加载本地库
     */
    public static synchronized ECGL2Jni getInstance() {
        if (instance == null) {
            instance = new ECGL2Jni();
        }
        return instance;
    }

    public native int nativeInit();

    public native int nativeInitParam(int modelDegree, int modelErect, int modelType, float rate, float rateMax, float rateMin);

    public native int nativeFree();

    /**
     * 创建渲染用的纹理，textureId[0] 返回纹理ID
     */
    public static native int init(int width, int height, int[] textureId);

    public static native void change(int width, int height);

    public static native void onDrawFrame(float[] stMatrix);

    public static native void onZoom(float x0, float y0, float x1, float y1, float distance3, float distance4);

    public static native void onScroll(float x0, float y0, float x1, float y1, float distance3, float distance4);

    public static native void onFling(float x1, float y1, float x2, float y2, float velocityX, float velocityY);

    public static native void changeModelDegree(int type);

    public static native void changeModelErect(int type);

    public static native void changeModel(int type);

    public static native void setAngleX(float angle);

    public static native void setAngleY(float angle);

    public static native void setRate(float rate);

    public static native void setRotateEnlarge(boolean enable, int direction);

    public static native void setAutoPtz(boolean enable, int direction);
}
