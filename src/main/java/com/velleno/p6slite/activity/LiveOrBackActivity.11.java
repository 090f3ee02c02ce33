package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE_DETECT_STAY_TIME;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.WATCH_CARE_PRESET;
import com.velleno.p6slite.popupwindow.PTZPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.ChannelVO;
import com.velleno.p6slite.view.RockerView;
import java.util.ArrayList;
import java.util.List;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener,
		P2POfflineListener , ReConnectManager.LiveDisconnectListener {
	private ArrayList<MonitorInfo> nextDecices ;
	private ArrayList<MonitorInfo> playDevices ;
	private ArrayList<MonitorInfo> openLists ;
	private ArrayList<MonitorInfo> closeLists ;
	// 头部组件
	private ImageView ivPeople;
	// ptz控制
	private RockerView rockerView;
	private RockerView.OnShakeListener onShakeListener;
	private PTZDevCap ptzDevCap;
	private PTZBean ptzBean;
	private DEV_CAP cap;
	//画质
	private TextView lowQuality, midQuality, highQuality;
	private TextView midPlaybackQuality, highPlaybackQuality;
	private BaseLandSpaceViewControl landSpaceViewControl;
	private LiveChooseFragment liveChooseFragment;
	private PTZPopupWindow ptzDialog;
	public DeviceInfo curDeviceInfo;
	private boolean eventSub = false;
	private static final String QUALITY_MIN = Integer.toString(5);
	private static final String QUALITY_MAX = Integer.toString(1);
	private boolean isCanClickPtz = false;

	private int mLocalQuality = -1;
	//是否默认平滑优先
	private boolean isDefaultSmooth;

	protected CmdManager mCmdManager;
	protected Handler mCmdHandler;
	private int nursingPosition;
	private String stayTime;
	private String mNetType;
	private Handler handler;
	private ArrayList<String> list = new ArrayList<>();

	//------------------------------
	private MonitorView monitorView;
	private ArrayList<MonitorInfo> devices = new ArrayList<>();
	/*
	 * 当前单通道播放的视图位置
	 */
	private int channelCurSelected = 0;

	private long time;

	/**
	 * Diffs the wanted set against what is already playing, so only the streams that changed are
	 * closed or opened. nextDecices holds at most the one selected position, so any other playing
	 * position gets closed.
	 */
	private void curChannelStreamByOnesNew() {
		// next显示
		nextDecices.clear();
		// 如果当前位置已退出则不显示
		if (!devices.get(channelCurSelected).getDid().equals("")) {
			nextDecices.add(devices.get(channelCurSelected));
		}
		// op打开
		openLists.clear();
		// cl关闭
		closeLists.clear();

		for (MonitorInfo monitorInfo : nextDecices) {
			if (!playDevices.contains(monitorInfo) && monitorInfo.openStream) {
				openLists.add(monitorInfo);
			}
		}
		for (MonitorInfo monitorInfo : playDevices) {
			if (!nextDecices.contains(monitorInfo)) {
				closeLists.add(monitorInfo);
			}
		}

		// Closes run before opens, and playDevices is updated only after each call, so a monitor
		// is never in the open and close lists at once.
		if (!closeLists.isEmpty()) {
			closeAutoPlayByFling(closeLists);
			playDevices.removeAll(closeLists);
		}
		if (!openLists.isEmpty()) {
			startAutoPlayByFling(openLists);
			playDevices.addAll(openLists);
		}

		reQueryQualityByFling();
	}


	private void startAutoPlayByFling(List<MonitorInfo> openLists) {
		List<ChannelVO> devList = new ArrayList<>(1);
		for (MonitorInfo monitorInfo : openLists) {
			ChannelVO vo = new ChannelVO();
			String did = monitorInfo.getDid();
			DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
			int chan = monitorInfo.monitor.getMchannel();

			vo.did = did;
			vo.size = deviceInfo.getChannelSize();
			vo.name = deviceInfo.getNickName();
			vo.channels.add(chan);
			vo.isMask = deviceInfo.isOpenMask();

			// Entries that compare equal under ChannelVO's equals are merged, so one device gets
			// one request carrying all its channels.
			if (devList.contains(vo)) {
				ChannelVO theVo = devList.get(devList.indexOf(vo));
				theVo.channels.add(chan);
			} else {
				devList.add(vo);
			}
		}

		//打开视频
		for (ChannelVO vo : devList) {
			String streamtype = "0";
			if (vo.size > 1) {
				streamtype = getChannel(vo.channels, vo.size);
			}
			//requestStream
			if (vo.isMask) {
				openVideoStream(vo.did, streamtype);
			} else {
				for (Integer chan : vo.channels)
					openVideoStream(vo.did, Integer.toString(chan));
			}
		}

		for (MonitorInfo monitorInfo : openLists) {
			Monitor monitor = monitorInfo.monitor;
			String did = monitor.getDID();
			if (monitor != null && !TextUtils.isEmpty(did)) {
				DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
			}
		}
		// 显示ui
		for (MonitorInfo monitorInfo : openLists) {
			int idx = monitorInfo.getPosition();
			monitorInfo.setPlaying(true);
			monitorView.setViewVisibility(16000, View.VISIBLE, idx);
		}
	}

	private void closeAutoPlayByFling(List<MonitorInfo> closeInfos) {
		List<ChannelVO> devList = new ArrayList<>(1);
		for (MonitorInfo monitorInfo : closeInfos) {
			ChannelVO vo = new ChannelVO();
			String did = monitorInfo.getDid();
			DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
			int chan = monitorInfo.monitor.getMchannel();

			vo.did = did;
			vo.size = deviceInfo.getChannelSize();
			vo.name = deviceInfo.getNickName();
			vo.channels.add(chan);
			vo.isMask = deviceInfo.isOpenMask();

			if (devList.contains(vo)) {
				ChannelVO theVo = devList.get(devList.indexOf(vo));
				theVo.channels.add(chan);
			} else {
				devList.add(vo);
			}
		}

		//关闭视频
		for (ChannelVO vo : devList) {
			String streamtype = "0";
			if (vo.size > 1) {
				streamtype = getChannel(vo.channels, vo.size);
			}
			//closeStream
			if (vo.isMask) {
				DevicesManage.getInstance().closeVideoStream(vo.did, streamtype);
			} else {
				for (Integer chan : vo.channels)
					DevicesManage.getInstance().closeVideoStream(vo.did, Integer.toString(chan));
			}
		}

		for (MonitorInfo monitorInfo : closeInfos) {
			Monitor monitor = monitorInfo.monitor;
			if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
				DevicesManage.getInstance().unregAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
				// Frame data is dropped only after the listener is unregistered, so no late frame
				// refills it.
				monitor.m_yuvDatas = null;
			}
		}

		for (MonitorInfo monitorInfo : closeInfos) {
			int idx = monitorInfo.getPosition();
			monitorInfo.setPlaying(false);
			// Clears the offline flag so a position that is reopened later does not start out
			// marked offline.
			monitorInfo.isOffLine = false;
			monitorView.setViewVisibility(16000, View.GONE, idx);
			monitorView.setViewVisibility(19000, View.GONE, idx);
			monitorView.setTextTitle(idx, "");
		}
		// Blocks the calling thread for 100 ms once every close has been issued. An interrupt is
		// only printed, not rethrown.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void reQueryQualityByFling() {
		// When the selected position is not playing, the quality highlight is left as it was.
		if(devices.get(channelCurSelected).isPlaying()) {
			resetImageQuality(devices.get(channelCurSelected).getQuality());
		}
	}

	// 当质量为0或4或者5时显示为低画质，当质量为1或2或3时显示中等画质，质量为6时显示高画质；nvr/hvr非6时按1处理
	private void resetImageQuality(int quality) {
		int activeColor = ContextCompat.getColor(this, R.color.colorPrimary);
		int defaultColor = Color.WHITE;
		
		if (curDeviceInfo != null && ("nvr".equalsIgnoreCase(curDeviceInfo.getDtype())
				|| "hvr".equalsIgnoreCase(curDeviceInfo.getDtype()))) {
			if (6 != quality) {
				quality = 1;
			}
		}
		landSpaceViewControl.resetImageQuality(quality);
		// Values outside 0 to 6 leave all three labels unchanged, although landSpaceViewControl
		// still receives the value.
		switch (quality) {
			case 0:
			case 4:
			case 5:
				lowQuality.setTextColor(activeColor);
				midQuality.setTextColor(defaultColor);
				highQuality.setTextColor(defaultColor);
				break;
			case 1:
			case 2:
			case 3:
				lowQuality.setTextColor(defaultColor);
				midQuality.setTextColor(activeColor);
				highQuality.setTextColor(defaultColor);
				break;
			case 6:
				lowQuality.setTextColor(defaultColor);
				midQuality.setTextColor(defaultColor);
				highQuality.setTextColor(activeColor);
				break;
		}
	}

	private void resetPlaybackImageQuality(String stream) {
		int activeColor = ContextCompat.getColor(this, R.color.colorPrimary);
		int defaultColor = Color.WHITE;
		// Any value other than "sub", including null, highlights the high playback quality.
		if ("sub".equalsIgnoreCase(stream)) {
			midPlaybackQuality.setTextColor(activeColor);
			highPlaybackQuality.setTextColor(defaultColor);
		} else {
			midPlaybackQuality.setTextColor(defaultColor);
			highPlaybackQuality.setTextColor(activeColor);
		}
	}

	/**
	 * Builds a per-channel bitmap for a masked stream request: "mask" followed by one digit per
	 * channel, 1 when that channel index is in chs. For size 4 and chs [0, 2] the result is
	 * "mask1010".
	 */
	private static final String getChannel(List<Integer> chs, int size) {
		StringBuilder sb = new StringBuilder(size + 4);
		sb.append("mask");
		for (int i = 0; i < size; i++) {
			if (chs.contains(i)) {
				sb.append("1");
			} else {
				sb.append("0");
			}
		}
		return sb.toString();
	}

	private void initPtzCap() {
		// The flag is set before the capability reply arrives, whether or not that reply succeeds.
		isCanClickPtz = true;
		PtzCapManager.INSTANCE.getPtzCap(curDeviceInfo.getDid(), mCmdManager, mCmdHandler, new PtzCapCallback() {
			@Override
			public void onSuccess(PTZDevCap cap) {
				if (cap != null) {
					ptzDevCap = cap;
					// The early return skips all remaining PTZ setup when neither the board type
					// nor the capability allows PTZ.
					if (!DeviceUtils.isShowPtzByBoardType(curDeviceInfo) && !cap.Support) {
						liveChooseFragment.hidePtz();
						landSpaceViewControl.hidePtz();
						return;
					}

					//晃头的箭头和局部放大 缩小固定UI
					if (!PtzHelper.isShakingHead(LiveOrBackActivity.this.cap, ptzDevCap)) {
						if (ptzDevCap.Focus != null) {
							ptzBean.setShowPtzFocus(ptzDevCap.Focus.Support);
						}
						if (ptzDevCap.Zoom != null) {
							ptzBean.setShowPtzZoom(ptzDevCap.Zoom.Support);
						}
					}

					// APPCount为256时显示更多预置点
					if (ptzDevCap != null && ptzDevCap.Preset != null && ptzDevCap.Preset.APPCount == 256) {
						ptzBean.setShowMorePreset(true);
					}

					//数字缩放变焦操作
					if (ptzBean != null && !ptzBean.isShowPtzZoom()) {
						landSpaceViewControl.showOrHideZoom(View.GONE);
					}
					//数字聚焦操作
					if (ptzBean != null && !ptzBean.isShowPtzFocus()) {
						landSpaceViewControl.showOrHideFocus(View.GONE);
					}
					//数字局部放大操作
					if (ptzBean != null && !ptzBean.isShowDigitZoom()) {
						landSpaceViewControl.showOrHideElectronicZoom(View.GONE);
					}

					//第二版UI隐藏人形图标
					if (ptzDevCap.APPUIVersion == 2) {
						ivPeople.setVisibility(View.GONE);
						landSpaceViewControl.setVisibility(R.id.land_liveview_people_iv, View.GONE);
					}

					if (ptzDevCap.Cruise != null) {
						ptzBean.setShowPtzCruise(ptzDevCap.Cruise.Support);
					}

					if (ptzDevCap.Guard != null) {
						ptzBean.setShowPtzWatch(ptzDevCap.Guard.Support);
					}

					if (ptzDevCap.Preset != null) {
						ptzBean.setShowPtzAuto(ptzDevCap.Preset.Support);
					}

					// Control visibility is updated only when every sub-capability is present;
					// otherwise the previous value stays.
					if (ptzDevCap.Focus != null &&
							ptzDevCap.Zoom != null &&
							ptzDevCap.PanTile != null &&
							ptzDevCap.PanTile.UpDown != null &&
							ptzDevCap.PanTile.LeftRight != null) {
						boolean show = ptzDevCap.Focus.Support ||
								ptzDevCap.Zoom.Support ||
								ptzDevCap.PanTile.UpDown.Support ||
								ptzDevCap.PanTile.LeftRight.Support;
						ptzBean.setShowPtzControl(show);
					}

					if (ptzDialog != null) {
						ptzDialog.setData(ptzBean);
					}

					if (PtzHelper.isShowExtend(ptzDevCap)) {
						rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8, onShakeListener);
					}
				}
			}
		});
		// These requests are sent right away and do not wait for the capability callback.
		getWatchCarePreset();
		getNursingTime();
	}

	/**
	 * 获取看护预置点
	 */
	private void getWatchCarePreset() {
		CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
		cmdPeopleDetect.getWatchCarePreset(curDeviceInfo.getDid(), 1, new CmdSerialCallback(mCmdHandler) {
			@Override
			protected boolean onResult(String xml, Intent intent) {
				WATCH_CARE_PRESET watchCarePreset = XmlUtils.parseWatchCarePreset(xml);
				if (watchCarePreset != null && !TextUtils.isEmpty(watchCarePreset.Preset)) {
					nursingPosition = Integer.parseInt(watchCarePreset.Preset);
					// The watch-care preset is capped at 5.
					if (nursingPosition > 5) {
						nursingPosition = 5;
					}
				}
				return true;
			}

			@Override
			protected void onTimeOut() {
				super.onTimeOut();
			}
		});
	}

	/**
	 * 获取人形检测滞留时间
	 */
	private void getNursingTime() {
		CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
		cmdPeopleDetect.getPeopleDetectStayTime(curDeviceInfo.getDid(), 1, new CmdSerialCallback(mCmdHandler) {
			@Override
			protected boolean onResult(String xml, Intent intent) {
				PEOPLE_DETECT_STAY_TIME peopleDetectStayTime = XmlUtils.parsePeopleDetectStayTime(xml);
				if (peopleDetectStayTime != null && !TextUtils.isEmpty(peopleDetectStayTime.StayTime)) {
					stayTime = peopleDetectStayTime.StayTime;
				}
				return true;
			}
		});
	}

	private void openVideoStream(final String did, final String streamtype) {
		//多通道设备先订阅实时流事件
		if (!eventSub && curDeviceInfo.getChannelSize() > 1) {
			eventSub = true;
			DevicesManage.getInstance().eventSubscribe(curDeviceInfo.getDid(), "realstreamevent", "");
		}

		// Multi-channel devices always open with quality "0". Only single-channel devices go
		// through the local or default quality choice.
		if (curDeviceInfo.getChannelSize() > 1) {
			DevicesManage.getInstance().openVideoStream(did, streamtype, Integer.toString(0), "yes");
		} else {
			setQuality(did, streamtype);
		}

		// The 4G live flags are only ever set to true here, never cleared.
		if (!TextUtils.isEmpty(mNetType) && DeviceUtils.is4gNetCard(mNetType)) {
			DevicesManage.getInstance().set4GLive(true);
			if (DeviceUtils.isCCTV4gPlay(curDeviceInfo)) {
				DevicesManage.getInstance().setCctv4GLive(true);
			}
		}
	}

	/**
	 * A stored local quality (anything but -1) wins over the default. The smooth default sends
	 * "5", which the quality bar shows as low, and the other default sends "1", shown as mid.
	 */
	private void setQuality(String did, String streamtype) {
		if (mLocalQuality != -1) {
			DevicesManage.getInstance().openVideoStream(did, streamtype, String.valueOf(mLocalQuality), "yes");
		} else {
			if (isDefaultSmooth) {
				DevicesManage.getInstance().openVideoStream(did, streamtype, QUALITY_MIN, "yes");
			} else {
				DevicesManage.getInstance().openVideoStream(did, streamtype, QUALITY_MAX, "yes");
			}
		}
	}

	public static final boolean isScreenOriatationPortrait(Context context) {
		// Square or undefined orientation returns false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The stored locale is reapplied on every configuration change, in either orientation.
		LocalManageUtil.setLocal(LiveOrBackActivity.this);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtils.e("dev","newConfig.orientation: "+newConfig.orientation);
			landSpaceViewControl.setFullScreen(true);
			landscapeScreen();
			handler.sendEmptyMessage(250);
			// Any pending 405 message is dropped before 404 is scheduled 4000 ms later, so only
			// the latest rotation's delayed message remains.
			handler.removeMessages(405);
			handler.sendEmptyMessageDelayed(404,4000);
		} else {
			landSpaceViewControl.setFullScreen(false);
			LogUtils.e("dev","newConfig.orientation: "+newConfig.orientation);
			portraitScreen();
		}

	}
}
