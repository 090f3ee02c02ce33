package com.velleno.p6slite.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.dao.QualityDao;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.ZFTimeLine;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements P2POfflineListener, IAVListener, View.OnClickListener, ReConnectManager.LiveDisconnectListener {

	private MonitorView monitorView;
	public ChannelType channelType;
	private int channelCurSelected = 0;
	private ArrayList<String> list = new ArrayList<String>();
	private MonitorInfo curSelectedMonitor;
	private boolean isCanRecord = false;
	private boolean isShowQualityToast = false;

	private boolean isPlayAudio = false;
	private int channelSupportAudio = 0;
	private boolean isSupportPTZ = false;

	private boolean fullScreen = false;
	private int controlBarView = 20;// 控制栏状态: 10 画质, 20 默认, 30 回放, 31 回放画质, 40 ircut, 50 云台
	private long lastClickTime = 0;
	private PTZBean ptzBean;
	private BaseLandSpaceViewControl landSpaceViewControl;
	private DEV_CAP cap;
	private Context mContext;
	private RelativeLayout mPlaybackBar;
	private ZFTimeLine mRuleView;
	private LinearLayout playbackQualityLLayout; // 回放质量
	private LinearLayout qualityLLayout;
	private LinearLayout modeLLayout;
	private LinearLayout ircutlayout;
	private int mLastPosition;
	Runnable run;

	public DeviceInfo  curDeviceInfo;
	private boolean isRecording = false;
	public boolean is4GClose;
	private Handler handler;

	private void  setAnim(ImageView iv) {
		AnimationSet as = new AnimationSet(true);
		// mLastPosition == 1 wins over channelType, so that case always uses the single-pane
		// shrink whatever the grid is.
		if (mLastPosition == 1) { //设置切换单画面动画
			// Scale pivot is the view's bottom-left corner (x 0, y 1 of its own size), so the
			// image shrinks toward that corner. The factor grows with grid size: 0.2 for one or
			// four-pane exit, 0.4, 0.6, 0.8.
			as.addAnimation(new ScaleAnimation(1, 0.2f, 1, 0.2f,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1));
		} else {
			if (channelType == ChannelType.FOUR) { //设置切换四画面动画
				as.addAnimation(new ScaleAnimation(1, 0.4f, 1, 0.4f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1));
				if (channelCurSelected == 1) { //界面是二
					// TranslateAnimation arguments are fromX, toX, fromY, toY, each in multiples
					// of the view's own size unless marked RELATIVE_TO_PARENT. Here the view
					// starts one width right at y 0 and ends at x 0, one height down.
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1));
				} else if (channelCurSelected == 2) { //三画面 RELATIVE_TO_PARENT
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 1));
				} else if (channelCurSelected == 3) { //四画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 1));
				} else { // 一画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1));
				}
			} else if (channelType == ChannelType.NINE) { //设置切换九画面动画
				as.addAnimation(new ScaleAnimation(1, 0.6f, 1, 0.6f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1));
				if (channelCurSelected == 1) { //界面是二
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 2) { //三画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 3) { //四画面
					// For example, channel 3 in the nine-pane grid starts at x 0, y 1 and ends at
					// x 0, y 2 view sizes.
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 4) { //五画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 5) { // 六画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 6) { //七画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 7) { //八画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 8) { //九画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 2));
				} else { // 一画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2));
				}
			} else if (channelType == ChannelType.HEX) {	//切换 16分屏动画
				as.addAnimation(new ScaleAnimation(1, 0.8f, 1, 0.8f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1));
				if (channelCurSelected == 1) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 2) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 3) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 3,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 4) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 5) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 6) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 7) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 3,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 8) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 9) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 10) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 11) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 3,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 12) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 3,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 13) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 14) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 15) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 3));
				}
			} else { // 当前是一画面分屏
				as.addAnimation(new ScaleAnimation(1, 0.2f, 1, 0.2f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1));
			}
		}
		// Runs for 1000 ms; fillAfter keeps the final scale and offset instead of snapping back.
		as.setDuration(1000);
		as.setFillAfter(true);
		iv.setAnimation(as);
	}

	//时间轴视频截屏
	public static final void screenShotsByVideo(Context context, String did, int currentChannel, Bitmap screenshot, String fileNames){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//保存截图
			if (!MediaManager.saveScreenShotByVideo(context,did, currentChannel, screenshot, fileNames, "")) {
				ToastUtil.showToast(context,context.getString(R.string.tips_snapshot_failed));
			}
		} else {
			ToastUtil.showToast(context,context.getString(R.string.tips_no_sdcard));
		}
	}

	//时间轴视频截屏
	public static final void screenShotsByVideo2(Context context, String did, int currentChannel, Bitmap screenshot, String fileNames, String startTime){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//保存截图
			if (!MediaManager.saveScreenShotByVideo(context,did, currentChannel, screenshot, fileNames, startTime)) {
				ToastUtil.showToast(context,context.getString(R.string.tips_snapshot_failed));
			}
		} else {
			ToastUtil.showToast(context,context.getString(R.string.tips_no_sdcard));
		}
	}
	/**
	 * 音频播放和关闭
	 */
	private void controlLiveSound(boolean isChicked) {
		if (isPlayAudio) {
			// 1, 播放状态-->静音
			isPlayAudio = false;
			if (isChicked) {
				showToast(R.string.closesound);
			}
			DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
			changeAudioStatus(false);
			handler.sendEmptyMessageDelayed(404,4000);
		} else {
			// 2, 静音状态-->播放
			isPlayAudio = true;
			if (isChicked) {
				showToast(R.string.opensound);
			}
			// Remembers which channel audio was opened on. isChicked only decides whether a toast
			// is shown; the decoder switch happens either way.
			channelSupportAudio = channelCurSelected;
			DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
			changeAudioStatus(true);
		}
	}

	private void  handlerRecordByPermission() {
		if (checkCurrentItemStatus(channelCurSelected)) {
			if (isCanRecord) {
				long newTime = System.currentTimeMillis();
				// Portrait taps within 5000 ms of the last record tap are refused with a toast.
				// lastClickTime is shared with the landscape handler, which uses 3000 ms and
				// ignores early taps silently.
				if (newTime - lastClickTime < 5000) {
					showToast(R.string.recording_time_short);
					return;
				}
				lastClickTime = newTime;
				// 1,控制栏的显示与隐藏
				if (controlBarView == 10) {// 隐藏
					controlBarView = 20;
					// 4秒钟后自动隐藏
					handler.sendEmptyMessageDelayed(405,4000);
				}

				// 2,重置控制栏显示状态
				resetControlBarStatus();
				// 3,判断是否开启录像
				singleRecording();
			}
		} else {// 4G下不能录像
			// The record tap only gives feedback when is4GClose is set; otherwise a busy channel
			// ignores it quietly.
			if (is4GClose) {
				ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
			}
		}
	}

	//横屏点击录像
	private void  handlerLandRecordByPermission() {
		if (checkCurrentItemStatus(channelCurSelected)) {
			if (isCanRecord) {
				long newTime = System.currentTimeMillis();
				if (newTime - lastClickTime >= 3000 ) {
					lastClickTime = newTime;
					// 判断是否开启录像
					singleRecording();
				}
			}
		} else {
			if (is4GClose) {
				ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
			}
		}
	}

	/**
	 * 录像
	 */
	private void singleRecording() {
		// 操作本地设备 不走此方法了
		if (curSelectedMonitor.getDeviceInfo() == null) {
			return;
		}
		if (isRecording) {
			// 1,停止录像--正在录像
			DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
			curSelectedMonitor.setRecording(false);
			changeRecordStatus(false);
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
			// 4秒钟后自动隐藏
			handler.sendEmptyMessageDelayed(405,4000);
		} else {
			// 2,开始录像--没有录像
			changeRecordStatus(true);
			isRecording = true;
			monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
			curSelectedMonitor.setRecording(true);
			String path = MediaManager.recordPrepareProtocol(this, curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
			boolean is4G = false;
			// attr3 must be empty, "null" or an integer string here, since Integer.parseInt throws
			// on anything else. This first test sets is4G when the device is not shared, the Wi-Fi
			// name contains "ZWAP", or attr3 is 0 or more.
			if(!curDeviceInfo.isDeviceShared || NetworkUtils.getWifiName(mContext).contains("ZWAP") || (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3())>=0)) {
				is4G = true;
			}
			// Overrides the test above: a positive attr3 off a "ZWAP" network turns is4G back off
			// unless list holds "5". The order matters, because this check must run last to win.
			if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3())&&Integer.parseInt(curDeviceInfo.getAttr3())>0 && !list.contains("5")) {
				is4G = false;
			}
			DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), path,is4G, new OnMp4ConvertOver() {
				@Override
				public void onProgress(int i) {
				}

				@Override
				public void onSuccess(final String savePath) {
					// The Mp4 hand-off runs on its own thread so the conversion callback is not
					// held up by sharing the file.
					new Thread(new Runnable() {
						@Override
						public void run() {
							shareMp4ToSystem(savePath);
						}
					}).start();
				}

				@Override
				public void onFail() {
					showToast(R.string.record_fail);
					LogUtils.e("live_", "startRecord onFail");
				}
			});
			// 强制I帧
			if (curSelectedMonitor.getDid().startsWith("p6s---")) {
				P2PNewDevProtocol.getInstance().remoteForceIFrame(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel());
			} else {
				String cmd = String.format("PUT /System/%s/RemoteForceIFrame", (curSelectedMonitor.getChannel() + 1));
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
			}
		}
	}


	/**
	 * 云台控制开关
	 */
	private void resetPTZControl() {
		if (!isSupportPTZ) {
			// 1,判断是否全屏 控制栏显示还是隐藏
			controlBarView = 0x32;
			// PTZ needs a single pane. A four-pane view switches through viewOneChannel, any other
			// through viewOneChannelbyInitMode.
			if (channelType == ChannelType.FOUR) {
				viewOneChannel();
			} else {
				viewOneChannelbyInitMode();
			}
			curSelectedMonitor.monitor.isPTZCap = true;
			isSupportPTZ = true;
			if (isScreenOriatationPortrait(this)) {
				ptzControl(0x04);
			} else {
				ptzControlLand(0x04);
			}
		} else {
			// 1,判断是否全屏 控制栏显示还是隐藏
			controlBarView = 0x14;
			curSelectedMonitor.monitor.isPTZCap = false;
			isSupportPTZ = false;
			if (isScreenOriatationPortrait(this)) {
				closeOperateFocus();
			} else {// 横屏
				closeOperateFocusLand();
				//收起PTZ控制栏 4秒钟后自动隐藏
				handler.sendEmptyMessageDelayed(404,4000);
			}
		}
		// Runs on both branches so the bar always matches the new PTZ state.
		resetControlBarStatus();
	}

	/**
	 * 查询画质
	 */
	private void queryVideoQuality(MonitorInfo monitorInfo) {
		// Quality cannot be changed while recording. The toast is shown and the bar is left
		// untouched.
		if (isRecording) {
			showToast(R.string.record_ing);
			return;
		}
		// A second tap on the quality button returns to the default bar instead of querying again.
		if (controlBarView != 0x0a) {
			controlBarView = 0x0a;
			// 做查询
			// 1,如果云台显示正在操作中，则隐藏。
			if (isSupportPTZ) {
				curSelectedMonitor.monitor.isPTZCap = false;
				isSupportPTZ = false;
				if (isScreenOriatationPortrait(this)) {
					closeOperateFocus();
				} else {
					closeOperateFocusLand();
				}
			}
			showLoadingDialog(false);
			String did = monitorInfo.getDid();
			int channel = monitorInfo.getChannel();
			// The query answer arrives asynchronously. The loading dialog shown above stays until
			// that reply is handled.
			DevicesManage.getInstance().getDeviceImageQuality(did, Integer.toString(channel));
		} else {
			controlBarView = 20;
			// 4秒钟后自动隐藏
			handler.sendEmptyMessageDelayed(405,4000);
		}
		resetControlBarStatus();
	}


	/**
	 * 重置控制栏状态
	 */
	private void resetControlBarStatus() {
		// Values with no case here, such as 0, leave every layout as it was.
		switch (controlBarView) {
			case 20: // 默认控制栏
				qualityLLayout.setVisibility(View.GONE);
				// The mode row is shown only for devices with more than one channel; with one
				// channel its visibility is left unchanged.
				if(curDeviceInfo.getChannelSize()>1){
					modeLLayout.setVisibility(View.VISIBLE);
				}
				mPlaybackBar.setVisibility(View.GONE);
				ircutlayout.setVisibility(View.GONE);
				// 全屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
				}
				changePtzStatus(false);
				changeQualityStatus(false);
				changePlaybackQualityStatus(false);
				playbackQualityLLayout.setVisibility(View.GONE);
				break;
			case 30: // 回放控制
				qualityLLayout.setVisibility(View.GONE);
				modeLLayout.setVisibility(View.GONE);
				mPlaybackBar.setVisibility(View.VISIBLE);
				ircutlayout.setVisibility(View.GONE);
				// 全屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
				}
				changePtzStatus(false);
				changeQualityStatus(false);
				changePlaybackQualityStatus(false);
				playbackQualityLLayout.setVisibility(View.GONE);
				mRuleView.setVisibility(View.VISIBLE);
				break;
			case 31: // 回放画质
				qualityLLayout.setVisibility(View.GONE);
				modeLLayout.setVisibility(View.GONE);
				mPlaybackBar.setVisibility(View.VISIBLE);
				ircutlayout.setVisibility(View.GONE);
				// 全屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
				}
				changePtzStatus(false);
				changeQualityStatus(false);
				changePlaybackQualityStatus(true);
				playbackQualityLLayout.setVisibility(View.VISIBLE);
				mRuleView.setVisibility(View.GONE);
				break;
			// Cases 40 and 50 do not touch playbackQualityLLayout or mRuleView, so those keep
			// whatever an earlier state set.
			case 40: // 开关NightMode,盒子协议是ircut
				qualityLLayout.setVisibility(View.GONE);
				modeLLayout.setVisibility(View.GONE);
				mPlaybackBar.setVisibility(View.GONE);
				ircutlayout.setVisibility(View.VISIBLE);
				// 全屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
				}
				changePtzStatus(false);
				changeQualityStatus(false);
				changePlaybackQualityStatus(false);
				break;
			case 50: // PTZ
				qualityLLayout.setVisibility(View.GONE);
				mPlaybackBar.setVisibility(View.GONE);
				ircutlayout.setVisibility(View.GONE);
				// 横屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
					// 判断云台的Zoom和Focus是否显示
					if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)) {
						landSpaceViewControl.showOrHideZoom(View.GONE);
						landSpaceViewControl.showOrHideFocus(View.GONE);
					} else {
						if (curDeviceInfo != null && curDeviceInfo.isShakingHead) {
							landSpaceViewControl.showOrHideZoom(View.GONE);
							landSpaceViewControl.showOrHideFocus(View.GONE);
						}
					}
					// 固件不支持数字变焦时隐藏电子变倍的按钮
					if (ptzBean != null && !ptzBean.isShowDigitZoom()) {
						landSpaceViewControl.showOrHideElectronicZoom(View.GONE);
					}
				}
				changePtzStatus(true);
				changeQualityStatus(false);
				changePlaybackQualityStatus(false);
				break;
			case 0x0a: // 画质控制
				qualityLLayout.setVisibility(View.VISIBLE);
				modeLLayout.setVisibility(View.GONE);
				mPlaybackBar.setVisibility(View.GONE);
				ircutlayout.setVisibility(View.GONE);
				// 全屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
				}
				changePtzStatus(false);
				changeQualityStatus(true);
				changePlaybackQualityStatus(false);
				break;
		}
	}

	private void setImageQuality(int quality) {
		setImageQuality(quality, true);
	}

	/**
	 * 点击的画质
	 */
	private void setImageQuality(int quality, boolean isSave) {
		final String queryQuality = Integer.toString(quality);
		curSelectedMonitor.setQuality(quality);
		// Stored so the reply to the quality change can tell whether a toast is wanted. isSave
		// false applies the quality without persisting it.
		isShowQualityToast = isSave;
		monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
		DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), queryQuality);
		if (isSave) {
			saveQuality(curSelectedMonitor, quality);
		}
	}

	/**
	 * Stores the chosen quality per did, channel and account. With no logged-in account nothing is
	 * saved.
	 */
	private void saveQuality(MonitorInfo monitor, int quality) {
		String username = UserUtil.getAccount(mContext);
		if (TextUtils.isEmpty(username)) {
			return;
		}
		QualityDao dao = P6sLiteDatabase.getDatabaseInstance(this).getQualityDao();
		// Query and write both run on the io scheduler, so no database work happens on the calling
		// thread.
		dao.queryQuality(monitor.getDid(), monitor.getChannel(), username).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new SingleObserver<QualityBean>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onSuccess(QualityBean qualityBean) {
				// Insert when no row exists, otherwise update only _quality.
				if (qualityBean == null) {
					QualityBean bean = new QualityBean(monitor.getDid(), monitor.getChannel(), username, quality);
					dao.insertQuality(bean);
				} else {
					qualityBean._quality = quality;
					dao.updateQuality(qualityBean);
				}
			}

			@Override
			public void onError(Throwable e) {
				// A failed lookup also inserts, so a missing row ends up inserted whether the
				// query reports it as null or as an error.
				QualityBean bean = new QualityBean(monitor.getDid(), monitor.getChannel(), username, quality);
				dao.insertQuality(bean);
			}
		});
	}

	//监控类型
	public enum ChannelType {
		ONE, FOUR, NINE, HEX;
	}
}
