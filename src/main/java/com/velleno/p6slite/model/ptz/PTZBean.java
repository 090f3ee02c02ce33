/*
 * Carries which PTZ controls a camera view shows or supports, as independent boolean flags with
 * getters and setters on top of BasePTZBean. Zoom, focus, auto, the control switch and digital
 * zoom start shown; watch cruise, device cruise, scene memory and more presets start hidden. A
 * fresh instance therefore describes a basic zoomable PTZ until callers change it.
 */
package com.velleno.p6slite.model.ptz;

/**
 * @Description: PTZ设备类型
 */
public class PTZBean extends BasePTZBean {

    private boolean isShowPtzWatch = false;//手表巡航
    private boolean isShowPtzCruise = false;//是否显示设备巡航
    private boolean isShowPtzZoom = true;//变倍
    private boolean isShowPtzFocus = true;//变焦
    private boolean isShowPtzAuto = true;//自动
    private boolean isShowPtzSceneMemory = false;//双向记忆
    /**
     * The isPtz* flags record support, apart from the isShowPtz* display flags above; no setter
     * here links the two, so showing cruise and supporting it must each be set.
     */
    private boolean isPtzWatch = false;//手表巡航
    private boolean isPtzCruise = false;//是否支持设备巡航
    private boolean isShowPtzControl = true;    //云台开关
    private boolean isShowMorePreset = false;   //显示更多预置点
    private boolean isShowDigitZoom = true;//数字倍率缩放


    public boolean isPtzWatch() {
        return isPtzWatch;
    }

    /**
     * Setter names drop the field's is prefix, e.g. setPtzWatch writes isPtzWatch and
     * setShowPtzWatch writes isShowPtzWatch, so the two watch flags stay apart.
     */
    public void setPtzWatch(boolean ptzWatch) {
        isPtzWatch = ptzWatch;
    }

    public boolean isPtzCruise() {
        return isPtzCruise;
    }

    public void setPtzCruise(boolean ptzCruise) {
        isPtzCruise = ptzCruise;
    }

    public boolean isShowPtzWatch() {
        return isShowPtzWatch;
    }

    public void setShowPtzWatch(boolean showPtzWatch) {
        isShowPtzWatch = showPtzWatch;
    }

    public boolean isShowPtzCruise() {
        return isShowPtzCruise;
    }

    public void setShowPtzCruise(boolean showPtzCruise) {
        isShowPtzCruise = showPtzCruise;
    }

    public boolean isShowPtzZoom() {
        return isShowPtzZoom;
    }

    public void setShowPtzZoom(boolean showPtzZoom) {
        isShowPtzZoom = showPtzZoom;
    }

    public boolean isShowPtzFocus() {
        return isShowPtzFocus;
    }

    public void setShowPtzFocus(boolean showPtzFocus) {
        isShowPtzFocus = showPtzFocus;
    }

    public boolean isShowPtzAuto() {
        return isShowPtzAuto;
    }

    public void setShowPtzAuto(boolean showPtzAuto) {
        this.isShowPtzAuto = showPtzAuto;
    }

    public boolean isShowPtzSceneMemory() {
        return isShowPtzSceneMemory;
    }

    public void setShowPtzSceneMemory(boolean showPtzSceneMemory) {
        this.isShowPtzSceneMemory = showPtzSceneMemory;
    }

    public boolean isShowPtzControl() {
        return isShowPtzControl;
    }

    public void setShowPtzControl(boolean showPtzControl) {
        isShowPtzControl = showPtzControl;
    }

    public boolean isShowMorePreset() {
        return isShowMorePreset;
    }

    public void setShowMorePreset(boolean showMorePreset) {
        isShowMorePreset = showMorePreset;
    }

    public boolean isShowDigitZoom() {
        return isShowDigitZoom;
    }

    public void setShowDigitZoom(boolean showDigitZoom) {
        isShowDigitZoom = showDigitZoom;
    }
}
