/*
 * Places a signal icon in the screen's title bar, to the left of its right-hand layout, and
 * reports taps on it to an optional listener. Private query chains fetch the device's network
 * state and swap the icon to match its strength. For Wi-Fi, getNetCfg finds the wireless
 * interface, getWifiInfo reads its SSID, and initWifiSignalStrength reads the strength, either
 * from a single report or by matching the SSID in the access point list; setSignal then picks one
 * of four icons. For 4G, get4GInfo checks the capability version and calls either get4GCardInfo,
 * which maps a level from 0 to 3, or get4GCardCfg, which maps a value in ranges of 20. The 4G
 * results are set as the view background.
 */
package com.velleno.p6slite.mall.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.cmd.network.CmdWifiAccessPointList;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.WireInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.CFG_4GCARD;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

public class MallLiveSignal extends BaseLiveController {

    /**
     * The icon is created in code and added to rvTitle in initView; it is not inflated from a
     * layout.
     */
    private ImageView ivSignal;
    private RelativeLayout rvTitle;
    private CmdNet mCmdNet;
    private OnItemClickListener mListener;

    public MallLiveSignal(View parent, View title) {
        super(parent);
        // The title bar container comes from the separate title view, not from the parent view.
        rvTitle = title.findViewById(R.id.common_title_layout);
        mCmdNet = new CmdNet(mCmdManager);
    }

    @Override
    protected void initView() {
        ivSignal = new ImageView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // A margin of -5 dp pulls the icon 5 dp to the right, closer to the right-hand layout.
        layoutParams.rightMargin = ScreenUtils.dip2px(mContext, -5);
        // Anchoring to common_title_right_layout requires that view to be a sibling in the same
        // RelativeLayout.
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.common_title_right_layout);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rvTitle.addView(ivSignal, layoutParams);
    }

    @Override
    public void initData() {
        //信号
        ivSignal.setImageResource(R.mipmap.live_algorithm);
        // The default icon is shown straight away, before any strength is known.
        ivSignal.setVisibility(View.VISIBLE);
        ivSignal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setOnItemClickListener has supplied a listener.
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
    }


    private void getNetCfg() {
        mCmdNet.getNetCfg(mDid, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String xml, Intent it) {
                // The interface list travels as a serializable extra under "network"; a missing
                // list ends the chain with no icon change.
                List<NetworkVO> list = (List<NetworkVO>) it.getSerializableExtra("network");
                if (list == null) {
                    return true;
                }
                // Only the first interface whose type is "wireless" is followed, and its MAC
                // selects which Wi-Fi details to read.
                for (NetworkVO networkVO : list) {
                    if ("wireless".equals(networkVO.getType())) {
                        getWifiInfo(networkVO.getMac());
                        break;
                    }
                }
                return true;
            }
        });
    }

    private void getWifiInfo(String mac) {
        mCmdNet.getWifiInfo(mDid, mac, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                String ssid = intent.getStringExtra("ssid");
                initWifiSignalStrength(ssid);
                return true;
            }
        });
    }

    /**
     * 添加wifi连接的信号强度图标
     */
    private void initWifiSignalStrength(final String ssid) {
        // Without an SSID the strength lookup is skipped, because the access point branch needs it
        // for matching.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                CmdWifiAccessPointList cmdWifiAccessPointList = new CmdWifiAccessPointList(mCmdManager);
                // With WifiSignal equal to 1, the device reports the strength directly in one
                // record. Any other value means scanning the access point list for the connected
                // SSID.
                if (cap.WifiSignal == 1) {
                    cmdWifiAccessPointList.getWireAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String result, Intent intent) {
                            WireInfo wireInfo = ModelConverter.convertXml(result, WireInfo.class);
                            // A reply that cannot be converted leaves the current icon in place.
                            if (wireInfo == null) {
                                return true;
                            }
                            int wifiSignalStrength = wireInfo.WifiSignalStrength;
                            setSignal(wifiSignalStrength);
                            return true;
                        }
                    });
                } else {
                    cmdWifiAccessPointList.getWifiAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String result, Intent intent) {
                            List<APListVO> apList = XmlUtils.parseWIFIList(result);
                            if (apList == null || apList.isEmpty()) {
                                return true;
                            }
                            for (APListVO wifiListVO : apList) {
                                String _ssid = wifiListVO.getSsid();
                                // The comparison ignores case. If several entries match, each one
                                // calls setSignal and the last one decides the icon.
                                if (!ssid.equalsIgnoreCase(_ssid)) continue;
                                String strSignal = wifiListVO.getSignal();
                                int wifiSignalStrength = Integer.parseInt(strSignal);
                                setSignal(wifiSignalStrength);
                            }
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
    }

    private void setSignal(int wifiSignalStrength) {
        // The thresholds fall in steps of 25. For example, 80 gives ic_white_wifi_01, 60 gives
        // _02, 30 gives _03, and 10 or any negative value gives _04.
        if (wifiSignalStrength >= 75) {
            //wifi信号强度
            ivSignal.setImageResource(R.drawable.ic_white_wifi_01);
        } else if (wifiSignalStrength >= 50) {
            ivSignal.setImageResource(R.drawable.ic_white_wifi_02);
        } else if (wifiSignalStrength >= 25) {
            ivSignal.setImageResource(R.drawable.ic_white_wifi_03);
        } else {
            ivSignal.setImageResource(R.drawable.ic_white_wifi_04);
        }
        ivSignal.setVisibility(View.VISIBLE);
    }

    private void get4GInfo() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // A missing capability set, or any UI version other than 1, falls back to the card
                // configuration query.
                if (cap != null && cap._4GConfigUIVersion == 1) {
                    get4GCardInfo();
                } else {
                    get4GCardCfg();
                }
            }
        });
    }

    private void get4GCardInfo() {
        Cmd4GCardInfo cmd4GCardInfo = new Cmd4GCardInfo(mCmdManager);
        cmd4GCardInfo.get4GCardInfo(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent context) {
                Card4GInfo _4GInfo = EasyGson.fromXml(result, Card4GInfo.class);
                // Levels 0 to 3 map to cctv_wifi_1 to cctv_wifi_4, and any other number maps to
                // cctv_wifi_5. For example, a level of 2 gives cctv_wifi_3.
                int signal = Integer.parseInt(_4GInfo.signalstrength);
                int resId = 0;
                switch (signal) {
                    case 0:
                        resId = R.drawable.cctv_wifi_1;
                        break;
                    case 1:
                        resId = R.drawable.cctv_wifi_2;
                        break;
                    case 2:
                        resId = R.drawable.cctv_wifi_3;
                        break;
                    case 3:
                        resId = R.drawable.cctv_wifi_4;
                        break;
                    default:
                        resId = R.drawable.cctv_wifi_5;
                        break;
                }
                //4g信号强度
                ivSignal.setVisibility(View.VISIBLE);
                // The drawable is applied as the background, unlike setSignal, which sets the
                // image source.
                ivSignal.setBackground(mContext.getResources().getDrawable(resId));
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                LogUtils.e("get4GCardInfo", "onTimeOut");
            }
        });
    }

    /****
     * 下面是4G卡设备
     */
    private void get4GCardCfg() {
        Cmd4GCardInfo cmd4GCardInfo = new Cmd4GCardInfo(mCmdManager);
        cmd4GCardInfo.get4GCardCfg(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent context) {
                CFG_4GCARD cfg_4GCARD = XmlUtils.parse4GCARDCFG(result);
                // An empty or negative SignalVal leaves the icon as it is.
                if (cfg_4GCARD != null && !TextUtils.isEmpty(cfg_4GCARD.SignalVal)
                        && Integer.parseInt(cfg_4GCARD.SignalVal) >= 0) {
                    int value = Integer.parseInt(cfg_4GCARD.SignalVal);
                    // Every value of 0 or more reaches one of the branches below, so this starting
                    // value only matters as a default.
                    int resId = R.drawable.cctv_wifi_5;
                    // For example, 95 gives cctv_wifi_5, 55 gives cctv_wifi_3 and 20 gives
                    // cctv_wifi_1.
                    if (value > 80) {
                        resId = R.drawable.cctv_wifi_5;
                    } else if (value >= 61 && value <= 80) {
                        resId = R.drawable.cctv_wifi_4;
                    } else if (value >= 41 && value <= 60) {
                        resId = R.drawable.cctv_wifi_3;
                    } else if (value >= 21 && value <= 40) {
                        resId = R.drawable.cctv_wifi_2;
                    } else if (value <= 20) {
                        resId = R.drawable.cctv_wifi_1;
                    }
                    //4g信号强度
                    ivSignal.setVisibility(View.VISIBLE);
                    ivSignal.setBackground(mContext.getResources().getDrawable(resId));
                }
                return true;
            }

        });
    }

    /**
     * Has a single callback with no arguments, fired from the icon's click handler.
     */
    public interface OnItemClickListener {
        void onClick();
    }


    /**
     * Replaces any earlier listener; passing null turns tap handling off again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

}
