/*
 * Wraps Android sensors to deliver smoothed heading, tilt or panel readings to a single listener.
 * start(mode) clears the smoothing flags and registers this object for the sensors that mode
 * needs. onSensorChanged then routes each event by sensor type, either to handleRotation (which
 * switches to handlePanel in MODE_PANEL) or to handleGravity. Smoothed values and their init flags
 * are shared fields, so the first event after start passes through raw and later ones blend in
 * with ALPHA. stop() unregisters this object from every sensor, and onAccuracyChanged reports only
 * changes in the reliability state.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 安装助手传感器封装：
 * <ul>
 *   <li>{@link #MODE_HEADING}：只启动 TYPE_ROTATION_VECTOR，回调方位角</li>
 *   <li>{@link #MODE_TILT}：启动 TYPE_GRAVITY（无则回退 TYPE_ACCELEROMETER），回调倾角</li>
 *   <li>{@link #MODE_BOTH}：同时启动两者</li>
 *   <li>{@link #MODE_PANEL}：启动 TYPE_ROTATION_VECTOR，输出重力参考系下的朝向+俯仰</li>
 * </ul>
 * 平滑系数 {@link #ALPHA} 抑制传感器抖动。所有回调与 SensorEvent 同线程。
 */
public class InstallSensorHelper implements SensorEventListener {

    public static final int MODE_HEADING = 1;
    public static final int MODE_TILT = 2;
    public static final int MODE_BOTH = 3;
    public static final int MODE_PANEL = 4;

    /**
     * Low-pass weight: each sample moves the smoothed value 15% of the way toward it. For example,
     * smoothed 10 and sample 20 give 11.5.
     */
    private static final float ALPHA = 0.15f;

    public interface OnReadingListener {
        void onHeading(float azimuth);
        void onTilt(float tilt);
        /** 面板模式读数：facing 重力参考系朝向 0~359°，tilt 俯仰（0=水平，90=头顶垂直） */
        void onPanelReading(float facing, float tilt);
        /** 传感器精度不可靠时回调（unreliable=true 表示建议忽略本次读数） */
        void onAccuracyUnreliable(boolean unreliable);
    }

    private final SensorManager mSensorManager;
    private final Sensor mRotationSensor;
    private final Sensor mGravitySensor;
    private final Sensor mAccelSensor;

    private OnReadingListener mListener;
    private int mMode = MODE_HEADING;

    /**
     * Scratch buffers reused on every event; nine entries make getRotationMatrixFromVector fill a
     * 3x3 matrix.
     */
    private final float[] mRotationMatrix = new float[9];
    private final float[] mOrientation = new float[3];
    /**
     * Low-pass filtered accelerometer vector, used only when the device has no TYPE_GRAVITY
     * sensor.
     */
    private final float[] mGravity = new float[3];

    /**
     * Each init flag records whether its smoothed value holds a reading yet, so the first sample
     * seeds it instead of blending with zero.
     */
    private boolean mHeadingInit = false;
    private float mSmoothAzimuth = 0f;
    private boolean mTiltInit = false;
    private float mSmoothTilt = 0f;
    private boolean mGravityInit = false;
    private boolean mFacingInit = false;
    private float mSmoothFacing = 0f;
    /**
     * Last reported reliability state; the callback fires only when a new accuracy flips it.
     */
    private boolean mUnreliable = false;

    public InstallSensorHelper(Context context) {
        mSensorManager = (SensorManager) context.getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE);
        // Without a SensorManager all sensors stay null, and start and stop do nothing.
        if (mSensorManager != null) {
            mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            mAccelSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } else {
            mRotationSensor = null;
            mGravitySensor = null;
            mAccelSensor = null;
        }
    }

    public void setOnReadingListener(OnReadingListener listener) {
        mListener = listener;
    }

    public boolean hasHeadingSensor() {
        return mRotationSensor != null;
    }

    /** @param mode MODE_HEADING / MODE_TILT / MODE_BOTH / MODE_PANEL */
    public void start(int mode) {
        if (mSensorManager == null) return;
        mMode = mode;
        mHeadingInit = false;
        mTiltInit = false;
        mGravityInit = false;
        mFacingInit = false;
        // Heading, both and panel all derive from the rotation vector, so a device without one
        // gets no heading or panel callbacks.
        if (mode == MODE_HEADING || mode == MODE_BOTH || mode == MODE_PANEL) {
            if (mRotationSensor != null) {
                mSensorManager.registerListener(this, mRotationSensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
        // Tilt prefers the gravity sensor and falls back to the raw accelerometer, which
        // onSensorChanged filters into mGravity. MODE_PANEL takes its tilt from the rotation
        // vector instead.
        if (mode == MODE_TILT || mode == MODE_BOTH) {
            if (mGravitySensor != null) {
                mSensorManager.registerListener(this, mGravitySensor,
                        SensorManager.SENSOR_DELAY_UI);
            } else if (mAccelSensor != null) {
                mSensorManager.registerListener(this, mAccelSensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events arriving while no listener is set are dropped, not buffered.
        if (mListener == null) return;
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // The first sample seeds each axis; later ones blend in, e.g. stored 9.0 and sample
            // 10.0 give 9.15.
            mGravity[0] = mGravityInit
                    ? mGravity[0] + (event.values[0] - mGravity[0]) * ALPHA : event.values[0];
            mGravity[1] = mGravityInit
                    ? mGravity[1] + (event.values[1] - mGravity[1]) * ALPHA : event.values[1];
            mGravity[2] = mGravityInit
                    ? mGravity[2] + (event.values[2] - mGravity[2]) * ALPHA : event.values[2];
            mGravityInit = true;
            handleGravity(mGravity[0], mGravity[1], mGravity[2]);
        } else if (type == Sensor.TYPE_GRAVITY) {
            // Gravity values go straight to handleGravity, whose own tilt smoothing still applies.
            handleGravity(event.values[0], event.values[1], event.values[2]);
        } else if (type == Sensor.TYPE_ROTATION_VECTOR) {
            handleRotation(event);
        }
    }

    private void handleRotation(SensorEvent event) {
        // The matrix is filled before branching so both the heading path and the panel path can
        // read it.
        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
        if (mMode == MODE_PANEL) {
            handlePanel();
            return;
        }
        SensorManager.getOrientation(mRotationMatrix, mOrientation);
        float azimuth = (float) Math.toDegrees(mOrientation[0]);
        // Azimuth from getOrientation lies in [-180, 180] degrees; adding 360 and taking the
        // remainder maps e.g. -30 to 330.
        azimuth = (azimuth + 360f) % 360f;
        mSmoothAzimuth = smoothAngle(mSmoothAzimuth, azimuth, mHeadingInit);
        mHeadingInit = true;
        mListener.onHeading(mSmoothAzimuth);
    }

    /**
     * 面板模式：用 getOrientation(R) 的 orientation[0] 作为重力参考系朝向，
     * 用 -orientation[1] 作为俯仰。
     */
    private void handlePanel() {
        SensorManager.getOrientation(mRotationMatrix, mOrientation);

        float facing = (float) Math.toDegrees(mOrientation[0]);
        facing = (facing + 360f) % 360f;
        mSmoothFacing = smoothAngle(mSmoothFacing, facing, mFacingInit);
        mFacingInit = true;

        // 俯仰 = -orientation[1]：0 水平，90 头顶垂直，-90 脚下垂直
        float tilt = (float) -Math.toDegrees(mOrientation[1]);
        // Pitch stays within [-90, 90] and never wraps, so a plain blend is used here rather than
        // smoothAngle.
        mSmoothTilt = mTiltInit ? mSmoothTilt + (tilt - mSmoothTilt) * ALPHA : tilt;
        mTiltInit = true;

        mListener.onPanelReading(mSmoothFacing, mSmoothTilt);
    }

    /** 由重力向量求机身 z 轴与重力方向的夹角：0 平放朝上，90 直立竖放 */
    private void handleGravity(float gx, float gy, float gz) {
        double mag = Math.sqrt(gx * gx + gy * gy + gz * gz);
        // A near-zero vector gives no usable direction, so the sample is skipped and no callback
        // fires.
        if (mag < 1e-3) return;
        double cosA = gz / mag;
        // Rounding can push the ratio slightly past ±1, where acos would return NaN.
        if (cosA > 1.0) cosA = 1.0;
        else if (cosA < -1.0) cosA = -1.0;
        // Examples: (0, 0, 9.81) gives cos 1 and 0°; (0, 9.81, 0) gives cos 0 and 90°; a screen
        // facing down gives 180°.
        float tilt = (float) Math.toDegrees(Math.acos(cosA));
        if (!mTiltInit) {
            mSmoothTilt = tilt;
            mTiltInit = true;
        } else {
            mSmoothTilt = mSmoothTilt + (tilt - mSmoothTilt) * ALPHA;
        }
        mListener.onTilt(mSmoothTilt);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor == null || mListener == null) return;
        int t = sensor.getType();
        // Only rotation-vector and magnetometer accuracy is tracked; gravity and accelerometer
        // accuracy changes are ignored.
        if (t != Sensor.TYPE_ROTATION_VECTOR && t != Sensor.TYPE_MAGNETIC_FIELD) {
            return;
        }
        // Both UNRELIABLE and LOW count as unreliable; MEDIUM and HIGH count as reliable.
        boolean unreliable = accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE
                || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW;
        if (unreliable != mUnreliable) {
            mUnreliable = unreliable;
            mListener.onAccuracyUnreliable(unreliable);
        }
    }

    public boolean isUnreliable() {
        return mUnreliable;
    }

    /** 角度平滑，处理 0°/360° 跳变：先折叠到 [-180,180] 再混合 */
    private float smoothAngle(float prev, float target, boolean inited) {
        if (!inited) return target;
        // Folding picks the short way round. For example, prev 350 and target 10 give delta -340,
        // folded to +20, and the result is (350 + 3 + 360) % 360 = 353.
        float delta = target - prev;
        if (delta > 180f) {
            delta -= 360f;
        } else if (delta < -180f) {
            delta += 360f;
        }
        // Adding 360 keeps a negative sum positive before the remainder, so the result always
        // stays in [0, 360).
        return (prev + delta * ALPHA + 360f) % 360f;
    }
}
