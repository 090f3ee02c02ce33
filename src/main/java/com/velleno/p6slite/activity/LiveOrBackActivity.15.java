package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.popupwindow.PTZPopupWindow;
import com.velleno.p6slite.popupwindow.afptz.AfH4WPTZPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.PageIndicatorsView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

// Live and playback video control: stopping and reopening streams, screen capture
// with its preview animation, and the device and monitor bookkeeping around them.
public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {
	/**
	 * One dip is converted to pixels once, using the application context.
	 */
	private static final int m_padding = PublicFunction.dip2px(MyApplication.app, 1);
	private AfH4WPTZPopupWindow afPTZPopupWindow;
	private DEV_CAP cap;
	public ChannelType channelType;
	private int clientSum;
	public DeviceInfo curDeviceInfo;
	private MonitorInfo curSelectedMonitor;
	private PageIndicatorsView indicatorsView;
	private ChannelType isInitMode;
	private ImageView iv_capture_click;
	private BaseLandSpaceViewControl landSpaceViewControl;
	private LiveChooseFragment liveChooseFragment;
	private int mLastPosition;
	private Timer mTimer;
	private Message message;
	private LinearLayout monitorContent;
	private MonitorView monitorView;
	private PlayBackChooseFragment playBackChooseFragment;
	private ArrayList<MonitorInfo> playDevices;
	private PTZDevCap ptzDevCap;
	private PTZPopupWindow ptzDialog;
	private RelativeLayout rlMonitorContent;
	private Bitmap saveBitmap;
	private ArrayList<MonitorInfo> totalDevices;
	private ArrayList<MonitorInfo> devices = new ArrayList<>();
	private ArrayList<MonitorInfo> selectedDevices = new ArrayList<>();
	private int channelCurSelected = 0;
	private ArrayList<String> list = new ArrayList<>();
	HashMap<Integer, DEV_CAP> map = new HashMap<>();
	private boolean eventSub = false;
	private int channelTotal = 4;
	private boolean isRecording = false;
	private boolean isSupportAudio = false;
	private boolean isPlayAudio = false;
	private boolean isSupportPTZ = false;
	private ArrayList<Integer> offLineDidPositions = new ArrayList<>();
	private float codeRateUpdateTime;
	private int streamSum;
	private Handler handler;
	Runnable run;

	/**
	 * NINE and HEX set channelTotal to 9 and 16, and closeAllVideo sets it to 4 for FOUR.
	 */
	public enum ChannelType{
		ONE,FOUR,NINE,HEX; 
	}
	
	/**
	 * APPUIVersion 2 uses the AF popup anchored to the bottom of monitorContent. Every other case,
	 * including a null ptzDevCap, falls back to ptzDialog.
	 */
	private void showPTZDialog(boolean show) {
		if (ptzDevCap != null && ptzDevCap.APPUIVersion == 2) {
			if(afPTZPopupWindow != null){
				if(show){
					afPTZPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
					int popHeight = BasePopupWindow.prepareBottomPopupForAndroid16(LiveOrBackActivity.this, afPTZPopupWindow, afPTZPopupWindow.getContentView(), monitorContent);
					afPTZPopupWindow.showAtLocation(monitorContent, Gravity.BOTTOM, 0, -popHeight);
				}else{
					afPTZPopupWindow.dismiss();
				}
			}
		} else {
			if(ptzDialog != null) {
				if(show){
					ptzDialog.show();
				}
				else{
					ptzDialog.dismiss();
				}
			}
		}
	}
	
		
	/**
	 * The fragment is updated only when the landscape control reports a change, which keeps both
	 * views in step.
	 */
	private void changeQualityStatus(boolean show){
		if(landSpaceViewControl.changeQualityStatus(show)){
			liveChooseFragment.changeQualityStatus(show);
		}	
	}
	
	private void changePlaybackAudioStatus(boolean selected) {
		if(landSpaceViewControl.setSelected(R.id.iv_playback_sound_land, selected)){
			playBackChooseFragment.changeAudioStatus(selected);
		}
	}
	
	private void changePlaybackQualityStatus(boolean show){
		playBackChooseFragment.changeQualityStatus(show);	
	}
	
	private void autoConnect(MonitorInfo monitorInfo) {
		int position = monitorInfo.getPosition();
		// A position already listed gets no second delayed message, but the device status check
		// still runs on every call.
		if(!offLineDidPositions.contains(position)){
			offLineDidPositions.add(position);
			monitorView.setViewVisibility(19000, View.GONE, position);
			monitorView.setViewVisibility(16000, View.VISIBLE, position);
			Message message = Message.obtain();
			message.what = 160;
			message.arg1 = position;
			// Message 160 carries the position in arg1 and fires after 8000 ms.
			handler.sendMessageDelayed(message, 8000);
		}
		DeviceUtils.checkDeviceStatus(monitorInfo.getDid());
	}
	
	/**
	 * Only channel "0" video is closed, and PTZ state and listeners are left in place. isPlayAudio
	 * is kept so that openWhenReLogin can restore audio decoding.
	 */
	private void closeWhenRelease() {
		if(isRecording){
			if(curSelectedMonitor.isRecording()){
				DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
			}
			curSelectedMonitor.setRecording(false);
			changeRecordStatus(false);		
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE,curSelectedMonitor.getPosition());
		}
		if(isSupportAudio){
			isSupportAudio = false;
			DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
		}
		DevicesManage.getInstance().closeVideoStream(curDeviceInfo.getDid(), "0");
	}
	
	/**
	 * Audio is always reopened here. Decoding resumes only if playback audio was on before the
	 * release.
	 */
	private void openWhenReLogin() {
		openVideoStream(curDeviceInfo.getDid(), "0");
		isSupportAudio = true;
		DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
		if(isPlayAudio){
			DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
		}
	}
	
	private void closeAllVideo(boolean needClearView,boolean isInitView) {
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		// The grid is forced back to FOUR first, so the placeholder rebuild below matches the
		// four-cell layout.
		if(channelType != ChannelType.FOUR){
			channelType = ChannelType.FOUR;
			modeChange(ChannelType.FOUR);
		}
		// Recording is stopped before the video streams close. The flag is cleared even when the
		// monitor had already stopped recording.
		if(isRecording){
			if(curSelectedMonitor.isRecording()){
				DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
			}
			curSelectedMonitor.setRecording(false);
			changeRecordStatus(false);		
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE,curSelectedMonitor.getPosition());
		}
		if(isSupportPTZ){
			curSelectedMonitor.monitor.isPTZCap=false;
			isSupportPTZ = false;
			changePtzStatus(false);
		}
		if(isSupportAudio){
			isSupportAudio = false;
			DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
			changeAudioStatus(false);
			DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
			isPlayAudio = false;
		}
		// The last decoded frame is saved before the loop below closes the streams and clears the
		// monitors. Doing it after would find no frame data.
		if(checkCurrentItemStatus(channelCurSelected)){
			if(curSelectedMonitor.monitor.m_yuvDatas!=null){
				screenShotsByDevice(this,curSelectedMonitor.getDid(), getCurChannnel(), Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
			}
		}
		// The stream event subscription only exists for devices with more than one channel, and
		// the counters are reset with it.
		if (eventSub&&this.curDeviceInfo.getChannelSize() > 1) {
			eventSub = false;
			clientSum = 0;
			streamSum = 0;
			DevicesManage.getInstance().eventUnSubscribe(
					this.curDeviceInfo.getDid(), "realstreamevent", "");
		}
		
		for (MonitorInfo deviceInfo : playDevices) {
			String did = deviceInfo.getDid();
			int channel = deviceInfo.getChannel();
			DevicesManage.getInstance().unregAVListener(did, channel, deviceInfo.monitor);
			DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
			deviceInfo.monitor.clearDrawByBitmap();
			deviceInfo.clear();
		}
		// A single-channel device registers the activity itself as listener on channel 10000, so
		// it is unregistered separately.
		if(null!=curDeviceInfo&&1==curDeviceInfo.getChannelSize()){
			DevicesManage.getInstance().unregAVListener(this.curDeviceInfo.getDid(), 10000,this);
		}
		if(!isScreenOriatationPortrait(LiveOrBackActivity.this)){
			landscapeScreen();
		}
		// Empty MonitorInfo placeholders, one per cell, are rebuilt so that curSelectedMonitor
		// always points at a real entry.
		if(needClearView){			
			channelCurSelected = 0;	
			channelTotal = 4;	
			devices.clear();
			monitorContent.removeAllViews();
			monitorView = new MonitorView(this);
			codeRateUpdateTime = 10.0f;
			for(int i=0; i<channelTotal; i++){
				devices.add(new MonitorInfo("",0,"",i));
			}		
			if(isInitView){
				openNoDataPlay();
			}
			curSelectedMonitor = devices.get(channelCurSelected);
			// With channelTotal fixed at 4 this gives page 0 of 4 / 4 = 1 page.
			indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
		}
		// These lists are cleared last because the loop above still iterates playDevices.
		playDevices.clear();
		totalDevices.clear();
		selectedDevices.clear();
	}
	
	/**
	 * postion must be below devices.size(). Only an empty list is handled, and it returns false.
	 */
	private final boolean checkCurrentItemStatus(int postion) {
		if(devices.size() < 1){
			return false;
		}
		MonitorInfo mi = devices.get(postion);
		return (mi != null && mi.isPlaying() && !mi.isOffLine);
	}
	
	/**
	 * On success this only sends the SAVE_DEVICE_SNAPSHOT_SUCCESS broadcast with the DID and shows
	 * no toast. A failed save is silent.
	 */
	private static final void screenShotsByDevice(Context context, String did,
			int position, final Bitmap bitmap, String nickName) {
		// 是否有SD卡
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(context,
					context.getString(R.string.tips_no_sdcard));
			return;
		}

		if (MediaManager.saveScreenShotByDevice(context, did, position, bitmap,
				nickName)) {
			Intent intent = new Intent();
			intent.putExtra("DID", did);
			intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
			MyApplication.app.sendBroadcast(intent);
		}
	}
	
	/**
	 * The result of delete is ignored, so a missing file produces no error.
	 */
	public static final void deleteImageByPath(String path){
		File file=new File(path);
		file.delete();
	}
	
	/**
	 * This assumes createFourMonitor returns at least channelTotal monitors, one for each device
	 * slot.
	 */
	private void openNoDataPlay(){
		if(!this.devices.isEmpty() && this.devices.get(0).monitor == null){		
			List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices,channelCurSelected,channelTotal);
			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitors.get(i);
			}
			touchOperateListener(monitors);
		}
	}

	/**
	 * Unlike closeAllVideo, modeChange runs here before channelType is updated. The chosen mode is
	 * also remembered in isInitMode.
	 */
	private void closeAllVideoByInitMode(boolean needClearView,ChannelType mode,boolean isInitView) {
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(channelType != mode){
			modeChange(mode);
			channelType = mode;
			isInitMode = mode;
		}
		if(isRecording){
			if(curSelectedMonitor.isRecording()){
				DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
			}
			curSelectedMonitor.setRecording(false);
			changeRecordStatus(false);		
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE,curSelectedMonitor.getPosition());
		}
		if(isSupportPTZ){
			curSelectedMonitor.monitor.isPTZCap=false;
			isSupportPTZ = false;
			changePtzStatus(false);
		}
		if(isSupportAudio){
			isSupportAudio = false;
			DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
			changeAudioStatus(false);
			DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
			isPlayAudio = false;
		}
		if(checkCurrentItemStatus(channelCurSelected)){
			if(curSelectedMonitor.monitor.m_yuvDatas!=null)
			screenShotsByDevice(this,curSelectedMonitor.getDid(), getCurChannnel(), Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());	
		}
		if (eventSub&&this.curDeviceInfo.getChannelSize() > 1) {
			eventSub = false;
			clientSum = 0;
			streamSum = 0;
			DevicesManage.getInstance().eventUnSubscribe(
					this.curDeviceInfo.getDid(), "realstreamevent", "");
		}
		
		for (MonitorInfo deviceInfo : playDevices) {
			String did = deviceInfo.getDid();
			int channel = deviceInfo.getChannel();		
			DevicesManage.getInstance().unregAVListener(did, channel, deviceInfo.monitor);
			DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
			deviceInfo.monitor.clearDrawByBitmap();
			deviceInfo.clear();
		}
		if(needClearView){			
			channelCurSelected = 0;	
			codeRateUpdateTime = 10.0f;
			// Only NINE and HEX change channelTotal here. Any other mode keeps the value left from
			// the previous layout.
			if(mode == ChannelType.NINE){
				channelTotal = 9;
			}else if(mode == ChannelType.HEX){
				channelTotal = 16;
			}
			devices.clear();
			monitorContent.removeAllViews();
			monitorView = new MonitorView(this);
			for(int i=0; i<channelTotal; i++){
				devices.add(new MonitorInfo("",0,"",i));
			}		
			if(isInitView){
				openNoDataPlayByInitMode(mode);
			}
			curSelectedMonitor = devices.get(channelCurSelected);			
			// channelCurSelected was just reset to 0, so this always sets page 0 of 1: a nine or
			// sixteen grid shows as a single page.
			indicatorsView.setPageInfo(channelCurSelected/channelTotal, channelTotal / channelTotal);
		}
		playDevices.clear();
		totalDevices.clear();
		selectedDevices.clear();
	}
	
	/**
	 * Only NINE and HEX produce monitors, so mode is expected to be one of them. Nothing is built
	 * when the first slot already has a monitor, which keeps repeated calls from stacking grids.
	 */
	private void openNoDataPlayByInitMode(ChannelType mode){
		if(!this.devices.isEmpty() && this.devices.get(0).monitor == null){		
			List<Monitor> monitors = null;
			if(mode == ChannelType.NINE){
				monitors = monitorView.createNineMonitor(monitorContent, devices,channelCurSelected,channelTotal);
			}else if(mode == ChannelType.HEX){
				monitors = monitorView.createHexMonitor(monitorContent,devices,channelCurSelected,channelTotal);
			}			
			for (int i = 0; i < channelTotal; i++) {
				this.devices.get(i).monitor = monitors.get(i);
			}
			touchOperateListener(monitors);
		}
	}
	
	private void screenShots(final Context context, String did, int position, final Bitmap bitmap, final String nickName) {
		// 是否有SD卡
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			showToast(R.string.tips_no_sdcard);
			return;
		}
		
		// observeOn is placed before map, so only the emission of the bitmap starts on the io
		// scheduler. Both the scaling and saveBitmap run on the main thread, and saveBitmap needs
		// that because it touches views.
		Observable.just(bitmap).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).map(new Function<Bitmap, Bitmap>() {
					@Override
					public Bitmap apply(Bitmap b) throws Exception {
						Bitmap bitmap = b;
						if (bitmap != null) {
							if (cap != null) {
								if (cap.AppUISnapshotSupport && cap.ResList != null) {
									// The loop does not stop after a match. If a later entry's
									// source size equals the already scaled size, the bitmap is
									// scaled again.
									for (Resolution resolution : cap.ResList) {
										if (resolution.getSrcWidth() == bitmap.getWidth()
												&& resolution.getSrcHeight() == bitmap.getHeight()) {
											bitmap = MediaManager.scaleImage(bitmap, resolution.getDstWidth(),
													resolution.getDstHeight());
										}
									}
								}
							}
						}
						return bitmap;
					}
				})
				.subscribe(new Consumer<Bitmap>() {
					@Override
					public void accept(Bitmap b) throws Exception {
						saveBitmap(context, did, position, b, nickName);
					}
				});
	}
	
	private void saveBitmap(final Context context, final String did, final int position, final Bitmap bitmap, final String nickName){
		if(MediaManager.saveScreenShot(context, did, position, bitmap, nickName)){
			iv_capture_click.setVisibility(View.VISIBLE);			
			final ImageView iv = new ImageView(this);
			// The preview covers one grid cell. For example, a 1080 px wide container in NINE mode
			// gives a 360 px wide preview. When mLastPosition is 1, or for ONE mode, it fills the
			// container.
			LayoutParams params = mLastPosition == 1 ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT):
				(channelType == ChannelType.FOUR ? new LayoutParams(rlMonitorContent.getMeasuredWidth() / 2, rlMonitorContent.getMeasuredHeight() / 2) : 
					(channelType == ChannelType.NINE ? new LayoutParams(rlMonitorContent.getMeasuredWidth() / 3, rlMonitorContent.getMeasuredHeight() / 3) : 
						(channelType == ChannelType.HEX ? new LayoutParams(rlMonitorContent.getMeasuredWidth() / 4, rlMonitorContent.getMeasuredHeight() / 4) :  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))));
			// The capture marker is one fifth of the container in each dimension.
			LayoutParams ivParams = new LayoutParams(rlMonitorContent.getMeasuredWidth() / 5, rlMonitorContent.getMeasuredHeight() / 5);
			iv_capture_click.setLayoutParams(ivParams);
			iv.setLayoutParams(params);					
			iv.setImageBitmap(bitmap);
			iv.setPadding(m_padding, m_padding, m_padding, m_padding);
			rlMonitorContent.addView(iv);
			setAnim(iv);
			if(liveChooseFragment != null && liveChooseFragment.mllCapture != null) {
				liveChooseFragment.mllCapture.setEnabled(false);
			}
			// The capture button stays disabled for 3000 ms, until the preview is removed. Both
			// places check for null because the fragment or its button may not exist.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					iv_capture_click.setVisibility(View.GONE);
					rlMonitorContent.removeView(iv);
					if(liveChooseFragment !=null && liveChooseFragment.mllCapture != null) {
						liveChooseFragment.mllCapture.setEnabled(true);
					}
				}
			}, 3000);	
			showToast(R.string.tips_snapshot_ok);
		}else{
			showToast(R.string.tips_snapshot_failed);
		}
	}
	
	
}
