package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.ToastUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

/**
 * 四窗口预览
 */
public class FourWayPreviewActivity extends CanBackByFragmentActivity implements IAVListener, OnClickListener {
    private TextView chooseLiveview, choosePlayback;
    private View v_live_line, v_playback_line;
    private LinearLayout monitorContent;

    private ImageView mImgIrcut;
    private ArrayList<MonitorInfo> devices = new ArrayList<>();

    private IRCUT ircut;
    private int channelCurSelected = 0;
    private boolean isRecording = false;
    private boolean isSupportPTZ = false;
    private boolean fullScreen = false;
    /**
     * Holds 20 or 40; queryIrcut switches between them.
     */
    private int controlBarView = 20;
    private PopupWindow ptzPop;
    private ArrayList<MonitorInfo> totalDevices, playDevices, nextDecices;
    private ArrayList<MonitorInfo> openLists, closeLists;

    private MonitorInfo curSelectedMonitor;

    private ChannelType isInitMode;
    private long endTimeByMills = 0;
    private long middleTimeLong;
    private Timer mTimer;
    private Handler handler;
    private BroadcastReceiver receiver;
    private Dialog exitDialog;
    /**
     * Count of time updates still to be skipped after a seek.
     */
    private int seekTimeCount;
    private int m_timezoneOffset;
    private Calendar calendar;
    /**
     * Last time value received from the stream, used to ignore repeats.
     */
    private int in_iMsec;
    /**
     * 1 means playback is playing; time updates are handled only in that state.
     */
    private int mediaCurState;
    private boolean isPause;

    private void plakbackChangeRed() {
        int red = getResources().getColor(R.color.toolbar_view_landscape_bg);
        choosePlayback.setTextColor(red);
        v_playback_line.setBackgroundColor(red);
    }

    private void playBackChangeGray() {
        choosePlayback.setTextColor(ContextCompat.getColor(this, R.color.custom));
        v_playback_line.setBackgroundColor(Color.WHITE);
    }

    private void LiveChangeRed() {
        int red = ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        chooseLiveview.setTextColor(red);
        v_live_line.setBackgroundColor(red);
    }

    private void LiveChangeGray() {
        chooseLiveview.setTextColor(ContextCompat.getColor(this, R.color.custom));
        v_live_line.setBackgroundColor(Color.WHITE);
    }

    /**
     * Grid mode of the preview; onDestroy closes FOUR differently from the other modes.
     */
    private enum ChannelType {
        ONE, FOUR, NINE, HEX
    }

    //窗口广播监听
    private void regFilter() {
        // The receiver must be assigned before this runs; the same object is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        filter.addAction("com.welteren.gcd10000.RET_OPENSTREAM");
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        filter.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        filter.addAction("MonitorView_RECORD_DEVICE_SUCCESS");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//连通改变
        filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");//设备状态

        // 抓拍 音频 录制 Ptz 双向语音 画质
        filter.addAction("LiveChooseFragment_ACTION_CAPTURE");
        filter.addAction("LiveChooseFragment_ACTION_SOUND");
        filter.addAction("LiveChooseFragment_ACTION_RECORD");
        filter.addAction("LiveChooseFragment_ACTION_PTZ");
        filter.addAction("LiveChooseFragment_ACTION_SPEAK_START");
        filter.addAction("LiveChooseFragment_ACTION_SPEAK_STOP");
        filter.addAction("LiveChooseFragment_ACTION_QUALITY");

        // 按月查询回放日期
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        // 按天查询回放内容
        filter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
        // 返回回放开始消息请求码
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
        // seek请求码 返回
        filter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");

        // 抓拍 录像 选择日期 录像下载
        filter.addAction("PlayBackChooseFragment_ACTION_CAPTURE");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD");
        filter.addAction("PlayBackChooseFragment_ACTION_CHOOSE_DATE");
        filter.addAction("PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        //前后台切换
        filter.addAction("APPLICATION_FRONT");
        BroadcastUtils.regBroadcastReceiver(this, receiver, filter);
    }

    @Override
    public void onDestroy() {

        if (receiver != null)
            unregisterReceiver(receiver);

        // Pending messages are dropped before the video is closed and the lists are nulled below,
        // so no queued message runs against a null list.
        handler.removeCallbacksAndMessages(null);

        // The video has to be closed while playDevices still holds the list; it is nulled only
        // afterwards. The FOUR mode uses closeAllVideo and every other mode is closed by its own
        // mode.
        if (playDevices != null && playDevices.size() > 0) {
            if (ChannelType.FOUR == isInitMode) {
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, isInitMode, false);
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;
        super.onDestroy();
    }


    @Override
    public void updateMoreDataAVInfoDate(final String did, int channel, final int iMsec, byte cPositionId) {
        // 1: 回放播放中
        if (mediaCurState == 1) {
            // Only a change in the reported time counts, so repeated callbacks for the same value
            // do nothing. The new value is stored before the skip check, so a skipped value is not
            // counted twice.
            if (in_iMsec != iMsec) {
                in_iMsec = iMsec;
                // After a seek, this many distinct time updates are dropped before the UI follows
                // playback again.
                if (seekTimeCount > 0) {
                    seekTimeCount--;
                    return;
                }
                if (exitDialog.isShowing()) {
                    handler.removeMessages(230);
                    exitDialog.dismiss();
                }
                // iMsec is multiplied by 1000L so the product is a long; an int product would
                // overflow once iMsec passes 2,147,483. For example, iMsec 100 with a zero offset
                // sets the calendar to 100000 ms.
                calendar.setTimeInMillis(iMsec * 1000L + m_timezoneOffset);
                middleTimeLong = calendar.getTimeInMillis();
                handler.sendEmptyMessage(250);
                // Only an exact match with endTimeByMills posts 240.
                if (middleTimeLong == endTimeByMills) {
                    handler.sendEmptyMessage(240);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on pause and cleared on resume, so it is true only while the activity is not in the
        // foreground.
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }


    /**
     * 查询Ircut
     *
     */
    private void queryIrcut(MonitorInfo monitorInfo, DeviceInfo devInfo) {
        // Nothing is queried or toggled while recording.
        if (isRecording) {
            ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.record_ing).toString());
            return;
        }
        // controlBarView works as a toggle. From any other value a call sets it to 40 and queries;
        // a call while it is already 40 sets it back to 20 and deselects the icon.
        if (controlBarView != 40) {
            controlBarView = 40;
            // Opening this bar also turns PTZ off and clears the monitor's isPTZCap flag.
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                changePtzStatus(false);
            }
            handler.removeMessages(140);
            handler.sendEmptyMessage(130);
            // A single-channel device reads IrCutFilter directly. Other devices are asked for
            // DeviceCap of the 1-based channel, so channel 0 requests /System/DeviceCap/1.
            if (devInfo.getChannelSize() == 1) {
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "GET /Images/1/IrCutFilter", "");
            } else {
                String cmd = "GET /System/DeviceCap/" + (monitorInfo.getChannel() + 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
            }
        } else {
            mImgIrcut.setSelected(false);
            controlBarView = 20;
        }
        resetControlBarStatus();
    }

    /**
     * 设置 Ircut
     */
    private void setIrcut() {
        // Without a loaded ircut nothing is sent.
        if (ircut == null) {
            return;
        }
        handler.removeMessages(140);
        handler.sendEmptyMessage(130);
        // The header and the XML body are separated by a blank line (\r\n\r\n). The image path is
        // always 1 for single-channel devices, otherwise the channel plus one.
        if (devices.get(channelCurSelected).getChannelSize() == 1) {
            String cmd = "PUT /Images/1/IrCutFilter\r\n\r\n" + getIrcutXML();
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
        } else {
            String cmd = "PUT /Images/" + (devices.get(channelCurSelected).getChannel() + 1) + "/IrCutFilter\r\n\r\n"
                    + getIrcutXML();
            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
        }
    }

    /**
     * 生成 Ircut 设置的 XML
     *
     * @return
     */
    private String getIrcutXML() {
        StringBuffer filter = new StringBuffer();
        // The positional arguments %1$s..%7$s must stay in the same order as the ircut fields
        // passed below.
        String format = "<IrCutFillter Version=\"1.0\">\n" + "<Mode>%1$s</Mode>\n" + "<DayStartTime>%2$s</DayStartTime>\n" + "<DayEndTime>%3$s</DayEndTime>\n" + "<Sensitivity>%4$s</Sensitivity>\n" + "<SwitchTime>%5$s</SwitchTime>\n" + "<IrCutReverse>%6$s</IrCutReverse>\n" + "<ColorLastTime>%7$s</ColorLastTime>\n" + "</IrCutFillter>";
        filter.append(String.format(format, ircut.Mode, ircut.DayStartTime, ircut.DayEndTime, ircut.Sensitivity, ircut.SwitchTime, ircut.IrCutReverse, ircut.ColorLastTime));
        return filter.toString();
    }

    /**
     * 展示ptz预置位Dialog
     */
    private void showPopPtzPointer() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_live_ptz_position, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ptz_pointer_layout);
        TextView ptzPointerSet = (TextView) view.findViewById(R.id.ptz_pointer_set);
        TextView ptzPointerGoto = (TextView) view.findViewById(R.id.ptz_pointer_goto);
        TextView liveDeleteDialog = (TextView) view.findViewById(R.id.live_ptz_dialog_delete);
        TextView liveDialog0 = (TextView) view.findViewById(R.id.live_ptz_dialog_0);
        TextView liveDialog1 = (TextView) view.findViewById(R.id.live_ptz_dialog_1);
        TextView liveDialog2 = (TextView) view.findViewById(R.id.live_ptz_dialog_2);
        TextView liveDialog3 = (TextView) view.findViewById(R.id.live_ptz_dialog_3);
        TextView liveDialog4 = (TextView) view.findViewById(R.id.live_ptz_dialog_4);
        TextView liveDialog5 = (TextView) view.findViewById(R.id.live_ptz_dialog_5);
        TextView liveDialog6 = (TextView) view.findViewById(R.id.live_ptz_dialog_6);
        TextView liveDialog7 = (TextView) view.findViewById(R.id.live_ptz_dialog_7);
        TextView liveDialog8 = (TextView) view.findViewById(R.id.live_ptz_dialog_8);
        TextView liveDialog9 = (TextView) view.findViewById(R.id.live_ptz_dialog_9);
        if (fullScreen) {
            layout.setBackgroundResource(R.drawable.ptz_position_shape_trans);
        } else {
            layout.setBackgroundResource(R.drawable.ptz_position_shape);
        }
        final EditText etPointer = (EditText) view.findViewById(R.id.ptz_pointer_et);
        // One buffer is shared by the delete key and all ten digit keys. Every key writes its
        // result back to etPointer, so the field always shows the buffer.
        final StringBuffer ptzStr = new StringBuffer();
        ptzPointerSet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both an empty entry and 0 are rejected with the same tip. Checking the length
                // first keeps parseInt from getting an empty string.
                if (ptzStr.toString().length() == 0) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptz_point_tips).toString());
                } else {
                    if (Integer.parseInt(ptzStr.toString()) == 0) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getText(R.string.ptz_point_tips).toString());
                    } else {
                        // Presets are entered from 1 and sent from 0. Entering 12 sends Param1=11,
                        // so the range 1..256 goes out as 0..255.
                        String cmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set\r\n\r\nParam1="
                                + (Integer.parseInt(ptzStr.toString()) - 1);
                        DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
                        handler.sendEmptyMessage(130);
                    }
                }
            }
        });

        ptzPointerGoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length() == 0) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_tips));
                } else {
                    if (Integer.parseInt(ptzStr.toString()) == 0) {
                        ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_tips));
                    } else {
                        String cmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto\r\n\r\nParam1="
                                + (Integer.parseInt(ptzStr.toString()) - 1);
                        DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
                        handler.sendEmptyMessage(130);
                    }
                }
            }
        });

        liveDeleteDialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length() > 0) {
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                    etPointer.setText(ptzStr.toString());
                }
            }
        });

        liveDialog0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("0");
                // Any digit that would push the number above 256 is removed again at once, so the
                // parsed value always stays within 0..256. Entering 2, 5, 7 leaves "25".
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("1");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("5");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("6");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        liveDialog8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });


        liveDialog9.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ptzStr.append("9");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    ToastUtil.showToast(FourWayPreviewActivity.this, getString(R.string.ptz_point_set_tips));
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });

        ptzPop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ptzPop.setFocusable(true);
        // A background drawable (here fully transparent) is set so that touches outside dismiss
        // the popup on older platform versions; setFocusable lets it take focus.
        ColorDrawable dw = new ColorDrawable(0x00ffffff);
        ptzPop.setBackgroundDrawable(dw);
        int popupHeight = BasePopupWindow.prepareBottomPopupForAndroid16(this,
                ptzPop, view, monitorContent);
        // It is anchored to monitorContent at the bottom and shifted up by the height reported for
        // the popup.
        ptzPop.showAtLocation(monitorContent,
                Gravity.BOTTOM, 0, -popupHeight);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        ptzPop.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing restores full window alpha and clears ptzPop, then hands control back
                // to the PTZ view that matches the current orientation.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                ptzPop = null;
                if (isScreenOriatationPortrait(FourWayPreviewActivity.this)) {
                    ptzControl(4);
                } else {
                    ptzControlLand(4);
                }
            }
        });

    }

}
