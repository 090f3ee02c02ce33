/*
 * Static helpers that turn a latitude, a compass heading and a tilt reading into alignment checks
 * and rotation hints for aiming at a target azimuth. getHemisphere classifies the latitude and
 * getTargetAzimuth turns that class into 180° or 0°. getDeviation gives the signed shortest
 * difference that isHeadingAligned and getHeadingRotateDirection build on. On the tilt side,
 * getBestTilt (|latitude| clamped by clampTilt) is the goal, getEffectiveTilt folds raw readings,
 * and isTiltAligned or getTiltRotateDirection judge them. No state is kept, so calls can come in
 * any order.
 */
package com.velleno.p6slite.utils;

/**
 * 太阳方位角与倾角校准工具
 *
 * 规则：
 * 1. 方位角偏差为正时顺时针旋转，为负时逆时针旋转
 * 2. 南北半球判断，南半球目标朝向北方，北半球及赤道附近目标朝向南方
 */
public class SolarAngleUtil {

    /**
     * Private constructor; the class is used only through its static members.
     */
    private SolarAngleUtil() {
    }

    /*****************************
     * 1. 地理位置 / 半球判断
     *****************************/
    /**
     * 判断半球 0北半球 1南半球 2赤道附近
     */
    public static final int HEMISPHERE_NORTH = 0;
    public static final int HEMISPHERE_SOUTH = 1;
    public static final int HEMISPHERE_EQUATOR = 2;

    /** 赤道阈值 */
    public static final float EQUATOR_THRESHOLD = 10.0f;

    /*****************************
     * 2. 旋转方向判断
     *****************************/

    /** 顺时针 / 逆时针*/
    public static final int ROTATE_RIGHT = 1;   // 顺时针
    public static final int ROTATE_LEFT = -1;   // 逆时针

    /** 抬头 / 低头 */
    public static final int ROTATE_UP = 1;     // 抬头
    public static final int ROTATE_DOWN = -1;  // 低头

    /*****************************
     * 3. 方向偏差范围
     *****************************/
    /** 方位角偏差阈值 */
    public static final float HEADING_TOLERANCE = 10.0f;

    /** 倾角偏差阈值 */
    public static final float TILT_TOLERANCE = 10.0f;

    /*****************************
     * 4. 配置参数
     *****************************/

    /** 南方朝向 */
    public static final float TARGET_SOUTH = 180.0f;
    /**
     * Due-north target that getTargetAzimuth returns for the southern hemisphere; also the
     * starting value of the facing test in getTiltRotateDirection.
     */
    public static final float TARGET_NORTH = 0.0f;

    /** 默认倾角 */
    public static final int DEFAULT_TILT = 30;

    /** 最小倾角 */
    public static final int MIN_TILT = 10;

    /** 最大倾角 */

    public static final int MAX_TILT = 60;

    /*****************************
     * 5. 地理位置 / 半球判断
     *****************************/

    /**
     * 获取半球
     */
    public static int getHemisphere(double latitude) {

        // A latitude within ±10° inclusive counts as equatorial before the sign is checked, so -10
        // gives HEMISPHERE_EQUATOR and -10.5 gives HEMISPHERE_SOUTH.
        if (Math.abs(latitude) <= EQUATOR_THRESHOLD) {
            return HEMISPHERE_EQUATOR;
        }
        return latitude > 0 ? HEMISPHERE_NORTH : HEMISPHERE_SOUTH;
    }


    public static boolean isNorthernHemisphere(double latitude) {
        return getHemisphere(latitude) == HEMISPHERE_NORTH;
    }


    public static boolean isSouthernHemisphere(double latitude) {
        return getHemisphere(latitude) == HEMISPHERE_SOUTH;
    }

    public static boolean isNearEquator(double latitude) {
        return getHemisphere(latitude) == HEMISPHERE_EQUATOR;
    }

    /*****************************
     * 6. 微调 / 校准判断
     *****************************/
    /**
     * 判断方向是否可以对齐
     */
    public static boolean isHeadingAligned(float axisDeviation,
                                           float currentAzimuth,
                                           float targetAzimuth) {

        // Both the axis offset passed in and the signed difference to the target must be within
        // 10° inclusive for the heading to count as aligned.
        float azimuthDeviation = getDeviation(currentAzimuth, targetAzimuth);

        return Math.abs(axisDeviation) <= HEADING_TOLERANCE
                && Math.abs(azimuthDeviation) <= HEADING_TOLERANCE;
    }

    public static float getEffectiveTilt(float tilt) {

        // Takes the magnitude and mirrors values above 90 about 90: 120 gives 60, -100 gives 80,
        // -30 gives 30.
        float absTilt = Math.abs(tilt);
        if (absTilt > 90) {
            return 180 - absTilt;
        }
        return absTilt;
    }

    public static boolean isTiltAligned(float deviation) {
        return Math.abs(deviation) <= TILT_TOLERANCE;
    }

    public static int getBestTilt(double latitude) {

        // Rounds the latitude's magnitude to a whole degree before clamping to 10..60: 31.6 gives
        // 32, 5 gives 10, -72.4 gives 60.
        int tilt = (int) Math.round(Math.abs(latitude));
        return clampTilt(tilt);
    }

    /*****************************
     * 7. 微调计算
     *****************************/
    /**
     * 获取方位角对齐南北轴的偏差
     */
    public static float getHeadingAxisDeviation(float headingDegree) {
        // 归一化到 0~360
        headingDegree = normalizeAngle(headingDegree);

        // The result is the smallest of the heading, 360 minus the heading, and its distance from
        // 180, i.e. how far the heading is from the nearest of 0°, 180° or 360°: 350 gives 10, 100
        // gives 80.
        float deltaToNorth = headingDegree;               // 0°
        float deltaToEast  = 360f - headingDegree;
        float deltaToSouth = Math.abs(headingDegree - 180); // 180°
        float deltaToWest  = 360f - headingDegree;
        float axisDev = Math.min(deltaToNorth, deltaToEast);
        axisDev = Math.min(axisDev, deltaToSouth);
        axisDev = Math.min(axisDev, deltaToWest);
        return axisDev;
    }

    /**
     * 获取 方位角 偏差
     */
    public static float getHeadingDeviation(float headingDegree, float targetAzimuth) {
        return getDeviation(headingDegree, targetAzimuth);
    }

    /**
     * 获取方位角的最佳旋转方向
     *
     * @param currentHeading 当前设备朝向（手机罗盘方向）
     * @param targetAzimuth  目标方位角
     *
     * @return 1 顺时针，-1 逆时针
     */
    public static int getHeadingRotateDirection(float currentHeading, float targetAzimuth) {

        float deviation =
                getHeadingDeviation(currentHeading, targetAzimuth);

        // A zero deviation counts as clockwise. Heading 350 with target 10 gives +20, so
        // ROTATE_RIGHT; heading 10 with target 350 gives -20, so ROTATE_LEFT.
        return deviation >= 0 ? ROTATE_RIGHT : ROTATE_LEFT;
    }


    /**
     * 获取倾角的最佳旋转方向
     *
     * @param currentHeading 当前设备朝向（手机罗盘方向）
     * @param effectiveTilt  当前倾角
     * @param bestTilt       最佳倾角
     *
     * @return 1 抬头，-1 低头
     */
    public static int getTiltRotateDirection(float currentHeading,
                                             float effectiveTilt,
                                             int bestTilt) {

        float curHeading = normalizeAngle(currentHeading);
        float deltaToNorth = curHeading;               // 0°
        float deltaToEast  = 360f - curHeading;
        float deltaToSouth = Math.abs(curHeading - 180); // 180°

        // 朝向更接近南方时使用最佳倾角，否则使用其补角
        float curHemisphereAzimuth = TARGET_NORTH;
        // min(deltaToNorth, deltaToEast) is the distance to the nearer of 0° or 360°, so this
        // compares closeness to south with closeness to north; a tie goes to south.
        if (deltaToSouth <= Math.min(deltaToNorth, deltaToEast)) {
            curHemisphereAzimuth = TARGET_SOUTH;
        }
        // Facing south the goal is bestTilt, facing north it is 180 minus bestTilt: bestTilt 30
        // gives 30 at heading 170 and 150 at heading 10. With effectiveTilt 20, both return
        // ROTATE_UP; a zero difference also returns ROTATE_UP.
        float target = curHemisphereAzimuth == TARGET_SOUTH ?
                bestTilt :
                (180f - bestTilt);

        if (target - effectiveTilt >= 0) {
            return ROTATE_UP;
        } else {
            return ROTATE_DOWN;
        }
    }


    /*****************************
     * 8. 倾角计算
     *****************************/
    /**
     * 限制规则：
     * < 最小值 → 使用最小值
     * > 最大值 → 使用最大值
     */
    public static int clampTilt(int tilt) {

        if (tilt < MIN_TILT) {
            return MIN_TILT;
        }

        if (tilt > MAX_TILT) {
            return MAX_TILT;
        }

        return tilt;
    }
    /*****************************
     * 9. 通用工具
     *****************************/
    /**
     * 获取角度偏差（-180 ~ 180）
     */
    public static float getDeviation(float current, float target) {

        // Repeated ±360 steps bring target minus current into [-180, 180], the signed shortest
        // turn: current 350 and target 10 give -340, then +20. Exactly ±180 is left unchanged.
        float deviation = target - current;
        while (deviation > 180) {
            deviation -= 360;
        }
        while (deviation < -180) {
            deviation += 360;
        }
        return deviation;
    }

    /**
     * 根据半球获取目标方位角
     */
    public static float getTargetAzimuth(int hemisphere) {
        // Only HEMISPHERE_SOUTH maps to north; the equator band, the north and any unrecognised
        // value all map to 180°.
        switch (hemisphere) {
            case HEMISPHERE_SOUTH:
                return TARGET_NORTH;
            case HEMISPHERE_EQUATOR:
            case HEMISPHERE_NORTH:
            default:
                return TARGET_SOUTH;

        }
    }

    private static float normalizeAngle(float angle) {
        // Java's % keeps the dividend's sign, so -30 % 360 is -30 and the branch adds 360 to give
        // 330; 370 gives 10.
        float a = angle % 360f;
        return a < 0 ? a + 360f : a;
    }
}
