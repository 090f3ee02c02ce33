/*
 * Base for alarm controllers that pass switch and schedule changes between sibling controllers
 * through a shared DataController. A switch change goes out through sendSwitchChanged to
 * dataController, while handling an incoming one is left to subclasses through
 * receiveSwitchChange. Schedule changes are forwarded to timeController.
 */
package com.velleno.p6slite.cctv.alarm.controller;

import android.view.View;

import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;

import java.util.ArrayList;

public abstract class BaseAlarmController extends BaseController {

    public static final int TYPE_MOVE = 0;//移动侦测
    public static final int TYPE_OFFDUTY = 1;//人员脱岗
    public static final int TYPE_PASS = 2;//越界侦测
    public static final int TYPE_ELECTRONIC = 3;//电子围栏
    public static final int TYPE_CROSS = 4;//移动穿越
    public static final int TYPE_FACE_SNAP = 5;//人脸抓拍
    public static final int TYPE_FACE = 6;//人脸识别
    public static final int TYPE_CAR_SNAP = 7;//车牌抓拍
    public static final int TYPE_CAR_FLOW = 8;//车流统计
    public static final int TYPE_FIRE = 9;//火警侦测
    public static final int TYPE_CAR = 10;//车身侦测
    public static final int TYPE_EBIKE = 11;//电瓶车侦测
    public static final int TYPE_PERSON_STATISTIC = 12;//人流统计

    protected DataController dataController;
    /**
     * Not assigned in this class; until it is, receiveTimeChange does nothing.
     */
    protected BaseTimeController timeController;

    public BaseAlarmController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView);
        this.dataController = dataController;
    }

    public abstract void receiveSwitchChange(int type);

    public void sendSwitchChanged(int type) {
        // With no DataController the change is dropped without error.
        if (dataController != null)
            dataController.setSwitchChanged(type);
    }

    public void receiveTimeChange(int type, ArrayList<String> stringArrayList, Object obj) {
        if (timeController != null)
            timeController.receiveTimeChange(type, stringArrayList, obj);
    }
}
