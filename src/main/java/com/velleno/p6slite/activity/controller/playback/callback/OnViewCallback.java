/*
 * Click callbacks from the playback screen. Every method has an empty body, so a subclass
 * overrides only the events it handles and the rest are ignored. The base class defines no type
 * codes of its own; any int type passed in comes from the caller.
 */
package com.velleno.p6slite.activity.controller.playback.callback;

/**
 * 点击回调
 */
public abstract class OnViewCallback {
    //点击返回
    public  void onFinishActivity(int screeOritation){

    }
    //横竖屏切换
    public void changePortraitOrLand(int screeOrientation){

    }
    //选择时间
    public  void selectTime(long playbackStartTime,long playbackEndTime,long recordStartTime,long recordEndTime){

    }
    //拍照之前的操作
    public  void takePhotoClick(){

    }
    //控制播放
    public  void controlPlay(){

    }
    /**
     * Unlike takePhotoClick, which is for the step before capture, this hook is for the capture
     * itself; it is empty by default.
     */
    public  void takePhoto(){

    }
    //下载回放
    public  void downloadRecord(){

    }
    /**
     * The base class gives no meaning to type and does not check it; subclasses decide what the
     * values mean.
     */
    public void selectRecordType(int type) {

    }
    //选择月份
    public  void getRecordInfoByMonth(int year,int month){

    }
    public  void onPlaybackSeek(long selectTime){

    }
    public  void onTimeLineMove(boolean move){

    }
    public void changePlaybackMode(int type) {

    }
    public void setPlaybackSpeed(int type) {

    }

    public void onRecordChange(int type) {

    }

    public void onOpenRecord(boolean isOpen) {

    }

    public void isOpenSound(boolean isOpen) {

    }
}
