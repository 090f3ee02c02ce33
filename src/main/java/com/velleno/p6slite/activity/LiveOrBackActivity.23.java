package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager.LiveDisconnectListener;
import com.velleno.p6slite.cmd.CmdImages;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.ptz.BasePTZBean;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.popupwindow.BasePTZPopupWindow;
import com.velleno.p6slite.utils.device.IrcutUtils;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener,
        OnClickListener, P2POfflineListener, LiveDisconnectListener {

    private LinearLayout monitorContent;

    private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>();
    private int channelCurSelected = 0;
    private MonitorInfo curSelectedMonitor;

    private Context mContext;
    private BasePTZPopupWindow mPopupWindow = null;

    private IRCUT ircut;

    private BaseLandSpaceViewControl landSpaceViewControl;

    private Handler handler;

    /**
     * Does nothing until the IR-cut config is loaded. It then sends the edited config to the
     * selected channel over the HTTP config action.
     */
    private void setIrcut() {
        if (null==ircut){
            return;
        }
        handler.removeMessages(140);
        handler.sendEmptyMessage(130);
        // A Sensitivity of 0 is sent as 25. This and the changes below are made on the shared
        // ircut object before the XML is built, so they stay after the call.
        if (ircut.Sensitivity ==0){
            ircut.Sensitivity=25;
        }
        // The switch time comes from the field that matches the mode and is never below 3.
        // InitiveSwitchTime 1 sends 3, and 5 sends 5. Any mode other than "initiative" uses
        // PassivitySwitchTime.
        int swithTime = TextUtils.equals("initiative",ircut.Mode) ? Math.max(ircut.InitiveSwitchTime,3) : Math.max(ircut.PassivitySwitchTime,3);
        ircut.SwitchTime=swithTime;
        // A "true" flag, in any letter case, is rewritten to the word "reverse" before it goes
        // into the XML.
        if ("true".equalsIgnoreCase(ircut.IrCutReverse)){
            ircut.IrCutReverse = "reverse";
        }
        String ircutxml;
        // A single-channel device is always sent channel 1. Otherwise the selected list entry's
        // 0-based channel is sent 1-based. The DID always comes from curSelectedMonitor.
        if (devices.get(channelCurSelected).getChannelSize()== 1){
            ircutxml = IrcutUtils.getIrcutXML(ircut);
            CmdImages.putIrCutFilter(curSelectedMonitor.getDid(),1+0,ircutxml,"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

        }else {
            ircutxml = IrcutUtils.getIrcutXML(ircut);
            int nCurrentChannelNo = devices.get(channelCurSelected).getChannel() + 1;
            CmdImages.putIrCutFilter(curSelectedMonitor.getDid(),nCurrentChannelNo,ircutxml,"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

        }
    }

    /**
     * Position 4 is the only one that shows the PTZ panel. Position 1 also opens the preset
     * keypad.
     */
    private void ptzControl(int position) {
        if (position == 1) {
            showPopPtzPointer();
            showPtz(false);
        } else if (position == 2) {
            showPtz(false);
        } else if (position == 3) {
            showPtz(false);
        } else if (position == 4) {
            showPtz(true);
        } else if (position == 5) {
            showPtz(false);
        } else if (position == 6) {
            showPtz(false);
        } else if (position == 7) {
            showPtz(false);
        }

    }

    /**
     * This is the landscape form of ptzControl. It passes the position to the landscape view
     * control first, and position 7 also refreshes the zoom label.
     */
    private void ptzControlLand(int position) {
        landSpaceViewControl.ptzControlLand(position);
        if (position == 1) {
            showPopPtzPointer();
            showPtz(false);
        } else if (position == 2) {
            showPtz(false);
        } else if (position == 3) {
            showPtz(false);
        } else if (position == 4) {
            showPtz(true);
        } else if (position == 5) {
            showPtz(false);
        } else if (position == 6) {
            showPtz(false);
        } else if (position == 7) {
            showZoomText();
            showPtz(false);
        }

    }

    float magnify;

    /**
     * The zoom label is magnify/4 + 1 with one decimal, so 0 gives "1.0x" and 6 gives "2.5x". The
     * open PTZ popup is updated only while it is showing.
     */
    private void showZoomText() {
        DecimalFormat    df   = new DecimalFormat("0.0");//格式化小数，不足的补0
        String           fps    = df.format(magnify / 4 + 1);//返回的是String类型的
        String value = fps + "x";
        landSpaceViewControl.setText(R.id.land_tv_zoom,value);
        if (mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.setData(new BasePTZBean(value));
        }
    }

    private PopupWindow ptzPop;

    /**
     * Opens the preset keypad over the live view. Landscape uses a wrap-height popup with no
     * dismiss strip. Portrait fills the screen and closes from ll_ptzPop_dismiss.
     */
    private void showPopPtzPointer() {

        View root = null;
        LayoutInflater layout = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root = layout.inflate(R.layout.dialog_live_ptz_position_land, null);
            ptzPop = new PopupWindow(root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            root = layout.inflate(R.layout.dialog_live_ptz_position, null);
            LinearLayout ll_ptzPop_dismiss = root
                    .findViewById(R.id.ll_ptzPop_dismiss);
            ptzPop = new PopupWindow(root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ll_ptzPop_dismiss.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ptzPop.dismiss();
                }
            });

        }
        TextView pointer_set = root
                .findViewById(R.id.ptz_pointer_set);
        TextView pointer_goto = root
                .findViewById(R.id.ptz_pointer_goto);
        TextView tv_delete = root
                .findViewById(R.id.live_ptz_dialog_delete);
        TextView tv_0 = root
                .findViewById(R.id.live_ptz_dialog_0);
        TextView tv_1 = root
                .findViewById(R.id.live_ptz_dialog_1);
        TextView tv_2 = root
                .findViewById(R.id.live_ptz_dialog_2);
        TextView tv_3 = root
                .findViewById(R.id.live_ptz_dialog_3);
        TextView tv_4 = root
                .findViewById(R.id.live_ptz_dialog_4);
        TextView tv_5 = root
                .findViewById(R.id.live_ptz_dialog_5);
        TextView tv_6 = root
                .findViewById(R.id.live_ptz_dialog_6);
        TextView tv_7 = root
                .findViewById(R.id.live_ptz_dialog_7);
        TextView tv_8 = root
                .findViewById(R.id.live_ptz_dialog_8);
        TextView tv_9 = root
                .findViewById(R.id.live_ptz_dialog_9);
        EditText etPointer = root.findViewById(R.id.ptz_pointer_et);
        // Preset number typed on the keypad
        final StringBuffer ptzStr = new StringBuffer();

        pointer_set.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty buffer is checked first because parseInt would throw on it. Preset 0 is
                // also rejected, since 0 is not a keypad value.
                if (ptzStr.toString().length() == 0) {
                    showToast(R.string.ptz_point_tips);
                    return;
                }
                if (Integer.parseInt(ptzStr.toString()) == 0) {
                    showToast(R.string.ptz_point_tips);
                    return;
                }
                // The keypad takes presets 1 to 256, but the device takes them 0-based, so Param1
                // is one less (keypad 1 sends 0, 256 sends 255). The channel in the path is
                // 1-based (channel 0 becomes /PTZ/1/).
                String ptzCmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set\r\n" + "\r\n" + "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), ptzCmd, "");
                handler.sendEmptyMessage(130);
            }
        });
        pointer_goto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length() == 0) {
                    showToast(R.string.ptz_point_tips);
                    return;
                }
                if (Integer.parseInt(ptzStr.toString()) == 0) {
                    showToast(R.string.ptz_point_tips);
                    return;
                }
                // Same 0-based preset and 1-based channel mapping as Set, with Goto in place of
                // Set.
                String ptzCmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto\r\n" + "\r\n" + "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), ptzCmd, "");
                handler.sendEmptyMessage(130);
            }
        });

        tv_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ptzStr.toString().length() > 0) {
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                    etPointer.setText(ptzStr.toString());
                }

            }
        });
        tv_0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("0");
                // Each digit is appended first and removed again if the number would pass 256, so
                // "25" then "7" stays "25". This keeps the buffer at most 256, which is always a
                // valid int for parseInt.
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("1");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("5");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("6");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_9.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("9");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        // Focusable with a transparent background, the popup takes key and outside touches and is
        // dismissed by them.
        ptzPop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
        ptzPop.setBackgroundDrawable(dw);

        ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);
        // The window alpha is kept at 1, so the live view is not dimmed behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        // On dismiss, alpha goes back to 1 and ptzPop is cleared so the next open builds a new
        // popup. Position 4 is then replayed for the current orientation, which brings back the
        // PTZ panel that position 1 hid.
        ptzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                ptzPop = null;
                if (isScreenOriatationPortrait(mContext)) {
                    ptzControl(4);
                }else {
                    ptzControlLand(4);
                }

            }
        });
    }


}
