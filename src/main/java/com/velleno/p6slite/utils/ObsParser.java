/*
 * Builds ObsPlanBean lists from a get-device response parsed by ObsJsonParser.parseOBSGetDevice.
 * Bought entries with code 200 become beans whose type comes from getObsType. Not-bought entries
 * become type 164 when their code is 200, and type 165 with an empty device ID when it is 1008. A
 * did that does not resolve to a DeviceInfo in the FList singleton is skipped. parseObsPlanBean
 * also filters by the device's attributes and copies more plan fields, while parseObsPlanBeanByAdd
 * keeps every known device.
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.obsreturn.OBS_GET_DEVICE;

import java.util.ArrayList;
import java.util.List;

public class ObsParser {


    /**
     * Returns an empty list for empty json, a null parse result or null data. Bought entries are
     * added before not-bought ones, each group in response order.
     */
    public static List<ObsPlanBean> parseObsPlanBean(String json) {
        List<ObsPlanBean> obsPlanBeans = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            OBS_GET_DEVICE obs_get_device = ObsJsonParser.parseOBSGetDevice(json);
            if (obs_get_device != null) {
                OBS_GET_DEVICE.DataBean data = obs_get_device.getData();
                if (data != null) {
                    List<OBS_GET_DEVICE.DataBean.DateBuyBean> dateBuy = data.getDateBuy();
                    List<OBS_GET_DEVICE.DataBean.DateNotBuyBean> dateNotBuy = data.getDateNotBuy();

                    for (OBS_GET_DEVICE.DataBean.DateBuyBean dateBuyBean : dateBuy) {
                        if (dateBuyBean.getCodeX() == 200) {
                            String did = dateBuyBean.getDid();
                            if (!TextUtils.isEmpty(did)) {
                                //获取到购买的did
                                DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
                                // && binds tighter than ||, so a device passes when isHost(attr3)
                                // is true, or when isGuest(attr3) and hasPlaybackRight(attr2) are
                                // both true.
                                if (deviceInfo != null && (DeviceUtils.isHost(deviceInfo.getAttr3()) || DeviceUtils.isGuest(deviceInfo.getAttr3()) && DeviceUtils.hasPlaybackRight(deviceInfo.getAttr2()))) {
                                    String nickName = deviceInfo.getNickName();
                                    int obsType = getObsType(dateBuyBean);
                                    // This constructor also carries comboName, isDue and
                                    // messageType, which parseObsPlanBeanByAdd does not pass.
                                    ObsPlanBean obsPlanBean = new ObsPlanBean(did, nickName, obsType, dateBuyBean.getRemain(), dateBuyBean.getDeviceId(), dateBuyBean.comboName, dateBuyBean.isDue,dateBuyBean.messageType);
                                    obsPlanBean.historyOpenAi = dateBuyBean.getHistoryOpenAi();
                                    obsPlanBeans.add(obsPlanBean);
                                }
                            }
                        }
                    }

                    // Not-bought entries with codes other than 200 and 1008 add nothing.
                    for (OBS_GET_DEVICE.DataBean.DateNotBuyBean dateNotBuyBean : dateNotBuy) {
                        if (dateNotBuyBean.getCodeX() == 200) {
                            String did = dateNotBuyBean.getDid();
                            if (!TextUtils.isEmpty(did)) {
                                //获取到未购买的did
                                DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
                                if (deviceInfo != null && (DeviceUtils.isHost(deviceInfo.getAttr3()) || DeviceUtils.isGuest(deviceInfo.getAttr3()) && DeviceUtils.hasPlaybackRight(deviceInfo.getAttr2()))) {
                                    String nickName = deviceInfo.getNickName();
                                    // An empty string is passed in the slot where bought entries
                                    // pass getRemain().
                                    ObsPlanBean obsPlanBean = new ObsPlanBean(did, nickName, 164, "", dateNotBuyBean.getDeviceId());
                                    obsPlanBean.historyOpenAi = dateNotBuyBean.getHistoryOpenAi();
                                    obsPlanBeans.add(obsPlanBean);
                                }
                            }
                        } else if (dateNotBuyBean.getCodeX() == 1008){
                            String did = dateNotBuyBean.getDid();
                            if (!TextUtils.isEmpty(did)) {
                                //获取到未购买的did
                                DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
                                if (deviceInfo != null && (DeviceUtils.isHost(deviceInfo.getAttr3()) || DeviceUtils.isGuest(deviceInfo.getAttr3()) && DeviceUtils.hasPlaybackRight(deviceInfo.getAttr2()))) {
                                    String nickName = deviceInfo.getNickName();
                                    // For code 1008, the device ID is passed empty as well, unlike
                                    // the code-200 branch, which keeps the entry's device ID.
                                    ObsPlanBean obsPlanBean = new ObsPlanBean(did, nickName, 165, "", "");
                                    obsPlanBean.historyOpenAi = dateNotBuyBean.getHistoryOpenAi();
                                    obsPlanBeans.add(obsPlanBean);
                                }
                            }
                        }
                    }
                }
            }
        }
        return obsPlanBeans;
    }

    /**
     * Checks run in order, so a due entry gets 162 even if lifeTime is 1, and a null entry is
     * treated like a due one. Example: isDue false, lifeTime 0, signStatus 1 and payWay 1 gives
     * 161; the same with payWay 2 gives 163.
     */
    public static int getObsType(OBS_GET_DEVICE.DataBean.DateBuyBean dateBuyBean) {
        int obsType;
        if (dateBuyBean == null || dateBuyBean.isDue()) {
            obsType = 162;
        } else if (dateBuyBean.lifeTime == 1) {
            obsType = 160;
        } else {
            if (dateBuyBean.signStatus == 1 && dateBuyBean.payWay == 1) {
                obsType = 161;
            } else {
                obsType = 163;
            }
        }
        return obsType;
    }

    /**
     * Uses the same traversal and type codes as parseObsPlanBean, but includes any device known to
     * FList whatever its attributes. historyOpenAi, isDue and messageType are not copied into the
     * beans.
     */
    public static List<ObsPlanBean> parseObsPlanBeanByAdd(String json) {
        List<ObsPlanBean> obsPlanBeans = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            OBS_GET_DEVICE obs_get_device = ObsJsonParser.parseOBSGetDevice(json);
            if (obs_get_device != null) {
                OBS_GET_DEVICE.DataBean data = obs_get_device.getData();
                if (data != null) {
                    List<OBS_GET_DEVICE.DataBean.DateBuyBean> dateBuy = data.getDateBuy();
                    List<OBS_GET_DEVICE.DataBean.DateNotBuyBean> dateNotBuy = data.getDateNotBuy();

                    for (OBS_GET_DEVICE.DataBean.DateBuyBean dateBuyBean : dateBuy) {
                        if (dateBuyBean.getCodeX() == 200) {
                            String did = dateBuyBean.getDid();
                            if (!TextUtils.isEmpty(did)) {
                                //获取到购买的did
                                DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
                                if (deviceInfo != null) {
                                    String nickName = deviceInfo.getNickName();
                                    int obsType = getObsType(dateBuyBean);
                                    ObsPlanBean obsPlanBean = new ObsPlanBean(did, nickName, obsType, dateBuyBean.getRemain(), dateBuyBean.getDeviceId(), dateBuyBean.comboName);
                                    obsPlanBeans.add(obsPlanBean);
                                }
                            }
                        }
                    }

                    for (OBS_GET_DEVICE.DataBean.DateNotBuyBean dateNotBuyBean : dateNotBuy) {
                        if (dateNotBuyBean.getCodeX() == 200) {
                            String did = dateNotBuyBean.getDid();
                            if (!TextUtils.isEmpty(did)) {
                                //获取到未购买的did
                                DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
                                if (deviceInfo != null) {
                                    String nickName = deviceInfo.getNickName();
                                    ObsPlanBean obsPlanBean = new ObsPlanBean(did, nickName, 164, "", dateNotBuyBean.getDeviceId());
                                    obsPlanBeans.add(obsPlanBean);
                                }
                            }
                        } else if (dateNotBuyBean.getCodeX() == 1008){
                            String did = dateNotBuyBean.getDid();
                            if (!TextUtils.isEmpty(did)) {
                                //获取到未购买的did
                                DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
                                if (deviceInfo != null) {
                                    String nickName = deviceInfo.getNickName();
                                    ObsPlanBean obsPlanBean = new ObsPlanBean(did, nickName, 165, "", "");
                                    obsPlanBeans.add(obsPlanBean);
                                }
                            }
                        }
                    }
                }
            }
        }
        return obsPlanBeans;
    }
}
