package com.velleno.p6slite.activity;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.popupwindow.BasePTZPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.ChannelVO;
import com.velleno.p6slite.view.PageIndicatorsView;
import com.velleno.p6slite.view.RockerView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener,P2POfflineListener, ReConnectManager.LiveDisconnectListener{

	private MonitorView monitorView;
	private ArrayList<MonitorInfo> devices = new ArrayList<MonitorInfo>();
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<MonitorInfo>();
	private ArrayList<MonitorInfo> nextDecices;
	public DeviceInfo curDeviceInfo;
	private MonitorInfo curSelectedMonitor;
	private int channelCurSelected = 0;
	private StringBuilder nickName;
	private ChannelType isInitMode;
	public ChannelType channelType;
	private ArrayList<String> list = new ArrayList<String>();
	private boolean startTalkByChannel = false;
	
	private BasePTZPopupWindow mPopupWindow = null;
	private BaseLandSpaceViewControl landSpaceViewControl;
	private LiveChooseFragment liveChooseFragment;
	private int channelTotal = 4;
	public boolean nvrSpeakIsShow = false;
	private LinearLayout monitorContent;
	private boolean isRecording = false;
	private boolean isSupportAudio = false;
	private boolean isPlayAudio = false;
	private boolean isSupportPTZ = false;
	private Timer mTimer;
	private boolean fullScreen = false;
	private int controlBarView = 20;
	private PTZBean ptzBean;
	private RockerView rockerView;
	private PageIndicatorsView indicatorsView;
	private boolean isDefaultLiveVoice;
	private boolean isNotify;
	private float codeRateUpdateTime;
	Object obj;
	private boolean is4GRefresh;
	private Message message;
	private Handler handler;
	private ArrayList<MonitorInfo> totalDevices;
	private ArrayList<MonitorInfo> closeLists;
	private ArrayList<MonitorInfo> openLists;
	private ArrayList<MonitorInfo> playDevices;
	private String notiChannel;
	Runnable run;

	/**
	 * Grid layouts of one, four, nine and sixteen cells.
	 */
	public enum ChannelType {
		ONE,
		FOUR,
		NINE,
		HEX
	}
	
	/**
	 * Rebuilds the four-channel layout.
	 */
	private final void initFourMonitorByNine() {
		monitorContent.removeAllViews();
		monitorView = new MonitorView(this);
		setFullScreenAfterCreateMonitorView();
		// drop entries beyond the selected channels
		int h = totalDevices.size();
		// Trims devices back to the number of selected channels by removing at index h until the
		// size equals h. This drops the blank padding from the previous layout, for example 8
		// entries with 5 selected become 5.
		while(h <devices.size() && devices.size() != h){
			devices.remove(h);
		}
		int size = devices.size();
		if (size == 0) {
			channelTotal = 4;
			for (int i = 0; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}
		} else {

			// Rounds the count up to a full page of four: 5 entries give 8, and 8 stay 8. Blank
			// entries with did "" and channel -1 fill the gap.
			if (size % 4 == 0) {
				channelTotal = ((size / 4) + 0) * 4;


			} else {
				channelTotal = ((size / 4) + 1) * 4;
			}
			for (int i = size; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}

		}
		List<Monitor> monitorViews = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected,
				channelTotal);
		// Monitors are linked only when the view returns one per entry. Otherwise the entries keep
		// their earlier monitor references.
		if (monitorViews.size() == devices.size()) {
			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitorViews.get(i);
			}
		}
		touchOperateListener(monitorViews);
		isInitMode = ChannelType.FOUR;
	}

	/**
	 * Switches to the nine-channel layout and plays the current page.
	 */
	private final void viewNineChannelByOther() {

		if (channelType != ChannelType.NINE) {
			channelType = ChannelType.NINE;
			modeChange(ChannelType.NINE);
		}
		// Keeps the selection within the selected channels; with none, it falls back to 0.
		if (totalDevices.size() == 0) {
			channelCurSelected = 0;
		} else if (channelCurSelected >= totalDevices.size()) {
			channelCurSelected = totalDevices.size() - 1;
		}

		codeRateUpdateTime = 10;
		curSelectedMonitor = devices.get(channelCurSelected);
		// Page of the selected channel and its end slot, capped at the list size. For example,
		// channel 11 gives page 1 and slots 9 to 17.
		int pageNumCur = channelCurSelected / 9;
		int numEnd = devices.size() > (pageNumCur + 1) * 9 ? (pageNumCur + 1) * 9 : devices.size();
		nextDecices.clear();

		for (int i = pageNumCur * 9; i < numEnd; i++) {
			// Blank padding entries, those with an empty did, never join the page to play.
			if (!devices.get(i).getDid().equals("")) {
				nextDecices.add(devices.get(i));
			}
		}

		openLists.clear();
		closeLists.clear();
		// close streams that are not on the new page
		for (MonitorInfo monitorInfo : playDevices) {
			if (!nextDecices.contains(monitorInfo)) {
				closeLists.add(monitorInfo);
			}

		}
		if (!closeLists.isEmpty()) {
			closeAutoPlayByFling(closeLists);
			playDevices.removeAll(closeLists);
		}

		for (MonitorInfo item : nextDecices) {
			if (!playDevices.contains(item)) {
				if(item.openStream)
					openLists.add(item);
			}
		}
			// The grid is rebuilt only after the streams to close and open are known. Rebuilding
			// replaces every Monitor, so streams that stay open must be registered again on the
			// new monitors below.
			initMonitorNineByOther();
			// reattach the streams that keep playing
		for (MonitorInfo playingInfo : playDevices) {
			Monitor monitor = playingInfo.monitor;
			if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
				monitorView.setViewVisibility(16000, View.VISIBLE, playingInfo.getPosition());
				playingInfo.setPlaying(true);
				DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
			}
		}
		// Runs after every kept stream is reattached, and restarts only the ones marked offline.
		for (MonitorInfo playingInfo : playDevices) {
			if (playingInfo.isOffLine) {
				startPlayByReconncet(playingInfo);
			}
		}
		// New streams are opened after the rebuild so they attach to the new monitors, and are
		// then added to playDevices.
		if (!openLists.isEmpty()) {
			startAutoPlayByFling(openLists);
			playDevices.addAll(openLists);
		}
		int listSize = devices.size();
		// Page count rounded up, for example 18 entries give 2 pages and 19 give 3.
		int pageNum = listSize%9==0 ? listSize/9 : listSize/9+1;
		indicatorsView.setPageInfo(channelCurSelected/9, pageNum);
	}
	private final void initMonitorNineByOther() {
		monitorContent.removeAllViews();
		monitorView = new MonitorView(this);
		setFullScreenAfterCreateMonitorView();
		// drop entries beyond the selected channels
		int h = totalDevices.size();
		while(h <devices.size() && devices.size() != h){
			devices.remove(h);
		}
		int size = devices.size();
		if (size == 0) {
			channelTotal = 9;
			for (int i = 0; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}
		} else {

			// Rounds up to whole pages of nine, for example 10 entries give 18.
			if (size % 9 == 0) {
				channelTotal = ((size / 9) + 0) * 9;
				


			} else {
				channelTotal = ((size / 9) + 1) * 9;
			}
			for (int i = size; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}

		}

		List<Monitor> monitorViews = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected,
				channelTotal);
		if (monitorViews.size() == devices.size()) {
			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitorViews.get(i);
			}
		}
		touchOperateListener(monitorViews);
		isInitMode = ChannelType.NINE;
	}

	/**
	 * Switches to the sixteen-channel layout and plays the current page.
	 */
	private final void viewHexChannelByOther() {
		if (channelType != ChannelType.HEX) {
			channelType = ChannelType.HEX;
			modeChange(ChannelType.HEX);
		}
		if (totalDevices.size() == 0) {
			channelCurSelected = 0;
		} else if (channelCurSelected >= totalDevices.size()) {
			channelCurSelected = totalDevices.size() - 1;
		}
		codeRateUpdateTime = 10;
		curSelectedMonitor = devices.get(channelCurSelected);
		int pageNumCur = channelCurSelected / 16;
		int numEnd = devices.size() > (pageNumCur + 1) * 16 ? (pageNumCur + 1) * 16 : devices.size();
		nextDecices.clear();

		for (int i = pageNumCur * 16; i < numEnd; i++) {
			if (!devices.get(i).getDid().equals("")) {
				nextDecices.add(devices.get(i));
			}
		}

		openLists.clear();
		closeLists.clear();
		// close streams that are not on the new page
		for (MonitorInfo monitorInfo : playDevices) {
			if (!nextDecices.contains(monitorInfo)) {
				closeLists.add(monitorInfo);
			}

		}
		if (!closeLists.isEmpty()) {
			closeAutoPlayByFling(closeLists);
			playDevices.removeAll(closeLists);
		}

		for (MonitorInfo item : nextDecices) {
			if (!playDevices.contains(item)) {
				if(item.openStream)
					openLists.add(item);
			}
		}
		initMonitorHexByOther();
		// reattach the streams that keep playing
		for (MonitorInfo playingInfo : playDevices) {
			Monitor monitor = playingInfo.monitor;
			if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
				monitorView.setViewVisibility(16000, View.VISIBLE, playingInfo.getPosition());
				playingInfo.setPlaying(true);
				DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
			}
		}
		for (MonitorInfo playingInfo : playDevices) {
			if (playingInfo.isOffLine) {
				startPlayByReconncet(playingInfo);
			}
		}
		if (!openLists.isEmpty()) {
			startAutoPlayByFling(openLists);
			playDevices.addAll(openLists);
		}
		int listSize = devices.size();
		// Page count rounded up, for example 17 entries give 2 pages.
		int pageNum = listSize%16==0 ? listSize/16 : listSize/16+1;
		indicatorsView.setPageInfo(channelCurSelected/16, pageNum);

	}
	private final void initMonitorHexByOther() {
		monitorContent.removeAllViews();
		monitorView = new MonitorView(this);
		setFullScreenAfterCreateMonitorView();
		// drop entries beyond the selected channels
		int h = totalDevices.size();
		while(h <devices.size() && devices.size() != h){
			devices.remove(h);
		}
		int size = devices.size();
		if (size == 0) {
			channelTotal = 16;
			for (int i = 0; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}
		} else {

			// Rounds up to whole pages of sixteen, for example 17 entries give 32.
			if (size % 16 == 0) {
				channelTotal = ((size / 16) + 0) * 16;

			} else {
				channelTotal = ((size / 16) + 1) * 16;
			}
			for (int i = size; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}

		}
		List<Monitor> monitorViews = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected,
				channelTotal);
		if (monitorViews.size() == devices.size()) {
			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitorViews.get(i);
			}
		}
		touchOperateListener(monitorViews);
		isInitMode = ChannelType.HEX;
	}

	/***
	 * Starts playing the selected channels.
	 */
	private final void startAutoPlay(List<ChannelInfo> selectedChannels) {
		if (selectedChannels == null || selectedChannels.size() == 0)
			return;
		// When opened from a notification with several channels, the selection comes from
		// notiChannel, and parseInt throws if that is not a number. For multi-sub devices it is
		// reduced by one, never below 0.
		if (isNotify && selectedChannels.size() > 1) {
			channelCurSelected = Integer.parseInt(notiChannel);
			if(DeviceUtils.isMultiSubSupport(curDeviceInfo)) {
				if (channelCurSelected > 0) {
					channelCurSelected--;
				}
			}

		} else {
			channelCurSelected = 0;
		}
		codeRateUpdateTime = 10;
		// All lists are cleared so the new selection fully replaces the old one before the grid is
		// built.
		selectedDevices.clear();
		devices.clear();
		playDevices.clear();
		totalDevices.clear();
		getSelectedDevices(selectedChannels);
		totalDevices.addAll(selectedDevices);
		// True only when exactly one channel is selected.
		boolean oneChannel = !(selectedChannels.size() > 1);
		FList.getInstance().clearLiveViews();
		initMonitor();
		runAutoPlay(oneChannel);
	}

	private final void closeSpreakLand() {
		landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.GONE);
		landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.VISIBLE);
		nvrSpeakIsShow = false;
		if (curSelectedMonitor != null) {
			if (startTalkByChannel) {
				startTalkByChannel = false;
				DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
				DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
			}
			if (isPlayAudio) {
				DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
			} else {
				DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
			}
		}
	}


	// Fills selectedDevices from the chosen channels.
	private final void getSelectedDevices(List<ChannelInfo> selectedChannels) {

		for (ChannelInfo channel : selectedChannels) {
			String did = channel.getDid();
			int channelIndex = channel.getChannel();
			String name = channel.getName();
			String nickName = channel.getNickName();
			int channelSzie = channel.getChannelSize();
			// indexOf returns the first equal element, so equal entries share the position of the
			// first.
			int position = selectedChannels.indexOf(channel);
			boolean isOnline = channel.isPlay();
			boolean openStream = channel.canOpenStream();
			selectedDevices
					.add(new MonitorInfo(did, channelIndex, name, position, nickName, channelSzie, isOnline, openStream));
		}
	}

	/**
	 * Opens the video streams of the current four-channel page.
	 */
	private final void runAutoPlay(boolean oneChannel) {
		int channelCur = channelCurSelected;
		// Four-channel page of the selection, for example channel 6 gives slots 4 to 7. This
		// relies on devices being padded to a multiple of four.
		int pageNumCur = channelCur / 4;
		int numEnd = 0;
		curSelectedMonitor = devices.get(channelCur);
		List<MonitorInfo> openStreamInfos = new ArrayList<MonitorInfo>(4);
		numEnd = (pageNumCur + 1) * 4;
		MonitorInfo info;
		for (int i = pageNumCur * 4; i < numEnd; i++) {
			info = devices.get(i);
			Monitor monitor = info.monitor;
			final String did = monitor.getDID();
			if (monitor != null && !TextUtils.isEmpty(did)) {
				if (info != null && info.openStream) {
					monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
					DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
					openStreamInfos.add(info);
				}
			}
		}
		if (oneChannel) {
			viewOneChannel();
		}
		if (curDeviceInfo != null) {
			// The activity itself listens on channel 10000 of the current device.
			DevicesManage.getInstance().regAVListener(curDeviceInfo.getDid(), 10000, this);
		}
		if (!openStreamInfos.isEmpty()) {
			int index = 0;
			List<ChannelVO> tempCheckedList = new ArrayList<ChannelVO>(1);
			// group the channels of the same device
			for (MonitorInfo selectedChannel : openStreamInfos) {
				ChannelVO channel = new ChannelVO();
				String did = selectedChannel.getDid();
				DeviceInfo deviceInfo = selectedChannel.getDeviceInfo();
				int channelIndex = selectedChannel.monitor.getMchannel();
				channel.did = did;
				channel.size = deviceInfo.getChannelSize();
				channel.name = deviceInfo.getNickName();
				channel.channels.add(channelIndex);
				channel.isMask = deviceInfo.isOpenMask();
				// index counts openStreamInfos, which holds at most four entries, so index / 4 is
				// always 0. Channels are merged per device only on page 0; on later pages a
				// channel is added only when isNotify is set.
				if (index / 4 == pageNumCur) {
					if (tempCheckedList.contains(channel)) {
						tempCheckedList.get(tempCheckedList.indexOf(channel)).channels.add(channelIndex);
					} else {
						tempCheckedList.add(channel);
					}
				}else{
					if (isNotify) {
						tempCheckedList.add(channel);
					}
				}
				index++;
			}

			for (ChannelVO channelVO : tempCheckedList) {
				// Single-channel devices use mask "0"; otherwise getChannel builds one mask from
				// the grouped channel numbers and the device size.
				String mask = "0"; // default mask
				if (channelVO.size > 1) {
					mask = getChannel(channelVO.channels, channelVO.size);
				}

				// Masked devices get a single open call with the combined mask, the others one
				// call per channel number.
				if (channelVO.isMask) {
					openVideoStream(channelVO.did, mask);
				} else {
					for (int chid : channelVO.channels) {
						openVideoStream(channelVO.did, Integer.toString(chid));
					}
				}
			}
			for (MonitorInfo openStreamInfo : openStreamInfos) {
				openStreamInfo.setPlaying(true);
				playDevices.add(openStreamInfo);
			}
		}
		indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
		if(isNotify){
			viewOneChannel();
			isNotify = false;
		}
		// The bitrate timer is created once and then runs every 1500 ms.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new CodeRateTimerTask(), 1500, 1500);
		}

		if (isDefaultLiveVoice) {
			// Message 280 goes out one second later when live voice is on by default.
			handler.sendEmptyMessageDelayed(280, 1000);
		}
		isSupportAudio = true;
		DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),Integer.toString(curSelectedMonitor.getChannel()));
	}

	private void closeSingleVideoByOnline(MonitorInfo curSelinfo){
		if(curSelinfo != null){
			String did = curSelinfo.getDid();
			if(TextUtils.isEmpty(did)){
				return;
			}
			int item = curSelinfo.getPosition();
			// Recording, the control bar and PTZ are reset only when the closed channel is the
			// selected one.
			if(channelCurSelected == item){
				if (isRecording) {
					if (curSelinfo.isRecording()) {
						DevicesManage.getInstance().stopRecord(did);
					}
					curSelinfo.setRecording(false);
					changeRecordStatus(false);
					isRecording = false;
					monitorView.setViewVisibility(18000, View.GONE, curSelinfo.getPosition());
				}
				if (controlBarView != 20) {
					controlBarView = 20;
					resetControlBarStatus();
				}
				if (isSupportPTZ) {
					curSelinfo.monitor.isPTZCap = false;
					isSupportPTZ = false;
				}
			}
			int channel = curSelinfo.getChannel();
			String channelMask = Integer.toString(channel);
			DevicesManage.getInstance().unregAVListener(did, channel, curSelinfo.monitor);
			// Audio is closed only when it belongs to the selected channel.
			if (isSupportAudio && channelCurSelected == item) {
				isSupportAudio = false;
				changeAudioStatus(false);
				DevicesManage.getInstance().closeAudioStream(did, channelMask);
				DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
				isPlayAudio = false;
			}
			DevicesManage.getInstance().closeVideoStream(did, channelMask);
			// The flag is set just above, so message 180 for this position is always sent, with no
			// delay.
			curSelinfo.isOffLine = true;
			if (curSelinfo.isOffLine) {
				message = Message.obtain();
				message.what = 180;
				message.arg1 = curSelinfo.getPosition();
				message.obj = "";
				handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
			}
			// Clears the last frame data so the closed cell does not keep drawing an old image.
			curSelinfo.monitor.NotDataTime = 0;
			curSelinfo.monitor.m_yuvDatas = null;
			curSelinfo.monitor.clearDrawByBitmap();
			monitorView.setViewVisibility(16000, View.GONE, curSelinfo.getPosition());
			monitorView.setViewVisibility(19000, View.VISIBLE, curSelinfo.getPosition());
			// An obj whose text is "true" switches the cell to the 4G refresh views.
			if(obj != null && "true".equals(obj.toString())){
				is4GRefresh = true;
				monitorView.set4GRefreshTv(21000, curSelinfo.getPosition());
				monitorView.setViewVisibility(20000, View.GONE, curSelinfo.getPosition());
				monitorView.setViewVisibility(22000, View.VISIBLE, curSelinfo.getPosition());
			}else{
				if(curSelinfo.isOutStream){
					monitorView.setRefreshTv(21000, curSelinfo.getPosition(), true);
				}else{
					monitorView.setRefreshTv(21000, curSelinfo.getPosition(), false);
				}
			}
			handler.postDelayed(run,0);
		}
	}

	/**
	 * Syncs the audio button state of the landscape bar and the fragment.
	 */
	private final void changeAudioStatus(boolean isOpened) {
		// The fragment follows only when the landscape control reports a change.
		if (landSpaceViewControl.changeAudioStatus(isOpened)) {
			liveChooseFragment.changeAudioStatus(isOpened);
		}
	}

	/**
	 * Syncs the recording state of the landscape bar and the fragment.
	 */
	private final void changeRecordStatus(boolean isRecording) {
		showOrHideRecording(isRecording);
		int result = landSpaceViewControl.changeRecordStatus(isRecording);
		// Result 0 means recording started and 1 means it stopped; any other value shows no toast.
		switch (result) {
		case 0:
			liveChooseFragment.startVideoImage();
			showToast(R.string.record_ing);
			break;
		case 1:
			liveChooseFragment.stopVideoImage();
			showToast(R.string.stoprecord);
			break;
		default:
			break;
		}
	}

	/**
	 * Syncs the PTZ button state and shows or hides the PTZ controls.
	 */
	private void changePtzStatus(boolean isSelected) {
		// The fragment and the PTZ views are updated only when the landscape control reports a
		// change.
		if (landSpaceViewControl.changePtzStatus(isSelected)) {
			liveChooseFragment.changePtzStatus(isSelected);
			showPtz(isSelected);
		}
	}

	/***
	 * Shows or hides the PTZ controls.
	 */
	private final void showPtz(boolean isSelected) {
		// The speed is read before the controls are shown.
		getPtzSpeed();
		if (isSelected) {
			if (fullScreen) { // full screen uses the rocker instead of the popup
				if (ptzBean.isShowPtzControl()) {
					landSpaceViewControl.moveRockerView(rockerView);
				}
				// In full screen the popup is closed so only the rocker stays.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				showPTZDialog(false);

			} else {
				rockerView.setVisibility(View.GONE);
				showPTZDialog(true);
			}
		} else {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			rockerView.setVisibility(View.GONE);
			showPTZDialog(false);
		}
	}
}
