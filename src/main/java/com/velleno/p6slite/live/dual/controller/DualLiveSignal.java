/*
 * Shows a signal icon in the live screen's title bar, and for cellular devices also the carrier
 * name. initData asks the device for its net card type and branches on it. Wi-Fi goes through
 * getNetCfg, getWifiInfo and an access-point query to a strength value mapped by setSignal. 4G
 * marks the live session in DevicesManage, then reads either the card info (a level and an
 * operator) or the card config (SignalVal), chosen by device capability. Each step is an
 * asynchronous command whose callback starts the next, and every branch writes to the one ivSignal
 * view made in initView.
 */
package com.velleno.p6slite.live.dual.controller;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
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
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

public class DualLiveSignal extends BaseLiveController {

    /**
     * Title bar passed in apart from rootView; both the signal icon and the operator label live
     * inside it.
     */
    protected View titleLayout;
    protected ImageView ivSignal;
    protected CmdNet mCmdNet;
    protected RelativeLayout rvTitle;

    public DualLiveSignal(View rootView, View titleLayout) {
        super(rootView);
        this.titleLayout = titleLayout;
    }

    @Override
    protected void initView() {
        rvTitle = titleLayout.findViewById(R.id.common_title_layout);
        mCmdNet = new CmdNet(mCmdManager);
        // Starts with no image; setSignal or the 4G callbacks give it one.
        ivSignal = new ImageView(mContext);

        // The view is added 500 ms later on a Handler tied to the calling thread's Looper.
        // getParams therefore reads the right-layout visibility at that moment, not during
        // initView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rvTitle.addView(ivSignal, getParams());
            }
        },500);
    }

    protected RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // When the right-hand title area is visible, the icon sits just left of it with a -5 dp
        // margin that pulls it closer. Otherwise it aligns to the parent end, 16 dp in.
        if (titleLayout.findViewById(R.id.common_title_right_layout).getVisibility() == View.VISIBLE) {
            params.rightMargin = ScreenUtils.dip2px(mContext, -5);
            params.addRule(RelativeLayout.LEFT_OF, R.id.common_title_right_layout);
        } else {
            params.rightMargin = ScreenUtils.dip2px(mContext, 16);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }

    @Override
    public void initData() {
        mCmdNet.getNetCardInfo(mDid, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String result, Intent intent) {
                // Only "wifi" and the types accepted by is4gNetCard are handled. Any other type
                // leaves the icon empty.
                String netCardType = intent.getStringExtra("netcardType");
                if ("wifi".equals(netCardType)) {
                    getNetCfg();
                } else if (DeviceUtils.is4gNetCard(netCardType)) {
                    // The 4G live flags are set before any card query, so they hold even if the
                    // query later fails.
                    DevicesManage.getInstance().set4GLive(true);
                    if (DeviceUtils.isCCTV4gPlay(mDeviceInfo)) {
                        DevicesManage.getInstance().setCctv4GLive(true);
                    }
                    get4GInfo();
                }
                return true;
            }
        });
    }

    private void getNetCfg() {
        mCmdNet.getNetCfg(mDid, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String result, Intent intent) {
                // A null list ends the chain without touching the icon.
                List<NetworkVO> list = (List<NetworkVO>) intent.getSerializableExtra("network");
                if (list == null) {
                    return true;
                }

                // Only the MAC of the first wireless interface is used.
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

    private void getWifiInfo(String wifiMac) {
        mCmdNet.getWifiInfo(mDid, wifiMac, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String result, Intent intent) {
                String ssid = intent.getStringExtra("ssid");
                initWifiSignalStrength(ssid);
                return true;
            }
        });
    }

    private void initWifiSignalStrength(final String ssid) {
        // An empty SSID stops here, because the access-point branch matches entries by SSID.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }

        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                CmdWifiAccessPointList cmdWifiAccessPointList = new CmdWifiAccessPointList(mCmdManager);
                // When WifiSignal equals 1, the strength comes from the WireInfo reply. For any
                // other value it comes from the access-point list entry whose SSID matches.
                if (dev_cap.WifiSignal == 1) {
                    cmdWifiAccessPointList.getWireAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String result, Intent intent) {
                            WireInfo mWireInfo = ModelConverter.convertXml(result, WireInfo.class);
                            if (mWireInfo == null) {
                                return true;
                            }
                            int w = mWireInfo.WifiSignalStrength;
                            setSignal(w);
                            return true;
                        }
                    });
                } else {
                    cmdWifiAccessPointList.getWifiAccessPointList(mDid, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String result, Intent intent) {
                            List<APListVO> apListVOList = XmlUtils.parseWIFIList(result);
                            if (apListVOList == null || apListVOList.isEmpty()) {
                                return true;
                            }
                            // There is no break, so every entry whose SSID matches (ignoring case)
                            // calls setSignal, and the last match decides the icon.
                            for (APListVO vo : apListVOList) {
                                if (!ssid.equalsIgnoreCase(vo.getSsid())) {
                                    continue;
                                }
                                int signal = Integer.parseInt(vo.getSignal());
                                setSignal(signal);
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

    private void setSignal(int signal) {
        // Four bands: 75 and up shows 01, 50 to 74 shows 02, 25 to 49 shows 03, and anything below
        // 25, negatives included, shows 04. For example, 62 shows 02.
        if (signal >= 75) {
            ivSignal.setImageResource(R.drawable.ic_white_wifi_01);
        } else if (signal >= 50) {
            ivSignal.setImageResource(R.drawable.ic_white_wifi_02);
        } else if (signal >= 25) {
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
                // A missing capability, or a UI version other than 1, uses the config query with
                // its SignalVal scale. Version 1 uses the card-info query, which returns a small
                // level and the operator.
                if (cap == null || cap._4GConfigUIVersion != 1) {
                    get4GCardCfg();
                } else {
                    get4GCardInfo();
                }
            }
        });
    }

    private void get4GCardInfo() {
        new Cmd4GCardInfo(mCmdManager).get4GCardInfo(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                Card4GInfo card4GInfo = EasyGson.fromXml(result, Card4GInfo.class);
                int signalstrength = Integer.parseInt(card4GInfo.signalstrength);
                int resId;
                // Levels 0, 1, 2 and 3 map to cctv_wifi_1 through cctv_wifi_4. Every other value,
                // such as 4 or -1, shows cctv_wifi_5.
                switch (signalstrength) {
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
                }
                ivSignal.setVisibility(View.VISIBLE);
                ivSignal.setImageResource(resId);
                // The operator label is only filled from this path; the config path never touches
                // it.
                showOperator(card4GInfo);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                LogUtils.e("get4GCardInfo", "onTimeOut");
            }
        });
    }

    private void showOperator(Card4GInfo card4GInfo) {
        // rvTitle is set in initView. Without it, or without the operator text view, the label
        // keeps its current state.
        if (rvTitle == null) {
            return;
        }
        TextView tvOperator = rvTitle.findViewById(R.id.common_title_left_text);
        if (card4GInfo == null
                || TextUtils.isEmpty(card4GInfo.operator)
                || tvOperator == null
                || mRootView == null) {
            return;
        }
        tvOperator.setVisibility(View.VISIBLE);
        // Only these three operator strings, matched exactly and case-sensitively, get a localized
        // name. Any other value hides the label.
        switch (card4GInfo.operator) {
            case "CHINA MOBILE":
                tvOperator.setText(mRootView.getResources().getString(R.string.china_mobile));
                break;
            case "CHN-CT":
                tvOperator.setText(mRootView.getResources().getString(R.string.china_telecom));
                break;
            case "CHN-UNICOM":
                tvOperator.setText(mRootView.getResources().getString(R.string.china_unicom));
                break;
            default:
                tvOperator.setVisibility(View.GONE);
                break;
        }
    }

    private void get4GCardCfg() {
        new Cmd4GCardInfo(mCmdManager).get4GCardCfg(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                CFG_4GCARD cfg_4GCARD = XmlUtils.parse4GCARDCFG(result);
                int resId;
                // A null config, an empty value or a negative value leaves the icon unchanged.
                if (cfg_4GCARD != null && !TextUtils.isEmpty(cfg_4GCARD.SignalVal) && Integer.parseInt(cfg_4GCARD.SignalVal) >= 0) {
                    int signalStrength = Integer.parseInt(cfg_4GCARD.SignalVal);
                    // Bands of about 20: 81 and up shows cctv_wifi_5, 61 to 80 shows _4, 41 to 60
                    // shows _3, 21 to 40 shows _2 and 0 to 20 shows _1. For example, SignalVal 55
                    // shows cctv_wifi_3.
                    if (signalStrength >= 81) {
                        resId = R.drawable.cctv_wifi_5;
                    } else if (signalStrength >= 61 && signalStrength <= 80) {
                        resId = R.drawable.cctv_wifi_4;
                    } else if (signalStrength >= 41 && signalStrength <= 60) {
                        resId = R.drawable.cctv_wifi_3;
                    } else if (signalStrength >= 21 && signalStrength <= 40) {
                        resId = R.drawable.cctv_wifi_2;
                    } else if (signalStrength <= 20) {
                        resId = R.drawable.cctv_wifi_1;
                    } else {
                        resId = R.drawable.cctv_wifi_5;
                    }
                    ivSignal.setVisibility(View.VISIBLE);
                    // Unlike the other paths, this one sets the view's background instead of its
                    // image source.
                    ivSignal.setBackground(mContext.getResources().getDrawable(resId));
                }
                return true;
            }
        });
    }
}
